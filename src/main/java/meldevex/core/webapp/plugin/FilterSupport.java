package meldevex.core.webapp.plugin;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface FilterSupport {
	public boolean filter(String url, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain);

	public Plugin nextFilter();

	public void appendFilter(Plugin filter);
}
