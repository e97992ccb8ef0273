/*
 * A leaf tree node that records its parent and turns the component calls into step calls: execute
 * runs perform and accept runs bindParams, so a subclass implements only those two.
 */
package meldevex.core.operation;

import meldevex.common.tree.ITreeNode;
import meldevex.core.component.BaseComponent;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.List;

/**
 * A step a templet performs after its target is computed: an operation or a reference to one.
 */
public abstract class Step extends BaseComponent implements ITreeNode {
    private static final long serialVersionUID = 6630451785126541378L;

    private ITreeNode parent;

    public abstract boolean perform(ScriptContext context);

    public abstract void bindParams(TemplateResolver resolver);

    @Override
    protected boolean execute(ScriptContext context) {
        return perform(context);
    }

    @Override
    public void accept(TemplateResolver resolver) {
        bindParams(resolver);
    }

    @Override
    public List<? extends ITreeNode> getChildren() {
        // A step has no children by default; hasChildren treats null and an empty list alike, so
        // an override of getChildren keeps hasChildren correct.
        return null;
    }

    @Override
    public boolean hasChildren() {
        List<? extends ITreeNode> children = getChildren();
        return children != null && !children.isEmpty();
    }

    @Override
    public ITreeNode getParent() {
        return parent;
    }

    @Override
    public void setParent(ITreeNode parent) {
        this.parent = parent;
    }
}
