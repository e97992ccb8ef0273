/*
 * Records, per data set, the group and current row in force when save is called, and puts them
 * back on restore. save clears each group it records so the following computation starts
 * ungrouped, but leaves the current row in place. Saving the same data set twice keeps the first
 * values, so restore returns to the state before the earliest save.
 */
package meldevex.core.model;

import meldevex.core.query.DataRow;
import meldevex.core.query.DataSet;
import meldevex.core.query.GroupDataSet;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据集状态保存器
 *
 */
public class StateSaver {
    private HashMap<DataSet,GroupDataSet> savedNodes;
    private HashMap<DataSet,DataRow> savedRecords;
    public void save(DataSet book)
    {
        if(book.getGroup() != null)
        {
            if(savedNodes == null)
            {
                savedNodes = new HashMap<DataSet,GroupDataSet>(2);
            }
            if(!savedNodes.containsKey(book))
            {
                savedNodes.put(book, book.getGroup());
                book.setGroup(null);
            }
        }
        if(book.getCurrent() != null)
        {
            if(savedRecords == null)
            {
                savedRecords = new HashMap<DataSet,DataRow>(2);
            }
            if(!savedRecords.containsKey(book))
            {
                savedRecords.put(book, book.getCurrent());
            }
        }
    }
    /**
     * Data sets that had no group or no current row at save time are left untouched by restore.
     */
    public void restore()
    {
        if(savedNodes != null)
        {
            for(Map.Entry<DataSet,GroupDataSet> entry: savedNodes.entrySet())
            {
                entry.getKey().setGroup(entry.getValue());
            }
        }
        if(savedRecords != null)
        {
            for(Map.Entry<DataSet,DataRow> entry: savedRecords.entrySet())
            {
                entry.getKey().setCurrent(entry.getValue());
            }
        }
    }
}
