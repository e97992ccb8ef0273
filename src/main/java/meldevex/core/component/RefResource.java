/*
 * A conditional component that forwards its body to another component loaded by its ref name. The
 * target is copied and renamed on first use, so the reference's own condition guards it and its
 * result appears under the reference's name. splitPath is a separate helper that splits a path at
 * its last '/' and last '.'.
 */
package meldevex.core.component;

import meldevex.common.model.Model;
import meldevex.common.model.ModelTrans;
import meldevex.common.model.Prop;
import meldevex.core.api.Templet;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

/**
 * 引用资源
 *
 */
@Model(type = "ref_res", ns = "clmt")
public class RefResource extends ConditionalComponent implements RefComponent {

    private static final long serialVersionUID = -812635261067343529L;

    @Prop(name = "ref")
    private String refName;

    /**
     * Lazily loaded copy; null until resolve finds the referenced component.
     */
    private BaseComponent target;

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
            target = ModelTrans.copyModel((BaseComponent) Templet.getLoader().loadComponent(this.refName));
            if (target != null) {
                target.setName(this.name);
            } else if (error) {
                throw new RuntimeException("加载引用资源" + name + "出错: " + refName);
            }
        }
    }

    @Override
    public boolean executeBody(ScriptContext context) {
        resolve(true);
        // Calls the target's execute directly, so the target's result decides whether the
        // calculation goes on.
        return target.execute(context);
    }

    @Override
    public BaseComponent getTarget() {
        resolve(false);
        return target;
    }

    @Override
    public String getCacheId() {
        // Unlike getTarget, a missing target here throws.
        resolve(true);
        return this.target.getCacheId();
    }

    @Override
    protected void resolveBody(TemplateResolver resolver) {
        resolve(false);
        // Only a non-active resolver is passed on to the target; with an active one the target is
        // left as loaded, and a missing target is skipped.
        if (!resolver.isActive()) {
            if (target != null) target.accept(resolver);
        }
    }

    /**
     * 按“.”和“/”拆分路径
     *
     * @param path 路径
     * @return 拆分后的内容
     */
    public static String[] splitPath(String path) {
        if (path != null) {
            int p = path.lastIndexOf('/');
            int d = path.lastIndexOf('.');

            // Example: "a/b/c.txt" gives ["a/b/c", "txt", null]; "a/b.c/d" has its dot before the
            // last slash and gives ["a/b.c/d", null, "d"]; a path with neither mark gives the
            // whole path in the first and third slots.
            String left = d > p ? path.substring(0, d) : path;
            String suffix = d > p ? path.substring(d + 1) : null;

            // The third slot is filled only when there is no suffix, with the text after the last
            // '/'.
            String clazz = suffix == null ? path.substring(p + 1) : null;

            return new String[]{left, suffix, clazz};
        }
        return null;
    }
}
