/*
 * Implements the auth strategy by refusing everything: no username and password pair is accepted,
 * no right is granted, and loading user info leaves the session unchanged.
 */
package meldevex.platform;

import meldevex.core.webapp.auth.IAuthStrategy;
import meldevex.core.webapp.auth.UserSession;

import javax.servlet.http.HttpServletRequest;

public class MeldevexAuthStrategy implements IAuthStrategy {

	@Override
	public boolean checkUserPassword(String username, String password) {
		return false;
	}

	@Override
	public boolean hasRight(String right, UserSession session, HttpServletRequest request) {
		return false;
	}

	@Override
	public void loadUserInfo(UserSession session) {

	}
}
