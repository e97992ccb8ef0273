/*
 * Defines a named variable whose value comes from evaluating an assignment expression, or from
 * setValue when there is none. execute publishes the value in the script context under the
 * component's name and always returns true.
 */
package meldevex.core.component;

import meldevex.common.StrKit;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

/**
 * 定义变量
 *
 */
@Model(type = "variable", ns = "clmt")
public class VariableComponent extends BaseComponent {

    private static final long serialVersionUID = 3317701927265224619L;

    @Prop(name = "assignment")
    private String assignment;

    private Object value;

    public String getAssignment() {
        return assignment;
    }

    public void setAssignment(String assignment) {
        this.assignment = assignment;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean execute(ScriptContext context) {
        if (StrKit.notBlank(this.assignment)) {
            // Evaluated anew on each run, replacing any value set through setValue; a blank
            // assignment keeps the current value, which may be null.
            value = ExprKit.evaluate(this.assignment, context);
        }
        // Published even when null.
        context.putNamedObject(this.name, value);
        return true;
    }

    @Override
    public void accept(TemplateResolver resolver) {
        // A null result keeps the old assignment text.
        String r = resolver.resolveActive(this.assignment, TemplateResolver.VALUE_MARKER, this);
        if (r != null) assignment = r;
    }
}
