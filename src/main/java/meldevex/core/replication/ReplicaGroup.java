/*
 * Groups a template item with child items that hang off it at the template's replication
 * dimension. Each child's slot at that dimension is pointed at the template, and the group's
 * value, count, child slots and config are all forwarded to the template. Copying always rebuilds
 * the template and children and relinks the new children to the new template.
 */
package meldevex.core.replication;

import java.util.ArrayList;
import java.util.List;

/**
 * 复制组
 *
 */
public class ReplicaGroup implements ReplicaItem {

    private ReplicaItem template;
    private List<ReplicaItem> children;

    /**
     * Fixed at construction from the template's config, which must therefore be non-null.
     */
    private int dimension;

    public ReplicaGroup(ReplicaItem template) {
        this(template, null);
    }

    public ReplicaGroup(ReplicaItem template, List<ReplicaItem> children) {
        this.template = template;
        this.dimension = template.getConfig().getDimension();
        // A supplied list is kept and used directly without linking; linkChildren does that later.
        if (children != null) {
            this.children = children;
        } else {
            this.children = new ArrayList<>();
        }
    }

    /**
     * Needed for children passed to the constructor; addChild links on its own.
     */
    public void linkChildren() {
        for (ReplicaItem child : children) {
            child.setChild(dimension, template);
        }
    }

    public void addChild(ReplicaItem child) {
        child.setChild(dimension, template);
        children.add(child);
    }

    public ReplicaItem getTemplate() {
        return template;
    }

    public List<ReplicaItem> getChildren() {
        return children;
    }

    @Override
    public ReplicationConfig getConfig() {
        return template.getConfig();
    }

    public ReplicaGroup deepCopy() {
        try {
            // super.clone is allowed because Replicable extends Cloneable; it carries over
            // dimension, and the copy then gets its own template and list.
            ReplicaGroup group = (ReplicaGroup) super.clone();
            group.template = template.copy();
            group.children = new ArrayList<>(children.size());
            for (ReplicaItem child : children) {
                // addChild links each copied child to the copied template, not to the original.
                group.addChild(child.copy());
            }
            return group;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public int getCount() {
        return template.getCount();
    }

    @Override
    public ReplicaItem getChild(int index) {
        return template.getChild(index);
    }

    @Override
    public void setChild(int index, ReplicaItem child) {
        template.setChild(index, child);
    }

    @Override
    public void setValue(Object value) {
        this.template.setValue(value);
    }

    @Override
    public Object getValue() {
        return this.template.getValue();
    }

    /**
     * clone, copy and snapshot all give the same deep copy.
     */
    @Override
    public Object clone() {
        return deepCopy();
    }

    @Override
    public ReplicaItem copy() {
        return deepCopy();
    }

    @Override
    public Replicable snapshot() {
        return deepCopy();
    }
}
