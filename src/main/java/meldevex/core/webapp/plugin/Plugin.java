/*
 * Abstract base for plugins that form a singly linked filter chain and carry a PluginConfig. A
 * request passes down the chain only while each link's doFilter returns true. A subclass must also
 * implement IFilter, because filter casts this to IFilter and would otherwise throw
 * ClassCastException. Controllers a plugin adds are registered under its configured id.
 */
package meldevex.core.webapp.plugin;

import meldevex.core.webapp.controller.ControllerManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class Plugin implements FilterSupport {
	private Plugin next;
	protected PluginConfig config;

	@Override
	public final Plugin nextFilter() {
		return this.next;
	}

	@Override
	public final void appendFilter(Plugin filter) {
		// Appending walks recursively to the tail, so the filters run in the order they were
		// appended.
		if (this.next == null) {
			this.next = filter;
		} else {
			this.next.appendFilter(filter);
		}
	}

	@Override
	public final boolean filter(String url, HttpServletRequest request,
			HttpServletResponse response, FilterChain chain) throws IOException {
		// A false result stops the chain at once, and later filters never run.
		if (!((IFilter) this).doFilter(url, request, response, chain)) {
			return false;
		}

		if (this.next != null) {
			return this.next.filter(url, request, response, chain);
		}

		return true;
	}

	public PluginConfig getConfig() {
		return this.config;
	}

	public String getId() {
		// Without a config, the id is null, and addController registers under a null id.
		return (this.config != null ? this.config.id : null);
	}

	public void setConfig(PluginConfig config) {
		this.config = config;
	}

	public abstract void start();

	public abstract void stop();

	protected void addController(Class<?> cls) {
		ControllerManager.registController(cls, getId());
	}
}
