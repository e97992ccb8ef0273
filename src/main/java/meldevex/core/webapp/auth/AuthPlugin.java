/*
 * Auth plugin that guards every request as an IFilter. start sets up SessionManager and
 * AuthManager, gathers the Module plugins from Meldevex.getPlugins, and registers the gate and
 * index controllers, so it must run after all plugins have been added. doFilter lets free
 * resources through and signs the user in where it can. It redirects to the login page when access
 * control requires a session, and writes an access error when the strategy denies the URL.
 */
package meldevex.core.webapp.auth;

import meldevex.core.webapp.Meldevex;
import meldevex.core.webapp.plugin.IFilter;
import meldevex.core.webapp.plugin.Plugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthPlugin extends Plugin implements IFilter {
	
	/**
	 * Fixed plugin id that AuthConfig assigns to its id field.
	 */
	public static final String id = "meldevex_auth";
	
	private AuthConfig config;
	/**
	 * Auth modules in plugin load order, notified on login and logout and asked about free URLs.
	 */
	private List<Module> moduleList = new ArrayList<>();
	
	public AuthPlugin(AuthConfig config) {
		this.config = config;
		setConfig(config);
	}

	@Override
	public void start() {
		SessionManager.init(config);
		AuthManager.init(config, this);
		collectModules();
		addController(GateController.class);
		addController(IndexController.class);
	}
	
	private void collectModules() {
		for (Plugin plugin : Meldevex.getPlugins()) {
			if (plugin instanceof Module) {
				moduleList.add((Module) plugin);
			}
		}
	}
	
	public List<Module> getModuleList() {
		return moduleList;
	}

	@Override
	public void stop() {
	}

	@Override
	public boolean doFilter(String url, HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws IOException {
		UserSession userSession = null;
		boolean goon = false;
		if (AuthManager.isFreeResource(url)) {
			goon = true;
		} else if (!config.accessControl) {
			userSession = AuthManager.loadUserSession(request, response);
			goon = true;
		} else {
			userSession = AuthManager.loadUserSession(request, response);
			if (userSession == null) {
				response.sendRedirect(request.getContextPath() + GateController.URL_LOGIN);
				return false;
			}
		}
		if (goon) {
			;
		} else {
			if (!AuthManager.hasRight(url, userSession, request)) {
				response.getWriter().write(AuthConst.ACCESS_ERROR);
				return false;
			}
		}
		return true;
	}

}
