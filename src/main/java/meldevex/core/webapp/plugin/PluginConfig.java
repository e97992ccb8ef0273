/*
 * Configuration of one plugin, read as a model with type "plugin_config". The enabled flag
 * defaults to true and extra settings go into the props map.
 */
package meldevex.core.webapp.plugin;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.LinkedHashMap;

@Model(type = "plugin_config")
public class PluginConfig {
	@Prop(name = "id")
	public String id;
	@Prop(name = "name")
	public String name;
	@Prop(name = "description")
	public String description;
	@Prop(name = "enabled", defaultValue = "true")
	public boolean enabled = true;
	@Prop(name = "class")
	public String cls;
	@Prop(name = "props")
	private LinkedHashMap<String, Object> props = new LinkedHashMap<String, Object>();

	public Object getProp(String key) {
		return this.props.get(key);
	}

	public void setProp(String key, Object val) {
		this.props.put(key, val);
	}
}
