/*
 * Servlet filter that ties the framework to the container: init copies the filter's init
 * parameters into a map and starts Meldevex, and destroy stops it. Each request passes first
 * through the plugin filter chain, then to controller dispatch. It reaches the rest of the servlet
 * chain only when no controller handled it.
 */
package meldevex.core.webapp;

import meldevex.core.webapp.controller.ControllerManager;
import meldevex.core.webapp.plugin.Plugin;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MeldevexFilter implements Filter {
	
	@Override
	public void init(FilterConfig filterConfig) {
		ServletContext servletContext = filterConfig.getServletContext();
		Map<String, String> params = new HashMap<>();
		@SuppressWarnings("unchecked")
		Enumeration<String> names = filterConfig.getInitParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			params.put(name, filterConfig.getInitParameter(name));
		}
		Meldevex.start(servletContext, params);
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
		// Runs before any parameter is read, so form values are decoded with the configured
		// charset.
		req.setCharacterEncoding(MeldevexSettings.encoding);
		// The servlet path and path info are decoded and leave out the context path; the request
		// URI keeps its percent-encoding.
		String url = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
		Plugin filter = Meldevex.getFilter();
		// With no filter plugin loaded, every request goes straight to dispatch. A false result
		// means a plugin has already answered, for example with a redirect to login, so nothing
		// further runs.
		if (filter==null || filter.filter(url, req, resp, chain)) {
			boolean handled = ControllerManager.handleAction(url, req, resp);
			if (!handled) {
				chain.doFilter(request, response);
			}
		}
	}

	@Override
	public void destroy() {
		Meldevex.stop();
	}

}
