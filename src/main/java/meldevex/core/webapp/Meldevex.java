/*
 * Boots and tears down the framework as static state shared by the whole web application. start
 * runs in a fixed order: it keeps the servlet context, reads the config path from the init
 * parameters, parses the XML config, and sets up logging, data sources, response defaults, caches
 * and templates. It then builds the plugin list and starts each plugin. A started flag makes a
 * repeated start or stop return at once. Plugins that implement IFilter are linked into one chain
 * whose head getFilter returns. loadResource and getURL resolve paths through the file system, the
 * class loader or the servlet context.
 */
package meldevex.core.webapp;

import meldevex.common.ClassKit;
import meldevex.common.StrKit;
import meldevex.common.SysOut;
import meldevex.core.io.ModelCodec;
import meldevex.core.cache.CacheConfig;
import meldevex.core.cache.CacheManager;
import meldevex.core.db.MeldevexDsInjector;
import meldevex.core.db.Db;
import meldevex.core.db.DbConfig;
import meldevex.core.log.MeldevexLog;
import meldevex.core.log.LogConfig;
import meldevex.core.webapp.auth.AuthPlugin;
import meldevex.core.webapp.clmt.TempletPlugin;
import meldevex.core.webapp.controller.ControllerManager;
import meldevex.core.webapp.controller.FreeMarker;
import meldevex.core.webapp.controller.Response;
import meldevex.core.webapp.controller.ViewType;
import meldevex.core.webapp.plugin.IFilter;
import meldevex.core.webapp.plugin.Plugin;
import meldevex.core.webapp.plugin.PluginConfig;
import meldevex.core.webapp.reqresp.ReqRespPlugin;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

public class Meldevex {
	
	/**
	 * Name of the init parameter that overrides configPath; a blank value leaves the default path
	 * in place.
	 */
	public static final String INIT_PARAM_CONFIG_FILE = "configFile";
	/**
	 * Set only after every plugin has been started, and cleared by stop, so each start and stop
	 * takes effect once per cycle.
	 */
	private static boolean started = false;

	private static ServletContext servletContext;

	private static String configPath = "/WEB-INF/meldevex/meldevex.xml";
	private static MeldevexConfig config;

	/**
	 * Loaded plugins in load order: auth, request/response and clmt first, then the configured
	 * modules. Plugins are started and stopped in this order.
	 */
	private static List<Plugin> plugins = new ArrayList<Plugin>();
	/**
	 * Head of the filter chain, which is the first IFilter plugin added; later IFilter plugins are
	 * passed to its appendFilter.
	 */
	private static Plugin filter;
	/**
	 * When true, loadResource and getURL look paths up through this class's class loader instead
	 * of the servlet context.
	 */
	private static boolean classLoaderMode;
	private static ClassLoader classLoader;

	public static void start(ServletContext servletContext, Map<String, String> params) {
		start(servletContext, params, false, null);
	}

	/**
	 * The config must be parsed before initServices reads config.log. Every plugin must be added
	 * before any plugin starts, because AuthPlugin.start collects Module plugins from getPlugins.
	 * A failure while loading the config, the services or a plugin class throws and leaves started
	 * false; a failure inside one plugin's start is only logged.
	 */
	public static void start(ServletContext servletContext, Map<String, String> params, boolean classLoaderMode, MeldevexDsInjector dsInjector) {
		if (started) {
			return;
		}
		Meldevex.classLoaderMode = classLoaderMode;
		setServletContext(servletContext);
		loadInitParams(params);
		loadConfig();
		initServices(dsInjector);
		loadPlugins();
		for (Plugin plugin : plugins) {
			startPlugin(plugin);
		}
		started = true;
		MeldevexLog.sys().info("Meldevex started.");
	}

	public static void setServletContext(ServletContext servletContext) {
		Meldevex.servletContext = servletContext;
	}

	public static ServletContext getServletContext() {
		return servletContext;
	}

	/**
	 * A non-blank value replaces the default path after trimming, e.g. " /WEB-INF/app.xml "
	 * becomes "/WEB-INF/app.xml".
	 */
	private static void loadInitParams(Map<String, String> params) {
		String configFile = params.get(INIT_PARAM_CONFIG_FILE);
		if (StrKit.notBlank(configFile)) {
			configPath = configFile.trim();
		}
	}

