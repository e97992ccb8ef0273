/*
 * A before-filter for @Intercept that sets the CORS headers through ReqRespPlugin and lets the
 * request go on.
 */
package meldevex.core.webapp.controller;

import meldevex.core.webapp.plugin.IFilter;
import meldevex.core.webapp.reqresp.ReqRespPlugin;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Adds the CORS headers before the action.
 */
public class CorsInterceptor implements IFilter {

	@Override
	public boolean doFilter(String url, HttpServletRequest request, HttpServletResponse response, FilterChain chain) {
		ReqRespPlugin.setCorsHeaders(request, response);
		// Always true, so the action always runs after the headers are set.
		return true;
	}

}
