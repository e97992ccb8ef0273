/*
 * Controller for the public login pages under the /meldevex view path: the login form, the captcha
 * image and check, the login post and the quit page. Its action URLs are collected in gateActions,
 * so AuthManager treats them as free resources and AuthPlugin lets them through without a session.
 * The login form and the login post redirect to the root when a session already exists.
 */
package meldevex.core.webapp.auth;

import meldevex.core.webapp.Meldevex;
import meldevex.core.webapp.controller.Controller;
import meldevex.core.webapp.controller.RequestMethod;
import meldevex.core.webapp.controller.Response;
import meldevex.core.webapp.controller.ResponseHandler;
import meldevex.core.webapp.controller.ReturnData;
import meldevex.core.webapp.controller.ViewType;

import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@Controller(viewPath="/meldevex")
public class GateController {

	public static final String URL_LOGIN = "/login";
	public static final String URL_VALIDATECODE = "/validatecode";
	public static final String URL_DOLOGIN = "/dologin";
	public static final String URL_QUIT = "/quit";
	
	/**
	 * Read by AuthManager.isFreeResource, so any action added here no longer requires login.
	 */
	public static HashSet<String> gateActions = new HashSet<String>();
	static {
		gateActions.add(URL_LOGIN);
		gateActions.add(URL_VALIDATECODE);
		gateActions.add(URL_DOLOGIN);
		gateActions.add(URL_QUIT);
	}
	
	@Controller(action=URL_LOGIN, response=Response.VIEW, viewType=ViewType.FREE_MARKER)
	public Object login(HttpServletRequest request, HttpServletResponse response) {
		if (SessionManager.get(request, response) == null) {
			return "login.html";
		} else {
			new ResponseHandler(request, response).redirect(IndexController.URL_ROOT);
			return null;
		}
	}

	@Controller(action=URL_VALIDATECODE, response=Response.JSON)
	public Object validateCode(HttpServletRequest request, HttpServletResponse response) {
		String code = request.getParameter("code");
		if (code == null) {
			if (Meldevex.getConfig().auth.validateCode) {
				Captcha.render(response);
			}
			return null;
		} else {
			if (!Meldevex.getConfig().auth.validateCode || Captcha.validate(request, response, code, false)) {
				return new ReturnData();
			} else {
				return new ReturnData(ReturnData.ERROR, "\u9a8c\u8bc1\u7801\u9519\u8bef");
			}
		}
	}

	@Controller(action=URL_DOLOGIN, response=Response.VIEW, viewType=ViewType.FREE_MARKER, requestMethod=RequestMethod.POST)
	public String doLogin(HttpServletRequest request, HttpServletResponse response) {
		if (SessionManager.get(request, response) == null) {
			try {
				AuthManager.login(request, response);
				new ResponseHandler(request, response).redirect(IndexController.URL_ROOT);
			} catch (Exception e) {
				request.setAttribute("error", e.getMessage());
				return "login.html";
			}
		} else {
			new ResponseHandler(request, response).redirect(IndexController.URL_ROOT);
		}
		return null;
	}
	
	@Controller(action=URL_QUIT, response=Response.VIEW, viewType=ViewType.FREE_MARKER)
	public String quit() {
		return "quit.html";
	}
	
}
