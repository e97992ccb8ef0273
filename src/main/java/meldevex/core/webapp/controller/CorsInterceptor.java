package meldevex.core.webapp.controller;

import meldevex.common.StrKit;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds the CORS headers; a preflight (OPTIONS) request is answered with them alone.
 */
public class CorsInterceptor implements Interceptor {

	@Override
	public boolean intercept(HttpServletRequest request, HttpServletResponse response) {
		String origin = request.getHeader("Origin");
		response.setHeader("Access-Control-Allow-Origin", StrKit.notBlank(origin) ? origin : "*");
		String allowHeaders = request.getHeader("Access-Control-Request-Headers");
		if (StrKit.notBlank(allowHeaders)) {
			response.setHeader("Access-Control-Allow-Headers", allowHeaders);
			response.setHeader("Access-Control-Expose-Headers", allowHeaders);
		}
		response.setHeader("Access-Control-Allow-Methods", "*");
		response.setHeader("Access-Control-Max-Age", "3600");
		response.setHeader("Access-Control-Allow-Credentials", "true");
		return !"OPTIONS".equalsIgnoreCase(request.getMethod());
	}

}
