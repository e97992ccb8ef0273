/*
 * Common id, name and description fields for module, function, service and external resource
 * definitions, which ModelCodec reads through their @Prop names when an index file is parsed.
 */
package meldevex.core.clmt;

import meldevex.common.model.Prop;

import java.io.Serializable;

public class DefBase implements Serializable {
    @Prop(name = "id")
    private String id;

    /**
     * The name is the key that ModuleLoader uses in its maps, registrations and lookups.
     */
    @Prop(name = "name")
    private String name;

    @Prop(name = "description")
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
