/*
 * Stands in for another step loaded by reference name. The first call that needs the target loads
 * it through the template loader, copies it, renames it to this step's name and caches it, and
 * perform, binding and tree access are then forwarded to that copy. perform, getChildren and
 * hasChildren throw when it cannot be loaded, while getTargetStep, getTarget and bindParams accept
 * a missing target.
 */
package meldevex.core.operation;

import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;
import meldevex.common.tree.ITreeNode;
import meldevex.core.api.Templet;
import meldevex.core.component.BaseComponent;
import meldevex.core.component.RefComponent;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.List;

@Model(ns="clmt", type="ref_operation_set")
public class RefOperation extends Step implements RefComponent {
    private static final long serialVersionUID = -1757071513956361598L;
    @Prop(name="ref")
    private String refName;

    private Step target;

    public RefOperation() {
    }

    @Override
    public String getRef() {
        return refName;
    }

    @Override
    public void setRef(String ref) {
        this.refName = ref;
    }

    /**
     * A null load result is not cached, so each later call tries the load again.
     */
    private void resolveTarget(boolean failOnError) {
        if (target == null) {
            // The loader shares the node through the context: each reference takes its own copy.
            target = ModelTrans.copyModel((Step) Templet.getLoader().loadComponent(refName));
            if (target != null) {
                target.setName(name);
            } else {
                if (failOnError)
                    throw new RuntimeException("加载引用资源" + name + "出错: " + refName);
            }
        }
    }

    public Step getTargetStep() {
        resolveTarget(false);
        return target;
    }

    @Override
    public boolean perform(ScriptContext context) {
        resolveTarget(true);
        return target.perform(context);
    }

    @Override
    public void bindParams(TemplateResolver pBinder) {
        resolveTarget(false);
        // Parameters are passed on only while the binder is not active and a target exists.
        if (!pBinder.isActive() && target != null) {
            target.bindParams(pBinder);
        }
    }

    @Override
    public List<? extends ITreeNode> getChildren() {
        resolveTarget(true);
        return target.getChildren();
    }

    @Override
    public boolean hasChildren() {
        resolveTarget(true);
        return target.hasChildren();
    }

    @Override
    public BaseComponent getTarget() {
        return getTargetStep();
    }
}
