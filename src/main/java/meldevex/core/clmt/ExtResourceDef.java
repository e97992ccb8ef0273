/*
 * Describes one external resource that a module contributes: a model class, an optional editing UI
 * class and a schema string. ModuleLoader loads both classes and keeps them under the definition's
 * name.
 */
package meldevex.core.clmt;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

/**
 * 外部资源定义。
 */
@Model(type = "ext_resource_def", ns = ModuleDef.NAMESPACE)
public class ExtResourceDef extends DefBase {
    private static final long serialVersionUID = 7942376487803416520L;

    /**
     * Must name a class that implements IExtResource, or ModuleLoader logs an error and leaves the
     * resource out.
     */
    @Prop(name = "modelClass")
    private String modelClass;

    @Prop(name = "uiEditClass")
    private String uiEditClass;

    @Prop(name = "schema")
    private String schema;

    public ExtResourceDef() {
    }

    public String getModelClass() {
        return modelClass;
    }

    public void setModelClass(String modelClass) {
        this.modelClass = modelClass;
    }

    public String getUiEditClass() {
        return uiEditClass;
    }

    public void setUiEditClass(String uiEditClass) {
        this.uiEditClass = uiEditClass;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }
}
