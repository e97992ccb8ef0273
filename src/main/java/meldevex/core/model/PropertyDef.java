/*
 * Key/value property whose value may be an expression. visit compiles an expression value once,
 * evaluate computes the result from the compiled formula or from the text, and getResolvedValue
 * returns that result, falling back to the raw value before any evaluation. Empty.NULL separates
 * an evaluated null from not yet evaluated.
 */
package meldevex.core.model;

import meldevex.common.Empty;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.ElementVisitor;
import meldevex.core.calc.CalcException;
import meldevex.core.calc.Evaluable;
import meldevex.core.eval.Formula;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ResolveListener;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.io.Serializable;

/**
 * 键值属性，值可以是表达式，编译后计算得到结果值。
 */
@Model(type = "property", ns = "clmt")
public class PropertyDef implements ResolveListener, Evaluable, ElementVisitor, Serializable, Cloneable {
    private static final long serialVersionUID = -5931600396595920284L;

    @Prop(name = "key")
    private String key;

    @Prop(name = "value")
    private String value;

    /**
     * Set only by visit, and only when the value is an expression; otherwise evaluate works from
     * the text.
     */
    private Formula compiled;

    private Object evaluated;

    public PropertyDef() {
    }

    public PropertyDef(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Object getResolvedValue() {
        // Example: if never evaluated, the raw string is returned; if it evaluated to null, null
        // comes back through Empty.NULL; otherwise the result is returned.
        return evaluated == null ? value : evaluated == Empty.NULL ? null : evaluated;
    }

    @Override
    public void accept(TemplateResolver resolver) {
        String resolvedValue = resolver.resolve(this.value, this);
        // A null from the resolver keeps the current value.
        if (resolvedValue != null) this.value = resolvedValue;
    }

    @Override
    public boolean evaluate(ScriptContext context) {
        try {
            if (compiled != null) {
                evaluated = compiled.evaluate(context);
            } else {
                evaluated = ExprKit.evaluateOrLiteral(value, context);
            }
        } catch (Exception e) {
            throw new CalcException(key, e);
        }
        // Stored as Empty.NULL so getResolvedValue does not mistake a null result for not yet
        // evaluated; the method always returns true.
        if (evaluated == null) {
            evaluated = Empty.NULL;
        }
        return true;
    }

    public PropertyDef copy() {
        PropertyDef obj = null;
        try {
            obj = (PropertyDef) super.clone();
            // The copy shares key, value and compiled formula but drops the result, so it reports
            // the raw value until it is evaluated itself.
            obj.evaluated = null;
            return obj;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void visit(ScriptContext context) {
        if (ExprKit.isExpression(value)) {
            try {
                compiled = ExprKit.compile(value, context);
            } catch (Exception e) {
                throw new CalcException(key, e);
            }
        }
    }

    @Override
    public Object clone() {
        return copy();
    }

}
