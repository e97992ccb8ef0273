/*
 * Stores and looks up the logged-in UserSession. It uses the servlet HttpSession, or, when the
 * cache manager runs in cluster mode, a shared cache addressed by a session id cookie. init must
 * run first: it sets the timeout and, in cluster mode, the cache, and whether the cache is set
 * picks the branch in every other method. save issues a new id on each call and returns the
 * session object callers should keep; get resolves it back and remove deletes it.
 */
package meldevex.core.webapp.auth;

import meldevex.common.StrKit;
import meldevex.core.cache.CacheManager;
import meldevex.core.cache.CacheStrategy;
import meldevex.core.cache.redis.RedisCache;
import meldevex.core.webapp.controller.CookieUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SessionManager {
	//session放在HttpSession中的属性名
	private static final String USER_SESSION_ATTR = "_meldevex_user_session";
	//sessionId的cookie名称
	private static final String SESSION_ID_COOKIE = "_meldevex_session_id";
	//会话信息缓存(内存或REDIS)名称
	private static final String CACHE_NAME = "user_session";
	//会话信息缓存对象
	private static CacheStrategy cache;
	//是否使用REDIS缓存
	private static boolean redisMode = false;
	//会话超时
	protected static int timeoutSeconds;

	public static void init(AuthConfig config){
		// The configured timeout is in minutes, so 30 becomes 1800 seconds, used both as the cache
		// entry lifetime and as the HttpSession inactive interval.
		timeoutSeconds = config.sessionTimeout * 60;
		if (CacheManager.isClusterMode()) {
			//使用集群模式，用缓存保存会话信息
			CacheManager.addCoreCache(CACHE_NAME, timeoutSeconds);
			cache = CacheManager.get(CACHE_NAME);
			redisMode = (cache instanceof RedisCache);
		}
	}

	public static UserSession get(HttpServletRequest request, HttpServletResponse response){
		UserSession userSession = null;
		if (cache == null) {
			userSession = (UserSession)request.getSession().getAttribute(USER_SESSION_ATTR);
		}else {
			String sessionId = CookieUtil.getCookie(request, SESSION_ID_COOKIE);
			if (StrKit.notBlank(sessionId)) {
				if (redisMode) {
					userSession = RedisSession.get(sessionId,(RedisCache) cache);
				}else {
					userSession = (UserSession) cache.get(sessionId);
				}
				// A cookie naming a session no longer in the cache is removed, so later requests
				// stop looking it up.
				if (userSession == null) {
					CookieUtil.removeCookie(response, SESSION_ID_COOKIE);
				}
			}
		}
		return userSession;
	}

	public static UserSession save(HttpServletRequest request, HttpServletResponse response,UserSession userSession){
		if (cache == null) {
			HttpSession session = renewSession(request);
			session.setMaxInactiveInterval(timeoutSeconds);
			session.setAttribute(USER_SESSION_ATTR,userSession);
		}else {
			String sessionId = SessionIdBuilder.getSessionId(request);

			if (redisMode) {
				// In Redis mode the caller's object is replaced by a RedisSession whose hash
				// receives its attributes; the returned object, not the argument, is the one whose
				// writes reach Redis.
				RedisSession redisSession = new RedisSession(sessionId,(RedisCache) cache);
				redisSession.setAttributes(userSession.getAttributes());
				userSession = redisSession;
			}else {
				userSession.setSessionId(sessionId);
				cache.put(sessionId,userSession);
			}
			CookieUtil.setCookie(response, SESSION_ID_COOKIE, sessionId, -1);
		}
		return userSession;
	}

	/**
	 * 重新申请session对象，保留原有属性
	 */
	private static HttpSession renewSession(HttpServletRequest request) {
		HttpSession session = request.getSession();
		Map<String, Object> map = new HashMap<String,Object>();
		Enumeration<String> em = session.getAttributeNames();
		while (em.hasMoreElements()) {
			String key = em.nextElement();
			Object value = session.getAttribute(key);
			map.put(key, value);
		}
		
		// Invalidating and recreating the session gives the user a new container session at login,
		// while the copied attributes carry over.
		session.invalidate();
		session = request.getSession();
		Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String,Object> entry = iterator.next();
			session.setAttribute(entry.getKey(), entry.getValue());
		}
		return session;
	}

	public static void remove(HttpServletRequest request, HttpServletResponse response,String sessionId){
		if (cache == null) {
			request.getSession().removeAttribute(USER_SESSION_ATTR);
		}else {
			// Cache mode removes the entry by the id passed in, not by the cookie value, then
			// clears the cookie.
			cache.remove(sessionId);
			CookieUtil.removeCookie(response, SESSION_ID_COOKIE);
		}
	}
}
