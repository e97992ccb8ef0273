/*
 * Root of the XML configuration that Meldevex.loadConfig parses with ModelCodec, each field bound
 * by its @Prop name. log, auth and clmt start as default objects, while reqResp and cache stay
 * null unless they are present. The data source and module lists start empty, so callers can
 * iterate them without a null check.
 */
package meldevex.core.webapp;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.cache.CacheConfig;
import meldevex.core.db.DbConfig;
import meldevex.core.log.LogConfig;
import meldevex.core.webapp.auth.AuthConfig;
import meldevex.core.webapp.clmt.ClmtConfig;
import meldevex.core.webapp.plugin.PluginConfig;
import meldevex.core.webapp.reqresp.ReqRespConfig;

import java.util.ArrayList;
import java.util.List;

@Model(type="meldevex_config")
public class MeldevexConfig {
	
	@Prop(name="settings")
	private MeldevexSettings settings;
	@Prop(name="log")
	public LogConfig log = new LogConfig();
	@Prop(name="auth")
	public AuthConfig auth = new AuthConfig();
	@Prop(name="request_response")
	public ReqRespConfig reqResp;
	@Prop(name="clmt")
	public ClmtConfig clmt = new ClmtConfig();
	@Prop(name="cache")
	public CacheConfig cache;
	@Prop(name="data_srouces")
	private List<DbConfig> dsList = new ArrayList<>();
	@Prop(name="modules")
	private List<PluginConfig> moduleList = new ArrayList<>();
	
	public List<DbConfig> getDsList() {
		return dsList;
	}
	public List<PluginConfig> getModuleList() {
		return moduleList;
	}

}
