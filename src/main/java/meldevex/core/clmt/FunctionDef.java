/*
 * Declares a module function, either as an expression over named parameters or as a class
 * implementing ClmtFunction. ModuleLoader turns each one into a callable and registers it under
 * the module alias.
 */
package meldevex.core.clmt;

import meldevex.api.clmt.ParameterInfo;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.ArrayList;
import java.util.List;

@Model(type = "function_def", ns = ModuleDef.NAMESPACE)
public class FunctionDef extends DefBase {
    private static final long serialVersionUID = 6130488444689124803L;

    @Prop(name = "params")
    private List<ParameterInfo> params;

    /**
     * When this is non-null it takes precedence and className is ignored; the parameter names, in
     * list order, become the expression's argument names.
     */
    @Prop(name = "expression")
    private String expression;

    @Prop(name = "class")
    private String className;

    public FunctionDef() {
        params = new ArrayList<>();
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<ParameterInfo> getParams() {
        return params;
    }
}
