/*
 * Holds one row as a map from column name to value and turns it into JSON, along with per-row
 * fields for ORM writes: the insert or update mode, the generated key, and two column flags. The
 * constructor picks the map: a case-insensitive map, a HashMap, or the caller's own map. The
 * protected constructor leaves the map null, so a subclass that uses it must override every method
 * that reads the map, as QueryRecord does.
 */
package meldevex.core.db;

import meldevex.common.JsonKit;
import meldevex.common.JsonSerializer;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class Record implements JsonSerializer, Serializable {

    //for orm generated key(like auto increment id key)
    public static final String GENERATED_KEY = "_meldevex_generated_key";

    /**
     * These two strings are the values meant for autoMode.
     */
    public static final String MODE_UPDATE = "update";
    public static final String MODE_INSERT = "insert";

    private String autoMode;

    //get generated id when insert
    private Object generatedKey;

    private boolean hasStatementCol;

    private boolean hasDisabledCol;

    private static final long serialVersionUID = -196565379466019281L;

    private Map<String, Object> columns;

    /**
     * With caseInsensitive set, getData("UserName") and getData("username") find the same entry.
     */
    public Record(boolean caseInsensitive) {
        if (caseInsensitive)
            columns = new Record$CaseInsensitiveMap<Object>();
        else
            columns = new HashMap<String, Object>();
    }

    /**
     * Any inherited method called on a record built this way throws NullPointerException, because
     * columns stays null.
     */
    protected Record() {
    }

    /**
     * The record keeps a reference to the caller's map, so later changes made through either one
     * are seen by both.
     */
    public Record(Map<String, Object> columns) {
        this.columns = columns;
    }

    public Object getData(String colName) {
        return columns.get(colName);
    }

    public void setData(String colName, Object data) {
        columns.put(colName, data);
    }

    /**
     * Returns the value that comes first in iteration order. For a HashMap that order is not
     * fixed, and for the case-insensitive map it is the alphabetically first key. An empty record
     * throws NoSuchElementException.
     */
    public Object getData() {
        return columns.values().iterator().next();
    }

    public String[] getColNames() {
        return columns.keySet().toArray(new String[columns.size()]);
    }

    public int colCount() {
        return columns.size();
    }

    /**
     * A missing column returns null, and a value that is not a String throws ClassCastException.
     */
    public String getStr(String colName){
        return (String)getData(colName);
    }

    public Number getNum(String colName){
        return (Number)getData(colName);
    }

    /**
     * Returns the live map, so callers can change the record through it.
     */
    public Map<String, Object> getColumns() {
        return columns;
    }

    public boolean containsColumn(String col) {
        return columns.containsKey(col);
    }

    public void addCol(String col, Object data){
        columns.put(col, data);
    }

    public String toString() {
        return columns.toString();
    }

    @Override
    public String toJson(StringBuilder buf) {
        return JsonKit.mapToJson(columns, buf);
    }

    public String getAutoMode() {
        return autoMode;
    }

    public void setAutoMode(String autoMode) {
        this.autoMode = autoMode;
    }

    public Object getGeneratedKey() {
        return generatedKey;
    }

    public void setGeneratedKey(Object generatedKey) {
        this.generatedKey = generatedKey;
    }

    public boolean isHasStatementCol() {
        return hasStatementCol;
    }

    public void setHasStatementCol(boolean hasStatementCol) {
        this.hasStatementCol = hasStatementCol;
    }

    public boolean isHasDisabledCol() {
        return hasDisabledCol;
    }

    public void setHasDisabledCol(boolean hasDisabledCol) {
        this.hasDisabledCol = hasDisabledCol;
    }
}
