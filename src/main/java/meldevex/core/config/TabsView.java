/*
 * Container whose children are tab pages, kept in insertion order. Evaluation runs all pages as
 * one batch through the inherited Calculator helper, and template resolution visits each page.
 * Rendering and copying do nothing here, and the prop table is the base one.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.ValueProvider;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.ArrayList;
import java.util.List;

@Model(type = "tabs", ns = "clmt")
public class TabsView extends LayoutView {
    private static final long serialVersionUID = 1874683459219367594L;
    @Prop(name = "items")
    private List<TabPage> items = new ArrayList<TabPage>();

    public List<TabPage> getItems() {
        return items;
    }

    public void addItem(TabPage item) {
        items.add(item);
    }

    @Override
    public void setValue(ValueProvider value) {

    }

    @Override
    protected void copyFields(ViewElement obj) {

    }

    @Override
    protected boolean doExecute(ScriptContext ctx) {
        return executeAll(items, ctx);
    }

    @Override
    protected void doRender(ScriptContext ctx) {

    }

    /**
     * Returns the live list. Because this class never sets childrenByName, lookups by name scan
     * these pages by id.
     */
    @Override
    public List<? extends ViewElement> listChildren() {
        return items;
    }

    @Override
    public List<? extends ViewElement> getChildren() {
        return items;
    }

    @Override
    protected void replaceRefsHook(TemplateResolver resolver) {
        applyVisitorAll(items, resolver);
    }

    @Override
    public String[] propNames() {
        return PROP_NAMES;
    }

    @Override
    public Object[] defaultProps() {
        return DEFAULT_PROPS;
    }
}
