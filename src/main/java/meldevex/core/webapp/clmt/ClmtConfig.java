/*
 * Plugin configuration for clmt templates. home sets the template root, doc turns on documentation
 * export and comment-aware parsing, and modules lists the modules to load.
 */
package meldevex.core.webapp.clmt;

import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.webapp.plugin.PluginConfig;

import java.util.List;

@Model(type="clmt_config")
public class ClmtConfig extends PluginConfig {
	
	@Init
	private void initDefaults(){
		this.id = TempletPlugin.id;
	}

	@Prop(name="home")
	public String home;
	
	@Prop(name="doc")
	public boolean doc;
	
	@Prop(name="modules")
	public List<String> modules;
}
