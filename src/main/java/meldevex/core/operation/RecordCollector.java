/*
 * Builds a list of row maps from named values. addValue normalises each value and stores it on its
 * entry. toMaps then sorts the entries so the longest list comes first, and that list opens one
 * Row per element. Later lists of equal length fill those rows by index, elements of other lists
 * are placed through putToRows, and single values go into every row, opening one row if none
 * exists yet.
 */
package meldevex.core.operation;

import meldevex.common.MeldevexRuntimeException;
import meldevex.common.Empty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RecordCollector {
    private List<ValueEntry> entries = new ArrayList<ValueEntry>();

    /**
     * Stays null until the first entry with a value is placed; every later entry only adds keys to
     * these rows.
     */
    private List<Row> rows;
    public static final int ERROR_UNMATCHED = 2;

    public RecordCollector() {
    }

    /**
     * An empty list becomes Empty.NULL, which toMaps skips, and a one-element list is unwrapped to
     * its element, so it is copied into every row instead of opening or matching rows.
     */
    public void addValue(ValueEntry entry, Object value) {
        if(value instanceof List) {
            List list = (List)value;
            if(list.size() == 0) {
                value = Empty.NULL;
            } else if(list.size() == 1) {
                value = list.get(0);
            }

        }
        entry.setValue(value);
        entries.add(entry);
    }

    public List<Map<String, Object>> toMaps() {
        // With entries a=[1,2,3], b=[x,y,z] and c=5, the sort keeps a before b (equal sizes) and
        // puts c last, so a opens three rows, b fills them by index and c goes into all three,
        // giving {a=1,b=x,c=5} first.
        Collections.sort(entries, new ValueCountComparator(this));
        for(ValueEntry entry : entries) {
            Object value = entry.getValue();
            if(value instanceof List) {
                List list = (List)value;
                if(rows == null) {
                    rows = new ArrayList<Row>(list.size());
                    for(Object v : list) {
                        Row row = new Row(this);
                        // List elements are put with isKey true so each row records its Cell
                        // elements as nodes for later matching.
                        row.putValue(entry.getName(), v, true);
                        rows.add(row);
                    }

                } else if(rows.size() == list.size()) {
                    for(int i = 0; i < rows.size(); i++) {
                        rows.get(i).putValue(entry.getName(), list.get(i), true);
                    }

                } else {
                    for(Iterator<?> it = list.iterator(); it.hasNext(); putToRows(entry, value)) {
                        value = it.next();
                    }

                }
            } else if(value != Empty.NULL) {
                if(rows == null) {
                    rows = new ArrayList<Row>(1);
                    Row row = new Row(this);
                    row.putValue(entry.getName(), value, false);
                    rows.add(row);
                } else {
                    for(Row row : rows)
                        row.putValue(entry.getName(), value, false);

                }
            }
        }

        List<Map<String, Object>> results = new ArrayList<Map<String, Object>>();
        if(rows != null) {
            for(Row row : rows)
                results.add(row.getValues());

        }
        return results;
    }

    // Puts the value into every row that has no value for the entry yet and holds a related node.
    private void putToRows(ValueEntry entry, Object value) {
        boolean eaten = false;
        for(Iterator<?> it = rows.iterator(); it.hasNext();) {
            Row row = (Row)it.next();
            if(row.hasKey(entry.getName()) || !row.containsNode(value))
                continue;
            row.putValue(entry.getName(), value, false);
            eaten = true;
        }

        // An element that lands in no row fails the whole conversion with ERROR_UNMATCHED and the
        // entry's source.
        if(!eaten) {
            MeldevexRuntimeException e = new MeldevexRuntimeException(ERROR_UNMATCHED);
            e.setData(entry.getSource());
            throw e;
        }
    }
}
