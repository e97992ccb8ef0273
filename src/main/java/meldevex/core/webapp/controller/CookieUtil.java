/*
 * Reads, sets and deletes cookies; every cookie is set at path "/".
 */
package meldevex.core.webapp.controller;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CookieUtil {

	public static String getCookie(HttpServletRequest request, String name) {
		// getCookies may give null when the request has no cookies; that case and an unknown name
		// both give null, and the first match wins.
		Cookie[] cookies = request.getCookies();
		if (cookies != null) {
			for (Cookie cookie : cookies) {
				if (name.equals(cookie.getName())) {
					return cookie.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * The cookie holds for every url of the host; maxAge -1 keeps it until the browser closes.
	 */
	public static void setCookie(HttpServletResponse response, String name, String value, int maxAge) {
		Cookie cookie = new Cookie(name, value);
		cookie.setPath("/");
		cookie.setMaxAge(maxAge);
		response.addCookie(cookie);
	}

	public static void removeCookie(HttpServletResponse response, String name) {
		// Max age 0 asks the browser to delete the cookie; the same path "/" targets the cookie
		// that setCookie made.
		setCookie(response, name, "", 0);
	}

}
