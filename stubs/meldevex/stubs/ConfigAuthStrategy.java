package meldevex.stubs;

import meldevex.core.webapp.Meldevex;
import meldevex.core.webapp.auth.AuthConfig;
import meldevex.core.webapp.auth.IAuthStrategy;
import meldevex.core.webapp.auth.UserSession;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for a sign-in service (not the product's own): a plain IAuthStrategy whose users and
 * rights are read from the props of the config's auth element, so that login can be run.
 * props.users: "name:password, ..."; props.rights: "name:url, ...", where a url ending in "/"
 * grants every url below it and any other url grants just itself.
 */
public class ConfigAuthStrategy implements IAuthStrategy {

	public static final String PROP_USERS = "users";
	public static final String PROP_RIGHTS = "rights";

	@Override
	public boolean checkUserPassword(String userName, String password) {
		return userName != null && password != null && entries(PROP_USERS).contains("," + userName + ":" + password + ",");
	}

	@Override
	public void loadUserInfo(UserSession userSession) {
	}

	@Override
	public boolean hasRight(String url, UserSession userSession, HttpServletRequest request) {
		String prefix = userSession.getUserName() + ":";
		for (String entry : entries(PROP_RIGHTS).split(",")) {
			if (entry.startsWith(prefix)) {
				String right = entry.substring(prefix.length());
				if (right.equals(url) || (right.endsWith("/") && url.startsWith(right))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The prop's entries, trimmed, each with a comma on both sides.
	 */
	private String entries(String prop) {
		AuthConfig config = Meldevex.getConfig().auth;
		Object value = config.getProp(prop);
		return ("," + (value == null ? "" : value.toString()) + ",").replaceAll("\\s*,\\s*", ",");
	}

}
