/*
 * Runs a pluggable IExtResource found by name among the registered module loaders. The resource is
 * created lazily, restored from the persisted extContent text, given computed property values from
 * the script context, and its process result is published under the component's name. Template
 * resolution rewrites the resource's property expressions and saves the resource back into
 * extContent, which is the only form kept as a model property.
 */
package meldevex.core.component;

import meldevex.api.clmt.IExtResource;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.clmt.ModuleLoader;
import meldevex.core.clmt.ModuleRegistry;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

@Model(type = "ext_res", ns = "clmt")
public class ExtResourceComponent extends ConditionalComponent {

    private static final long serialVersionUID = 5080290251405906582L;

    @Prop(name = "resName")
    private String resName;

    @Prop(name = "extContent")
    private String extContent;//扩展内容

    /**
     * Built on first use by ensureLoaded; stays null while no loader knows resName, and then
     * loading is tried again on each later call.
     */
    private IExtResource resource;

    @Override
    protected boolean executeBody(ScriptContext context) {
        ensureLoaded();

        if (resource != null) {

            String[] props = resource.getPropsToCalc();
            if (props != null) {
                for (String p : props) {
                    // Each listed property's expression is evaluated against the current context
                    // and the value stored on the resource before process runs.
                    Object v = ExprKit.evaluateOrLiteral(resource.getPropExpression(p), context);
                    resource.setPropData(p, v);
                }
            }
            Object res = resource.process();
            // When no resource class was found nothing is published, and the body still returns
            // true.
            context.putNamedObject(this.name, res);
        }
        return true;
    }

    @Override
    protected void resolveBody(TemplateResolver resolver) {
        ensureLoaded();
        if (resource != null) {

            String[] props = resource.getPropsToCalc();
            if (props != null) {
                for (String p : props) {
                    String expr = resource.getPropExpression(p);
                    if (expr != null) {
                        String r = resolver.resolve(expr, this);
                        if (r != null) resource.setPropExpression(p, r);
                    }
                }
            }
            // Saving after the rewrite keeps extContent in step with the resource, so a later
            // reload from extContent sees the resolved expressions.
            extContent = resource.save();
        }
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public IExtResource getResource() {
        ensureLoaded();
        return this.resource;
    }

    public void setResource(IExtResource resource) {
        this.resource = resource;
        this.extContent = resource.save();
    }

    private void ensureLoaded() {
        if (resource == null) {
            try {
                Class<?>[] classes;
                for (ModuleLoader loader : ModuleRegistry.getInstance().getModules()) {
                    // Loaders are asked in registry order and the first non-null class array wins;
                    // only its first class is instantiated, through its no-argument constructor.
                    classes = loader.getExtResourceClassesByName(resName);
                    if (classes != null) {
                        resource = (IExtResource) classes[0].newInstance();
                        if (extContent != null) resource.parse(extContent);
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure in lookup, construction or parsing, including an empty class array,
                // is rethrown as a RuntimeException naming the component and resName.
                throw new RuntimeException("加载扩展资源" + name + "出错: [" + resName + "]\n" + e.getMessage());
            }
        }
    }
}
