/*
 * Optional single sign-on hook: getUser returns a user map, with the name under KEY_USER_NAME, or
 * null, and buildUserSession applies that map to the session AuthManager builds.
 */
package meldevex.core.webapp.auth;

import java.util.Map;

import javax.servlet.ServletRequest;

public interface ISSOService {
	
	public static final String KEY_USER_NAME = "user_name";
	
	public Map<String, Object> getUser(ServletRequest request);
	public void buildUserSession(UserSession userSession, Map<String, Object> ssoUserMap);

}