	/**
	 * If the resource is not found, the parser receives a null stream. On any failure the default
	 * log is set up first, because logging is not configured yet, and then startup aborts.
	 */
	private static void loadConfig() {
		try {
			InputStream is = loadResource(configPath);
			config = ModelCodec.parseXmlAs(is, MeldevexConfig.class, null);
		} catch (Exception e) {
			initDefaultLog();
			MeldevexLog.sys().fatal("Load config error [" + configPath + "] : " + e.getMessage(), e);
			throw new RuntimeException();
		}
	}

	public static MeldevexConfig getConfig() {
		return config;
	}

	/**
	 * A log file path starting with "/" is mapped under the web root by getPath, and console
	 * output follows develop mode when the config leaves it unset. A log setup error falls back to
	 * the default log and startup continues; an error in any later step aborts startup.
	 */
	private static void initServices(MeldevexDsInjector dsInjector) {
		SysOut.on = MeldevexSettings.developMode;
		try {
			LogConfig logConf = config.log;
			if (logConf != null) {
				logConf.setFile(getPath(logConf.getFile()));
				if (logConf.getConsole() == null) {
					logConf.setConsole(MeldevexSettings.developMode);
				}
			}
			MeldevexLog.init(logConf);
		} catch (Exception e) {
			initDefaultLog();
			MeldevexLog.sys().error("Log init error : " + e.getMessage() + ", use default log.", e);
		}
		try  {
			Db.loadConfig(dsInjector, config.getDsList().toArray(new DbConfig[0]));
			// The setting strings are upper-cased to match enum constants, so "free_marker"
			// becomes FREE_MARKER; an unknown name makes valueOf throw and aborts startup.
			ControllerManager.defaultResponse = Response.valueOf(MeldevexSettings.defaultResponseType.toUpperCase());
			ControllerManager.defaultViewType = ViewType.valueOf(MeldevexSettings.defaultViewType.toUpperCase());
			CacheManager.init(config.cache);
			// Each cache group entry is registered after CacheManager.init; a null cache config or
			// group list skips this loop.
			if (config.cache!=null && config.cache.getGroup()!=null) for (CacheConfig cacheConf : config.cache.getGroup()) {
				CacheManager.addCache(cacheConf);
			}
			CacheManager.setClusterMode();
			// Templates are set up only inside a web container; without a servlet context
			// FreeMarker is not initialized.
			if (servletContext != null) {
				FreeMarker.init(servletContext, Locale.getDefault(), 3600);
			}
		} catch (Exception e) {
			MeldevexLog.sys().error("Init error : " + e.getMessage(), e);
			throw new RuntimeException();
		}
	}

	/**
	 * Fallback log for failed config or log setup: warn level, console on, and a file under the
	 * web root.
	 */
	private static void initDefaultLog() {
		LogConfig logConf = new LogConfig();
		logConf.setLevel(MeldevexLog.LEVEL_WARN);
		logConf.setConsole(true);
		logConf.setFile(getPath("/logs/meldevex.log"));
		MeldevexLog.init(logConf);
	}

	/**
	 * Maps a path starting with "/" to its real path inside the deployed web app, e.g.
	 * "/logs/meldevex.log". Other paths are returned as given, and so is every path when there is
	 * no servlet context; trimming happens only when a context exists.
	 */
	public static String getPath(String path) {
		if (servletContext != null && path != null) {
			path = path.trim();
			if (path.startsWith("/")) {
				path = servletContext.getRealPath(path);
			}
		}
		return path;
	}

