package meldevex.core.webapp.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Interceptor {
	/**
	 * @return false when the request is answered here and the action must not run
	 */
	public boolean intercept(HttpServletRequest request, HttpServletResponse response);
}
