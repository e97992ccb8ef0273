/*
 * Plugin that registers the clmt controller on start and then initializes TempletManager with the
 * configuration given at construction.
 */
package meldevex.core.webapp.clmt;

import meldevex.core.webapp.plugin.Plugin;

/**
 * clmt模板插件
 */
public class TempletPlugin extends Plugin {
	public static final String id = "meldevex_clmt";
	private ClmtConfig config;
	
	public TempletPlugin(ClmtConfig config){
		this.config = config;
		setConfig(config);
	}
	
	public void start() {
		addController(TempletController.class);
		TempletManager.init(config);
	}

	public void stop() {
	}

}
