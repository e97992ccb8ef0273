/*
 * A toolbar element holding an ordered list of item strings, filled through the items prop or the
 * returned live list. Its execution always succeeds, and its render, copy and resolver hooks do
 * nothing, so it relies on the base element behavior.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.ValueProvider;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.ArrayList;
import java.util.List;

@Model(type = "toolbar", ns = "clmt")
public class ToolbarView extends ViewElement {
    private static final long serialVersionUID = -2975755021951839849L;
    @Prop(name = "items")
    private List<String> items = new ArrayList<String>();

    public List<String> getItems() {
        return items;
    }

    @Override
    protected boolean doExecute(ScriptContext ctx) {
        return true;
    }

    @Override
    protected void doRender(ScriptContext ctx) {

    }

    @Override
    public void setValue(ValueProvider value) {

    }

    @Override
    protected void copyFields(ViewElement obj) {

    }

    @Override
    protected void replaceRefsHook(TemplateResolver resolver) {

    }
}