	/**
	 * auth and clmt are read without a null check and rely on their field defaults in
	 * MeldevexConfig. A module loads only when it is enabled and has a non-blank class name. Its
	 * class needs a public no-argument constructor and must be a Plugin; otherwise startup aborts.
	 */
	private static void loadPlugins() {
		if (config.auth.enabled) {
			addPlugin(new AuthPlugin(config.auth));
		}
		if (config.reqResp!=null && config.reqResp.enabled) {
			addPlugin(new ReqRespPlugin(config.reqResp));
		}
		if (config.clmt.enabled) {
			addPlugin(new TempletPlugin(config.clmt));
		}
		for (PluginConfig confModule : config.getModuleList()) {
			if (confModule.enabled && StrKit.notBlank(confModule.cls)) {
				try {
					Plugin module = (Plugin) ClassKit.get().loadClass(confModule.cls).newInstance();
					module.setConfig(confModule);
					addPlugin(module);
				} catch (Exception e) {
					MeldevexLog.sys().error("Plugin [" + confModule.cls + "] load error : " + e.getMessage(), e);
					throw new RuntimeException();
				}
			}
		}
	}

	/**
	 * Every plugin joins the list. An IFilter plugin also joins the filter chain, and the first
	 * one added becomes its head.
	 */
	private static void addPlugin(Plugin plugin) {
		plugins.add(plugin);
		if (plugin instanceof IFilter) {
			if (Meldevex.filter == null) {
				Meldevex.filter = plugin;
			} else {
				Meldevex.filter.appendFilter(plugin);
			}
		}
	}

	/**
	 * Start errors are logged and swallowed, so one failing plugin does not stop the others or
	 * abort startup.
	 */
	private static void startPlugin(Plugin plugin) {
		try {
			plugin.start();
		} catch (Exception e) {
			MeldevexLog.sys().error("Plugin [" + plugin.getClass().getName() + "] start error : " + e.getMessage(), e);
		}
	}

	public static List<Plugin> getPlugins() {
		return plugins;
	}

	public static Plugin getFilter() {
		return filter;
	}

	/**
	 * Clears the servlet context, stops the plugins in load order, empties the list and drops the
	 * filter head, so the next start rebuilds them. The parsed config and the service state are
	 * left as they are.
	 */
	public static void stop() {
		if (!started) {
			return;
		}
		setServletContext(null);
		for (Plugin plugin : plugins) {
			stopPlugin(plugin);
		}
		plugins.clear();
		filter = null;
		started = false;
	}

	private static void stopPlugin(Plugin plugin) {
		try {
			plugin.stop();
		} catch (Exception e) {
			MeldevexLog.sys().error("Plugin [" + plugin.getClass().getName() + "] stop error : " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null when nothing is found, and the caller owns the returned stream. An "@:" path is
	 * read from the file system with the prefix removed, e.g. "@:/etc/app.xml" opens /etc/app.xml.
	 * Other paths go through the class loader in class-loader mode, otherwise through the servlet
	 * context, and fall back to the file system when that finds nothing. Open failures are
	 * swallowed.
	 */
	public static InputStream loadResource(String path) {
		InputStream inputStream = null;
		if (isLocalPath(path)) {
			path = path.substring(2);
			try {
				inputStream = new BufferedInputStream(new FileInputStream(path));
			} catch (Exception e) {
			}
		} else {
			if (classLoaderMode) {
				inputStream = Meldevex.class.getClassLoader().getResourceAsStream(path);
			} else {
				if (servletContext != null) {
					inputStream = servletContext.getResourceAsStream(path);
				}
			}
			if (inputStream == null) {
				try {
					inputStream = new BufferedInputStream(new FileInputStream(path));
				} catch (Exception e) {
				}
			}
		}
		return inputStream;
	}

	/**
	 * Resolves a path the same way as loadResource but returns a URL. The file-system fallback
	 * builds a file URL without checking that the file exists.
	 */
	public static URL getURL(String path) {
		URL url = null;
		if (isLocalPath(path)) {
			path = path.substring(2);
			try {
				url = new File(path).toURI().toURL();
			} catch (Exception e) {
			}
		} else {
			if (classLoaderMode) {
				url = Meldevex.class.getClassLoader().getResource(path);
			} else {
				if (servletContext != null) {
					try {
						url = servletContext.getResource(path);
					} catch (MalformedURLException e) {
					}
				}
			}
			if (url == null) {
				try {
					url = new File(path).toURI().toURL();
				} catch (MalformedURLException e) {
				}
			}
		}
		return url;
	}

	// paths prefixed with "@:" refer directly to the file system
	private static boolean isLocalPath(String path) {
		return path.startsWith("@:");
	}

}
