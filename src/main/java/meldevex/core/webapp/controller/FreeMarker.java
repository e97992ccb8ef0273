package meldevex.core.webapp.controller;

import meldevex.core.webapp.MeldevexSettings;

import java.io.Writer;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;

import freemarker.template.Configuration;

/**
 * FreeMarker views, loaded from the web app root (e.g. /meldevex/login.html).
 */
public class FreeMarker {

	private static Configuration config;

	/**
	 * @param updateDelay seconds between checks of a template file for changes
	 */
	public static void init(ServletContext servletContext, Locale locale, int updateDelay) {
		Configuration conf = new Configuration(Configuration.VERSION_2_3_32);
		conf.setServletContextForTemplateLoading(servletContext, "/");
		conf.setLocale(locale);
		conf.setDefaultEncoding(MeldevexSettings.encoding);
		conf.setTemplateUpdateDelayMilliseconds(updateDelay * 1000L);
		config = conf;
	}

	public static void process(String view, Map<String, Object> root, Writer writer) throws Exception {
		config.getTemplate(view).process(root, writer);
	}

}
