/*
 * Expands a replicable item over the list of values produced by its data binding. create evaluates
 * the binding and wraps the result in a list; expand then gives the first value to the original
 * item and each further value to a copy, either collecting the items or handing them to a
 * ReplicaVisitor. valueAt reads the value for a given dimension from an item or its children.
 */
package meldevex.core.replication;

import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;

import java.util.ArrayList;
import java.util.List;

public class ReplicaExpander {

    private List<Object> values;// databind运行值
    private int dimension;// 复制维度

    private ReplicaItem item;

    public ReplicaExpander(ReplicaItem item) {
        this.item = item;
    }

    public List<Object> getValues() {
        return values;
    }

    public void setValues(List<Object> values) {
        this.values = values;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public List<ReplicaItem> expand() {
        return expand(null);
    }

    public List<ReplicaItem> expand(ReplicaVisitor visitor) {
        // With no values the item is cleared and with one it simply takes it; in both cases no
        // copies are made and null is returned.
        if (values == null || values.size() <= 0) {
            item.setValue(null);
        } else if (values.size() == 1) {
            item.setValue(values.get(0));
        } else {

            // 当有访问者时，返回结果为null
            ArrayList<ReplicaItem> list = visitor == null ? new ArrayList<>(values.size()) : null;

            // The visitor sees the whole value list once before any copy is made, then each copy
            // through visitItem with the original item as parent and the copy's index, starting at
            // 1.
            if (visitor != null) visitor.visitAll(item, values, dimension);

            int i = 0;
            for (Object val : values) {
                if (i == 0) {
                    item.setValue(val);
                    if (visitor == null) list.add(item);
                } else {
                    // Example: values [a, b, c] without a visitor put a on the item itself and
                    // return a list of the item plus two copies holding b and c.
                    ReplicaItem next = item.copy();
                    next.setValue(val);
                    if (visitor == null) list.add(next);
                    else visitor.visitItem(item, next, dimension, i);
                }
                i++;
            }
            // Null when a visitor is present.
            return list;
        }
        return null;
    }

    public static Object valueAt(ReplicaItem parent, int i) {
        // A bound item answers only for its own configured dimension; an unbound item looks up
        // child slot i and returns null when i is at or past getCount or the slot is empty.
        if (hasValues(parent)) {
            if (parent.getConfig().getDimension() == i)
                return parent.getValue();
        } else if (i < parent.getCount()) {
            ReplicaItem child = parent.getChild(i);
            if (child != null) return child.getValue();
        }
        return null;
    }

    public static ReplicaExpander create(ReplicationConfig config, ReplicaItem item, ScriptContext context) {
        Object value;
        // A binder compiled earlier by resolveBinder is preferred; otherwise the dataBind text is
        // evaluated on each call.
        if (config.getBinder() != null) {
            value = config.getBinder().evaluate(context);
        } else {
            value = ExprKit.evaluate(config.getDataBind(), context);
        }
        List<Object> values;
        // A List result is used as the value list itself, any other non-null result becomes a
        // one-item list, and null leaves the list null.
        if (value == null) values = null;
        else if (value instanceof List) {
            values = (List<Object>) value;
        } else {
            values = new ArrayList<>(1);
            values.add(value);
        }
        ReplicaExpander expander = new ReplicaExpander(item);
        expander.setDimension(config.getDimension());
        expander.setValues(values);
        return expander;
    }

    public static boolean hasValues(Replicable replicable) {
        // Counts as bound whenever dataBind is set, even if blank.
        return replicable.getConfig() != null && replicable.getConfig().getDataBind() != null;
    }
}
