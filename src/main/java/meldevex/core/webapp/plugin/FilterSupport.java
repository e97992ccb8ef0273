/*
 * Contract for one link in a linked chain of plugin filters: run a filter, reach the next link and
 * append to the chain.
 */
package meldevex.core.webapp.plugin;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FilterSupport {
	public boolean filter(String url, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException;

	public Plugin nextFilter();

	public void appendFilter(Plugin filter);
}
