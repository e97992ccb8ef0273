/*
 * Starts the clmt plugin while the Spring context is being built, and can also register the
 * default REST controller. Spring binds the meldevex.configFile property into configFile and then
 * calls clmtStartUp. That method collects every DataSource bean and passes them, together with the
 * normalized config location, to ClmtPlugin.start. Running after DataSourceAutoConfiguration means
 * those DataSource beans already exist when the lookup runs.
 */
package meldevex.api.clmt.springboot;

import meldevex.api.clmt.ClmtPlugin;
import meldevex.common.StrKit;
import meldevex.core.db.MeldevexDsInjector;

import java.util.Map;

import javax.sql.DataSource;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@ConfigurationProperties(prefix="meldevex")
@Configuration
@AutoConfigureAfter(DataSourceAutoConfiguration.class)
public class ClmtAutoConfig {
	
	private String configFile;
	private static String classpathPrefix = "classpath:";

	public String getConfigFile() {
		return configFile;
	}

	public void setConfigFile(String configFile) {
		this.configFile = configFile;
	}
	
	/**
	 * The String bean is only a marker: creating it is what starts the plugin. Its value is
	 * "meldevex.clmt" when the plugin was started, or an empty string when no config file is set.
	 */
	@Bean
	public String clmtStartUp(ApplicationContext applicationContext){
		if(StrKit.notBlank(configFile)){
			Map<String, DataSource> dsMap = null;
			// If the lookup fails, dsMap stays null and the plugin starts without a data-source
			// injector.
			try {
				dsMap = applicationContext.getBeansOfType(DataSource.class);
			} catch (Exception e) {
			}
			//启动clmt
			startPlugin(configFile, dsMap);
			
			return "meldevex.clmt";
		}
		return "";
	}
	
	private void startPlugin(String configFile, Map<String, DataSource> dsMap){
		String config = configFile.trim();
		// "classpath:app.xml" becomes "app.xml", while any other value, such as "conf/app.xml",
		// becomes "@:conf/app.xml".
		if(config.startsWith(classpathPrefix)){
			config = config.substring(classpathPrefix.length()).trim();
		}else{
			config = "@:" + config;
		}
		MeldevexDsInjector dsInjector = null;
		// An empty map is treated like a missing one, so ClmtPlugin.start receives null.
		if(dsMap != null && dsMap.size() > 0)
			dsInjector = new MeldevexDsInjector(dsMap);
		ClmtPlugin.start(config, dsInjector);
	}
	
	//默认控制器
	@Bean
	@ConditionalOnProperty(prefix="meldevex", name="controller", havingValue="true")
	public ClmtController clmtDefaultController() {
		return new ClmtController();
	}
	

}
