package meldevex.core.db;

import meldevex.common.JsonKit;

import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * record as my db query result
 */
public class QueryRecord extends Record {

    private static final long serialVersionUID = 7716823200927411161L;

    private RecordMetaData metaData;

    private Object[] values;

    /**
     * The metaData may be shared by every row of one result. setColNames must already have run on
     * it, and the array starts at the column count known now.
     */
    public QueryRecord(RecordMetaData metaData) {
        this.metaData = metaData;
        this.values = new Object[metaData.getColCount()];
    }

    public RecordMetaData getMetaData() {
        return metaData;
    }

    /**
     * Returns the live array, so writes go straight into the row; RecordBuilder fills query rows
     * this way.
     */
    public Object[] datas() {
        return values;
    }

    /**
     * Columns added through another row of the shared metaData are missing from this row's array
     * until it grows here; their slots read as null.
     */
    private Object[] values() {
        if (values.length < metaData.getColCount()) {
            values = Arrays.copyOf(values, metaData.getColCount());
        }
        return values;
    }

    public Object getData(String colName) {
        int idx = metaData.getColIdx(colName);
        // An unknown name reads as null here and is ignored by setData, never throwing.
        if (idx < 0) {
            return null;
        }
        return values()[idx];
    }

    public void setData(String colName, Object data) {
        int idx = metaData.getColIdx(colName);
        if (idx < 0) {
            return;
        }
        values()[idx] = data;
    }

    /**
     * First column by position; a row with no columns throws ArrayIndexOutOfBoundsException.
     */
    public Object getData() {
        return values[0];
    }

    public String[] getColNames() {
        return metaData.getColNames();
    }

    public int colCount() {
        return metaData.getColCount();
    }

    public Map<String, Object> getColumns(){
        Map<String, Object> columns = new HashMap<>();

        for(int i = 0; i < metaData.getColCount(); i++){
            columns.put(metaData.getColNames()[i], values()[i]);
        }

        return columns;
    }

    @Override
    public boolean containsColumn(String col) {
        return metaData.containsColumn(col);
    }

    public void addCol(String col, Object data){
        int idx = metaData.getColIdx(col);
        if(idx < 0){
            metaData.addCol(col, Types.JAVA_OBJECT);
        }

        // The else branch covers both a brand-new column and an index beyond this row's own array,
        // which grows to the column count first.
        if(idx >=0 && idx < values.length){
            values[metaData.getColIdx(col)] = data;
        }
        else {
            values()[metaData.getColIdx(col)] = data;
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("{");
        String[] names = getColNames();
        for (int i = 0; i < names.length; i++) {
            if (i > 0)
                buf.append(", ");
            buf.append(names[i]).append("=").append(values()[i]);
        }
        buf.append('}');

        return buf.toString();
    }

    @Override
    public String toJson(StringBuilder buf){
        // Returns the JSON only when buf is null; otherwise it appends to buf and returns null.
        StringBuilder sb = buf == null ? new StringBuilder() : buf;

        //{k1: 'v1',k2:v2}
        sb.append("{");

        String[] names = getColNames();
        for (int i = 0; i < names.length; i++) {
            if (i > 0)
                sb.append(",");
            JsonKit.appendKey(names[i], sb).append(":");
            JsonKit.appendVal(values()[i], sb);
        }
        sb.append('}');

        return buf == null ? sb.toString() : null;
    }
}
