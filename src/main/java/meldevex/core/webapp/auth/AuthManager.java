/*
 * Static entry point for authentication, set up by AuthPlugin.start through init. loadUserSession
 * finds a request's session through SessionManager, otherwise tries an SSO login, and in develop
 * mode lets a debug_user parameter log a user in or switch users. login checks the password
 * through the loaded IAuthStrategy, fills a UserSession, saves it and notifies every auth Module.
 * Free-resource and right checks consult the gate and index action sets before they defer to the
 * modules or the strategy.
 */
package meldevex.core.webapp.auth;

import meldevex.common.ClassKit;
import meldevex.common.StrKit;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.MeldevexSettings;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthManager {

	/**
	 * Internal marker: only a call that passes this exact instance skips the strategy's password
	 * check, which the SSO and debug logins rely on.
	 */
	private static final String NULL_PASSWORD = "null_passowrd";
	
	protected static final String ERR_VALIDATE_CODE = "error_validate_code";
	protected static final String ERR_USER_PASSWORD = "error_user_password";
	
	/**
	 * Shared static state filled by init. If their classes fail to load, strategy and ssoService
	 * stay null, because the load errors are only logged.
	 */
	private static AuthConfig config;
	private static AuthPlugin plugin;
	private static IAuthStrategy strategy;
	private static ISSOService ssoService;

	/**
	 * When config.strategy is blank, the fixed platform strategy class is used; the SSO service
	 * loads only when one is named. Each class needs a public no-argument constructor.
	 */
	public static void init(AuthConfig config, AuthPlugin plugin) {
		AuthManager.config = config;
		AuthManager.plugin = plugin;
		String clsStrategy = config.strategy;
		if (StrKit.isBlank(clsStrategy)) {
			clsStrategy = "meldevex.platform.MeldevexAuthStrategy";
		}
		try {
			strategy = (IAuthStrategy) ClassKit.get().loadClass(clsStrategy).newInstance();
		} catch (Exception e) {
			MeldevexLog.sys().error("Auth strategy load error : " + e.getMessage(), e);
		}
		if (StrKit.notBlank(config.ssoService)) {
			try {
				ssoService = (ISSOService) ClassKit.get().loadClass(config.ssoService).newInstance();
			} catch (Exception e) {
				MeldevexLog.sys().error("SSO Service load error : " + e.getMessage(), e);
			}
		}
	}

	/**
	 * Without a stored session, an SSO user map whose user_name value is a String logs that user
	 * in without a password check; a value of any other type is ignored. In develop mode a debug
	 * login is tried last, and with an existing session debug_user may replace it. The result is
	 * null when no path yields a session.
	 */
	public static UserSession loadUserSession(HttpServletRequest request, HttpServletResponse response) {
		UserSession session = SessionManager.get(request, response);
		if (session == null) {
			if (ssoService != null) {
				Map<String, Object> map = ssoService.getUser(request);
				if (map != null) {
					Object obj  = map.get(ISSOService.KEY_USER_NAME);
					if (obj instanceof String) {
						String userName = (String) obj;
						session = login(userName, NULL_PASSWORD, request, response, map);
					}
				}
			}
			if (MeldevexSettings.developMode && session == null) {
				session = debugLogin(request, response, null);
			}
		} else {
			if (MeldevexSettings.developMode) {
				session = debugLogin(request, response, session);
			}
		}
		return session;
	}

	/**
	 * Acts only when debug_user is present. If it matches the current user, e.g. debug_user=alice
	 * while alice is logged in, the session is kept. A different name removes the current session
	 * and logs the new user in, marked as debug. Without the parameter the given session, possibly
	 * null, is returned.
	 */
	private static UserSession debugLogin(HttpServletRequest request, HttpServletResponse response, UserSession session) {
		String debugUserName = request.getParameter(AuthConst.PARAM_DEBUG_USER);
		if (debugUserName != null) {
			if (session != null) {
				if (debugUserName.equals(session.getUserName())) {
					return session;
				} else {
					SessionManager.remove(request, response, session.getSessionId());
				}
			}
			session = login(debugUserName, NULL_PASSWORD, request, response, null);
			if (session != null) {
				session.setDebug(true);
			}
		}
		return session;
	}

	/**
	 * A URL is free when the gate action set contains it exactly, such as "/login", or when any
	 * auth Module declares it free.
	 */
	public static boolean isFreeResource(String url) {
		if (GateController.gateActions.contains(url)) {
			return true;
		} else {
			for (Module module : plugin.getModuleList()) {
				if (module.isFreeResource(url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The index actions "/", "/index" and "/logout" are open to any signed-in user; every other
	 * URL is decided by the strategy.
	 */
	public static boolean hasRight(String url, UserSession userSession, HttpServletRequest request) {
		if (IndexController.indexActions.contains(url)) {
			return true;
		} else {
			return strategy.hasRight(url, userSession, request);
		}
	}

	/**
	 * When captcha is enabled it is checked before the password. A failed check throws with the
	 * ERR_VALIDATE_CODE message, which doLogin shows on the login page.
	 */
	public static UserSession login(HttpServletRequest request, HttpServletResponse response) {
		if (config.validateCode && !Captcha.validate(request, response, request.getParameter(AuthConst.PARAM_VALIDATE_CODE), true)) {
			throw new RuntimeException(ERR_VALIDATE_CODE);
		}
		return login(request.getParameter(AuthConst.PARAM_USER), request.getParameter(AuthConst.PARAM_PASSWORD), request, response, null);
	}

	/**
	 * On success the session gets the user name, then the SSO flag, then the strategy's user info,
	 * then the SSO map fields, and is then saved. The modules receive the session returned by
	 * SessionManager.save. A wrong password throws with the ERR_USER_PASSWORD message.
	 */
	public static UserSession login(String userName, String password, HttpServletRequest request, HttpServletResponse response, Map<String, Object> ssoUserMap) {
		if (checkPassword(userName, password)) {
			UserSession userSession = new UserSession(); 
			userSession.setUserName(userName);
			if (ssoUserMap != null) {
				userSession.setSso(true);
			}
			strategy.loadUserInfo(userSession);
			if (ssoUserMap != null) {
				ssoService.buildUserSession(userSession, ssoUserMap);
			}
			UserSession session = SessionManager.save(request, response, userSession);
			for (Module module : plugin.getModuleList()) {
				module.onLogin(session, request, response);
			}
			return session;
		} else {
			throw new RuntimeException(ERR_USER_PASSWORD);
		}
	}

	private static boolean checkPassword(String userName, String password) {
		// identity check: only the internal constant skips the password check, not an equal request value
		if (NULL_PASSWORD == password) {
			return true;
		} else {
			return strategy.checkUserPassword(userName, password);
		}
	}

	/**
	 * Called by IndexController.logout before the session is removed, so modules still see the
	 * live session.
	 */
	protected static void onLogout(UserSession session, HttpServletRequest request, HttpServletResponse response) {
		for (Module module : plugin.getModuleList()) {
			module.onLogout(session, request, response);
		}
	}

}
