/*
 * Plugin filter that adds configured headers to every response, then rejects requests whose method
 * is not allowed or whose Referer matches no allowed prefix. In develop mode, it also adds CORS
 * headers to requests that pass. It reads only the arrays that ReqRespConfig prepared at init, and
 * start and stop do nothing.
 */
package meldevex.core.webapp.reqresp;

import meldevex.common.StrKit;
import meldevex.core.webapp.MeldevexSettings;
import meldevex.core.webapp.plugin.IFilter;
import meldevex.core.webapp.plugin.Plugin;

import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReqRespPlugin extends Plugin implements IFilter {
	public static final String id = "meldevex_req_resp";
	private ReqRespConfig reqRespConfig;

	public ReqRespPlugin(ReqRespConfig config) {
		this.reqRespConfig = config;
		setConfig(config);
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean doFilter(String url, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) {
		// Headers are added before the checks, so even a rejected request carries them.
		if (reqRespConfig.getHeaders() != null)
			for (Map.Entry<String, String> entry : reqRespConfig.getHeaders()
					.entrySet()) {
				response.setHeader(entry.getKey(), entry.getValue());
			}
		if (reqRespConfig.getMethods() != null) {
			// The method is upper-cased to match the config. For example, "post" matches a
			// configured " Post" after both become "POST".
			String method = request.getMethod().toUpperCase();
			boolean has = false;
			for (String m : reqRespConfig.getMethods()) {
				if (m.equals(method)) {
					has = true;
					break;
				}
			}
			if (!has)
				return false;
		}

		if (reqRespConfig.getReferers() != null) {
			String referer = request.getHeader("Referer");
			// A missing or blank Referer passes. Only a present Referer must start with one of the
			// configured lower-case prefixes.
			if (StrKit.notBlank(referer)) {
				referer = referer.toLowerCase();
				boolean has = false;
				for (String r : reqRespConfig.getReferers()) {
					if (referer.startsWith(r)) {
						has = true;
						break;
					}
				}
				if (!has)
					return false;
			}
		}
		// CORS headers are added only in develop mode and only after both checks pass.
		if (MeldevexSettings.developMode)
			setCorsHeaders(request, response);

		return true;
	}

	public static void setCorsHeaders(HttpServletRequest request,
			HttpServletResponse response) {
		// A present Origin is echoed back; otherwise the wildcard "*" is used.
		String origin = request.getHeader("Origin");
		if (StrKit.notBlank(origin)) {
			response.setHeader("Access-Control-Allow-Origin", origin);
		} else {
			response.setHeader("Access-Control-Allow-Origin", "*");
		}
		String allowHeaders = request
				.getHeader("Access-Control-Request-Headers");
		// The headers the client asked for are both allowed and exposed.
		if (StrKit.notBlank(allowHeaders)) {
			response.setHeader("Access-Control-Allow-Headers", allowHeaders);
			response.setHeader("Access-Control-Expose-Headers", allowHeaders);
		}
		response.setHeader("Access-Control-Allow-Methods", "*");
		// This lets a preflight result be cached for 3600 seconds.
		response.setHeader("Access-Control-Max-Age", "3600");
		response.setHeader("Access-Control-Allow-Credentials", "true");
	}
}
