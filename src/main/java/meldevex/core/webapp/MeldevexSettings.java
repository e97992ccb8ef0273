/*
 * Framework-wide settings held in static fields with the defaults shown. Meldevex reads develop
 * mode and the default response and view types at startup, and MeldevexFilter reads the encoding
 * on each request.
 */
package meldevex.core.webapp;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(type="meldevex_settings")
public class MeldevexSettings {
	
	@Prop(name="develop_mode", defaultValue="false")
	public static boolean developMode = false;
	@Prop(name="encoding")
	public static String encoding = "UTF-8";
	@Prop(name="default_response_type", defaultValue="view")
	public static String defaultResponseType = "view";
	@Prop(name="default_view_type", defaultValue="free_marker")
	public static String defaultViewType = "free_marker";

}
