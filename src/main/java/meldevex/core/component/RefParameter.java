/*
 * A parameter that stands in for another parameter component loaded by its ref name. The target is
 * fetched and copied on first use, renamed to this reference's name, and execution, value, type
 * and validator calls are then forwarded to it.
 */
package meldevex.core.component;

import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;
import meldevex.core.api.Templet;
import meldevex.core.expr.ScriptContext;
import meldevex.core.rule.ValidateGroup;

/**
 * 引用参数
 *
 */
@Model(type = "ref_parameter", ns = "clmt")
public class RefParameter extends ParameterComponent implements RefComponent {

    private static final long serialVersionUID = -8962069645881800504L;

    @Prop(name = "ref")
    private String refName;

    /**
     * Private copy of the referenced parameter; null until resolve succeeds.
     */
    private ParameterComponent target;

    @Override
    public String getRef() {
        return refName;
    }

    @Override
    public void setRef(String ref) {
        this.refName = ref;
    }

    private void resolve(boolean error) {
        if (target == null) {
            // The loader shares the node through the context: each reference takes its own copy.
            target = ModelTrans.copyModel((ParameterComponent) Templet.getLoader().loadComponent(this.refName));
            if (target != null) {
                // Renaming the copy makes the target publish its value under this reference's
                // name.
                target.setName(this.name);
            } else if (error) {
                throw new RuntimeException("加载引用资源" + name + "出错: " + refName);
            }
        }
    }

    @Override
    public boolean execute(ScriptContext context) {
        resolve(true);
        // The target's execute applies its default, publishes and registers itself and validates,
        // so the reference's own inherited fields take no part.
        return this.target.execute(context);
    }

    public ParameterComponent getLoadedTarget() {
        resolve(false);
        return target;
    }

    @Override
    public void setValue(Object value) {
        resolve(true);
        // Conversion follows the target's type, not this object's inherited type field.
        this.target.setValue(value);
    }

    @Override
    public Object getValue() {
        resolve(true);
        return this.target.getValue();
    }

    @Override
    public int getType() {
        resolve(true);
        return this.target.getType();
    }

    @Override
    public ValidateGroup getValidator() {
        resolve(true);
        return this.target.getValidator();
    }

    @Override
    public BaseComponent getTarget() {
        return getLoadedTarget();
    }
}
