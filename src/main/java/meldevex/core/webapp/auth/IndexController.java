/*
 * Controller for the signed-in landing pages and logout. Its actions, listed in indexActions, pass
 * AuthManager.hasRight for any user with a session, and both / and /index render index.html.
 */
package meldevex.core.webapp.auth;

import meldevex.core.webapp.controller.Controller;
import meldevex.core.webapp.controller.Response;
import meldevex.core.webapp.controller.ResponseHandler;
import meldevex.core.webapp.controller.ViewType;

import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller(viewPath="/meldevex")
public class IndexController {
	
	public static final String URL_ROOT = "/";
	public static final String URL_INDEX = "/index";
	public static final String URL_LOGOUT = "/logout";
	
	/**
	 * Read by AuthManager.hasRight; an action listed here needs a session but skips the strategy
	 * check.
	 */
	public static HashSet<String> indexActions = new HashSet<String>();
	static {
		indexActions.add(URL_ROOT);
		indexActions.add(URL_INDEX);
		indexActions.add(URL_LOGOUT);
	}
	
	@Controller(action=URL_ROOT, response=Response.VIEW, viewType=ViewType.FREE_MARKER)
	public String root(HttpServletRequest request, HttpServletResponse response) {
		return "index.html";
	}
	
	@Controller(action=URL_INDEX, response=Response.VIEW, viewType=ViewType.FREE_MARKER)
	public String index(HttpServletRequest request, HttpServletResponse response) {
		return "index.html";
	}
	
	@Controller(action=URL_LOGOUT)
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		boolean isSso = false;
		UserSession userSession = SessionManager.get(request, response);
		if (userSession != null) {
			isSso = userSession.isSso();
			AuthManager.onLogout(userSession, request, response);
			SessionManager.remove(request, response, userSession.getSessionId());
		}
		new ResponseHandler(request, response).redirect(isSso ? GateController.URL_QUIT : URL_ROOT);
	}
	
}
