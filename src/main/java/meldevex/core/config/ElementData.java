/*
 * Pairs a node id with a map from property name to value; DataWidget uses it to store the values
 * for one node of its embedded panel.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.model.ModelBase;

import java.util.HashMap;
import java.util.Map;

@Model(type = "element_data", ns = "clmt")
public class ElementData {
    @Prop(name = "id")
    private String id;
    @Prop(name = "datas")
    Map<String, Object> datas;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Replaces the map with the node's current non-default props, keyed by prop name. A node whose
     * props are all default ends up with an empty map, not null.
     */
    public void captureProps(ViewElement elem) {
        datas = new HashMap<String, Object>();
        for (int i = 0; i < elem.propNames().length; i++) {
            if (!ModelBase.isDefault(elem, i)) {
                datas.put(elem.propNames()[i], elem.getOriginProp(i));
            }
        }
    }

    public Map<String, Object> getDatas() {
        return datas;
    }
}
