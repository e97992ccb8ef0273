/*
 * Lets RecordCollector sort its entries so rows are first opened from the entry with the most
 * values.
 */
package meldevex.core.operation;

import meldevex.common.Empty;

import java.util.Comparator;
import java.util.List;

// Orders entries by their number of values, largest first.
class ValueCountComparator implements Comparator {
    final RecordCollector owner;

    ValueCountComparator(RecordCollector collector) {
        super();
        owner = collector;
    }

    public int compareEntries(ValueEntry o1, ValueEntry o2) {
        Object v1 = o1.getValue();
        Object v2 = o2.getValue();
        // A list counts its size, Empty.NULL counts 0 and any other value 1; a 3-element list
        // against a single value gives 1 - 3 = -2, putting the list first.
        int e1 = (v1 instanceof List)?((List)v1).size():((v1 == Empty.NULL)?0:1);
        int e2 = (v2 instanceof List)?((List)v2).size():((v2 == Empty.NULL)?0:1);
        return e2 - e1;
    }

    @Override
    public int compare(Object x0, Object x1) {
        return compareEntries((ValueEntry)x0, (ValueEntry)x1);
    }
}
