/*
 * Pluggable policy that AuthManager loads by class name: it checks a password, fills a new
 * UserSession with user data, and decides whether a session may open a URL.
 */
package meldevex.core.webapp.auth;

import javax.servlet.http.HttpServletRequest;

public interface IAuthStrategy {
	
	public boolean checkUserPassword(String userName, String password);
	public void loadUserInfo(UserSession userSession);
	public boolean hasRight(String url, UserSession userSession, HttpServletRequest request);

}
