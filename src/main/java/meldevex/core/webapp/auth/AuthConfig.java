/*
 * Settings for the auth plugin, bound from XML with the defaults shown. They cover access control,
 * strict mode, the captcha check, the session timeout, and class names for a custom strategy and
 * an SSO service. applyDefaultId, marked @Init, sets id to AuthPlugin.id.
 */
package meldevex.core.webapp.auth;

import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.webapp.plugin.PluginConfig;

@Model(type="auth_config")
public class AuthConfig extends PluginConfig {
	
	@Prop(name="access_control", defaultValue="true")
	public boolean accessControl = true;
	@Prop(name="strict_mode", defaultValue="false")
	public boolean strictMode = false;
	@Prop(name="session_timeout", defaultValue="30")
	public int sessionTimeout = 30;
	@Prop(name="validate_code", defaultValue="true")
	public boolean validateCode = true;
	@Prop(name="strategy")
	public String strategy;
	@Prop(name="sso_service")
	public String ssoService;
	
	@Init
	private void applyDefaultId() {
		id = AuthPlugin.id;
	}

}
