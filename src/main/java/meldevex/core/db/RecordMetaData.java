package meldevex.core.db;

import meldevex.common.ArrKit;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores the column layout that rows share. colNames and colTypes are parallel arrays indexed by
 * position, and colIndexes maps each name to its position, ignoring case when so constructed.
 * setColNames must run before getColCount, because colNames starts out null.
 */
public class RecordMetaData implements Serializable {
    private static final long serialVersionUID = -5973315269265043462L;
    private Map<String, Integer> colIndexes;

    private String[] colNames;
    private int[] colTypes;

    public RecordMetaData(boolean caseInsensitive) {
        if(caseInsensitive)
            colIndexes = new Record$CaseInsensitiveMap<Integer>();
        else
            colIndexes = new HashMap<String, Integer>();
    }

    public int getColIdx(String column) {
        Integer idx = colIndexes.get(column);
        // An unknown column gives -1, which QueryRecord treats as "not present".
        return idx != null ? idx : -1;
    }

    public int getColCount(){
        return colNames.length;
    }

    public String[] getColNames() {
        return colNames;
    }

    public void setColNames(String[] colNames) {
        // If a name appears twice, the later position overwrites the earlier one in the index.
        for (int k = 0; k < colNames.length; k++) {
            colIndexes.put(colNames[k], k);
        }

        this.colNames = colNames;
    }

    public int[] getColTypes() {
        return colTypes;
    }

    public void setColTypes(int[] colTypes) {
        this.colTypes = colTypes;
    }

    public boolean containsColumn(String col){
        return colIndexes.containsKey(col);
    }

    /**
     * Adds one column at the end of both arrays and indexes it. With three columns, the new column
     * gets index 3 and the count becomes 4.
     */
    public void addCol(String col, int type){
        colNames = ArrKit.add(colNames, new String[]{col});
        colTypes = ArrKit.add(colTypes, type);
        colIndexes.put(colNames[colNames.length - 1], colNames.length - 1);
    }
}
