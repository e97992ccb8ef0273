/*
 * Base for container elements: it holds a layout mode and an optional map from name to child, and
 * answers child lookups by name. lookup and has both go through findChild, which uses the map when
 * it exists and otherwise scans listChildren by each child's id. Two helpers either run a batch of
 * children through a Calculator or pass a template resolver to each child.
 */
package meldevex.core.config;

import meldevex.common.model.Prop;
import meldevex.core.api.ComponentNode;
import meldevex.core.calc.Calculator;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.List;
import java.util.Map;

public abstract class LayoutView extends ViewElement {
    /**
     * Layout modes start at 1, unlike the zero-based codes of the button and label types; a new
     * container defaults to MODE_FIRST.
     */
    public static final int MODE_FIRST = 1;
    public static final int MODE_SECOND = 2;
    public static final int MODE_THIRD = 3;
    @Prop(name = "layout", defaultValue = "1")
    private int layout = MODE_FIRST;
    protected Map<String, ViewElement> childrenByName;

    protected LayoutView() {
        super();
    }

    protected LayoutView(int layout) {
        this.layout = layout;
    }

    public int getLayout() {
        return layout;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    abstract public List<? extends ViewElement> listChildren();

    @Override
    public ComponentNode findChild(String name) {
        // When a map is present it is the only source consulted, so a name missing from it returns
        // null without scanning the list.
        if (childrenByName != null) {
            return childrenByName.get(name);
        }
        List<? extends ViewElement> list = listChildren();
        if (list != null) {
            for (ViewElement elem : list) {
                if (name.equals(elem.getPath())) {
                    return elem;
                }
            }
        }
        return null;
    }

    @Override
    public boolean has(String name) {
        return findChild(name) != null;
    }

    protected boolean executeAll(List<? extends ViewElement> items, ScriptContext ctx) {
        // The two flags are combined bitwise, and the method returns whatever the Calculator run
        // reports for the batch.
        return Calculator.create(Calculator.FLAG_WRAP_NODES | Calculator.FLAG_INSERT_AT_CURSOR).run(items, ctx);
    }

    protected void applyVisitorAll(List<? extends ViewElement> items, TemplateResolver visitor) {
        for (ViewElement item : items) {
            item.accept(visitor);
        }
    }

    @Override
    public Object lookup(String name) {
        return findChild(name);
    }
}
