/*
 * A titled list that repeats one item template. Evaluation expands the template through ViewHelper
 * into a list of element instances, which query code can read as "items". The template is the only
 * listed child, while the expanded instances are kept apart and dropped on clone. Rendering does
 * nothing here, and the prop table is the titled one.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.ValueProvider;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.ViewHelper;
import meldevex.core.eval.QueryMeta;

import java.util.ArrayList;
import java.util.List;

@Model(type = "list_view", ns = "clmt")
public class ListView extends TitledView {
    private static final long serialVersionUID = -3039478179994259559L;

    @Prop(name = "item")
    private ViewElement item;

    private List<ViewElement> elements;

    /**
     * Default padding for lists is 10 on the right and bottom and 0 on the left and top.
     */
    private static final ViewStyle LIST_STYLE = new ViewStyle().setPaddingRight(10).setPaddingBottom(10).setPaddingLeft(0).setPaddingTop(0);

    public ViewElement getItem() {
        return item;
    }

    public void setItem(ViewElement item) {
        this.item = item;
    }

    public List<ViewElement> getItemList() {
        return elements;
    }

    @Override
    public List<? extends ViewElement> listChildren() {
        // Wraps the single template in a new one-element list, or returns null when no template is
        // set.
        if (item == null) {
            return null;
        }
        List<ViewElement> list = new ArrayList<ViewElement>(1);
        list.add(item);
        return list;
    }

    @Override
    protected void doRender(ScriptContext ctx) {

    }

    @Override
    protected boolean doExecute(ScriptContext ctx) {
        // Expansion runs only when a template is set; without one, the previous elements stay as
        // they are and the call still reports success. After a true return, evaluate calls process
        // once more.
        if (item != null) {
            process(ctx);
            elements = ViewHelper.expand(item, ctx);
        }
        return true;
    }

    @Override
    protected void copyFields(ViewElement obj) {
        ListView opObj = (ListView) obj;
        // The copy gets its own clone of the template and no expanded instances; those are rebuilt
        // on its next evaluation. This requires item to be non-null.
        opObj.item = item.clone();
        opObj.elements = null;
    }

    @Override
    public void setValue(ValueProvider value) {

    }

    @Override
    protected ViewStyle defaultStyle() {
        return LIST_STYLE;
    }

    @Override
    protected void replaceRefsHook(TemplateResolver resolver) {
        if (item != null) {
            item.accept(resolver);
        }
    }

    @Override
    public String[] propNames() {
        return TITLED_PROP_NAMES;
    }

    @Override
    public Object[] defaultProps() {
        return TITLED_DEFAULT_PROPS;
    }

    @Override
    @QueryMeta(separator = ".", strict = false)
    public Object getPropValue(String name) {
        // "items" returns the last expansion result, which is null before the first evaluation.
        // Any other name goes to the base prop or child lookup.
        if ("items".equals(name)) {
            return elements;
        } else {
            return super.getPropValue(name);
        }
    }
}
