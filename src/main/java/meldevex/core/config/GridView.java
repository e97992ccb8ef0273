/*
 * A titled grid element with its own two-entry prop table: prop1 defaults to "A" and prop2 to 1.
 * Its execute step always reports false, and it has no children and no render, copy or resolver
 * logic.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.core.api.ValueProvider;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.List;

@Model(type = "grid_view", ns = "clmt")
public class GridView extends TitledView {
    private static final long serialVersionUID = 3877353396497489326L;

    /**
     * A new array is built on every call, so these tables are not shared instances; names and
     * defaults must keep the same length and order.
     */
    @Override
    public String[] propNames() {
        return new String[]{"prop1", "prop2"};
    }

    @Override
    public Object[] defaultProps() {
        return new Object[]{"A", 1};
    }

    @Override
    public void setValue(ValueProvider value) {

    }

    @Override
    protected void copyFields(ViewElement obj) {

    }

    /**
     * Returning false makes evaluate skip process and report the element as not executed.
     */
    @Override
    protected boolean doExecute(ScriptContext ctx) {
        return false;
    }

    @Override
    protected void doRender(ScriptContext ctx) {

    }

    @Override
    public List<? extends ViewElement> listChildren() {
        return null;
    }

    @Override
    protected void replaceRefsHook(TemplateResolver resolver) {

    }
}
