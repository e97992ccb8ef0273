/*
 * Extends the plugin config with response headers to add and optional allow lists for HTTP methods
 * and Referer prefixes. The @Init method turns the comma-separated lists into normalised arrays.
 * An array left null means that check is skipped.
 */
package meldevex.core.webapp.reqresp;

import meldevex.common.StrKit;
import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.webapp.plugin.PluginConfig;

import java.util.HashMap;

@Model(type = "request_response_config")
public class ReqRespConfig extends PluginConfig {
	@Prop(name = "headers")
	private HashMap<String, String> headers;
	@Prop(name = "valid_method")
	private String validMethod;
	@Prop(name = "valid_referer")
	private String validReferer;
	private String[] methods;
	private String[] referers;

	@Init
	private void initDefaults() {
		// The id is always overwritten with the plugin's fixed id, whatever value was loaded.
		this.id = ReqRespPlugin.id;
		if (StrKit.notBlank(this.validMethod)) {
			// Methods are upper-cased to match the upper-cased request method. Referers are
			// lower-cased to match the lower-cased Referer header.
			this.methods = splitAndNormalize(this.validMethod, true);
		}
		if (StrKit.notBlank(this.validReferer)) {
			this.referers = splitAndNormalize(this.validReferer, false);
		}
	}

	public HashMap<String, String> getHeaders() {
		return headers;
	}

	public String[] getMethods() {
		return methods;
	}

	public String[] getReferers() {
		return referers;
	}

	private String[] splitAndNormalize(String s, boolean isUpper) {
		// Each entry is trimmed and case-normalised. For example, " get , Post" with isUpper true
		// gives ["GET", "POST"].
		String[] rs = s.split(",");
		for (int i = 0; i < rs.length; i++) {
			rs[i] = (isUpper ? rs[i].trim().toUpperCase() : rs[i].trim()
					.toLowerCase());
		}
		return rs;
	}
}
