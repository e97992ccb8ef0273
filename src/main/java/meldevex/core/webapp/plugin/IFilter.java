/*
 * One plugin's own filter step. Returning false rejects the request.
 */
package meldevex.core.webapp.plugin;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IFilter {
	public boolean doFilter(String url, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException;
}
