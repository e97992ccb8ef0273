/*
 * Names one module service and its implementing class; ModuleLoader loads the class, checks it
 * against IService and registers it under "[module] : service".
 */
package meldevex.core.clmt;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(type = "service_def", ns = ModuleDef.NAMESPACE)
public class ServiceDef extends DefBase {
    private static final long serialVersionUID = -9045654258034321115L;

    @Prop(name = "class")
    private String className;

    public ServiceDef() {}

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
