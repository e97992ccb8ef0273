/*
 * Request parameter names read by the form and debug logins, and the text written back when a user
 * lacks the right to a URL.
 */
package meldevex.core.webapp.auth;

public class AuthConst {
	
	public static final String PARAM_USER = "user";
	public static final String PARAM_PASSWORD = "passowrd";
	public static final String PARAM_VALIDATE_CODE = "validatecode";
	public static final String PARAM_DEBUG_USER = "debug_user";
	
	public static final String ACCESS_ERROR = "Access Error";

}
