/*
 * Base for containers that can show a title and a toolbar. The title is a prop read by index. The
 * toolbar is a separate element that follows the container through evaluation, rendering, cloning
 * and resolver visits, each time after the container's own step.
 */
package meldevex.core.config;

import meldevex.common.StrKit;
import meldevex.common.model.Prop;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.DefaultValues;
import meldevex.core.model.PropNames;
import meldevex.core.replication.Replicable;

public abstract class TitledView extends LayoutView {
    @Prop(name = "toolbar")
    protected ToolbarView toolbar;

    /**
     * As in ViewElement, this count is the index of the first prop TitledView adds, which is
     * "title".
     */
    private static final int classId = countPropNames(TitledView.class);
    public static final int TITLE_PROP_INDEX = classId;
    @PropNames
    protected static final String[] TITLED_PROP_NAMES = collectPropNames(TitledView.class, new String[]{"title"});
    @DefaultValues
    protected static final Object[] TITLED_DEFAULT_PROPS = collectDefaults(TitledView.class, new Object[]{null});

    public TitledView() {
        super();
    }

    public TitledView(int layout) {
        super(layout);
    }

    public String getTitle() {
        return getPropStr(TITLE_PROP_INDEX);
    }

    public ToolbarView getToolbar() {
        return toolbar;
    }

    public void setToolbar(ToolbarView toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * True when there is a toolbar or a title with non-blank text; a blank title and no toolbar
     * give false.
     */
    public boolean hasContent() {
        return toolbar != null || StrKit.notBlank(getTitle());
    }

    @Override
    public boolean evaluate(ScriptContext ctx) {
        // The toolbar is evaluated only when the container's own evaluation succeeded, and the
        // toolbar's result does not change the return value.
        if (super.evaluate(ctx)) {
            if (toolbar != null) {
                toolbar.evaluate(ctx);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void visit(ScriptContext ctx) {
        super.visit(ctx);
        if (toolbar != null) {
            toolbar.visit(ctx);
        }
    }

    @Override
    public ViewElement clone() {
        // The base clone already runs copyFields. The toolbar is cloned here so the copy does not
        // share it with the original.
        TitledView obj = (TitledView) super.clone();
        if (toolbar != null) {
            obj.toolbar = (ToolbarView) toolbar.clone();
        }
        return obj;
    }

    @Override
    public void accept(TemplateResolver visitor) {
        super.accept(visitor);
        if (toolbar != null) {
            toolbar.accept(visitor);
        }
    }

    @Override
    public Replicable snapshot() {
        // A snapshot is a full clone, toolbar included.
        return clone();
    }
}
