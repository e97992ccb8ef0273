/*
 * Base class for authentication plugins. setConfig reads the comma-separated free_resource
 * property into exact and prefix path sets. start has the subclass add its controllers and then
 * runs the onStart hook. Subclasses call isFreeResource to decide whether a request path may skip
 * login, and may override the empty onLogin and onLogout hooks.
 */
package meldevex.core.webapp.auth;

import meldevex.common.StrKit;
import meldevex.core.webapp.plugin.Plugin;
import meldevex.core.webapp.plugin.PluginConfig;

import java.util.ArrayList;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 鉴权模块插件
 */
public abstract class Module extends Plugin {
	//免登录资源权限配置项名称
	public static final String PROP_FREE_RESOURCE = "free_resource";
	/** 精确匹配免登录资源 */
	private HashSet<String> exactFreeResources = new HashSet<String>();
	/** 前缀匹配免登录资源 */
	private ArrayList<String> prefixFreeResources = new ArrayList<String>();

	/**
	 * 添加控制器
	 * 该方法由内部调用
	 */
	public abstract void addControllers();
	
	public final void start() {
		addControllers();
		onStart();
	}
	
	public final void setConfig(PluginConfig config){
		super.setConfig(config);
		loadFreeResources();
	}

	/**
	 * 加载免登录资源配置
	 */
	private void loadFreeResources(){
		// For example "/login, /static/, api" gives the exact path "/login" and the prefix
		// "/static/"; "api" is dropped because only trimmed entries starting with "/" are kept.
		String freeResources = (String)config.getProp(PROP_FREE_RESOURCE);
		if (!StrKit.notBlank(freeResources))
			return;
		String [] resources = freeResources.split(",");
		for (String resource : resources) {
			resource = resource.trim();
			if (resource.startsWith("/")) {
				if (resource.endsWith("/"))
					prefixFreeResources.add(resource);
				else
					exactFreeResources.add(resource);
			}
		}
	}
	
	/**
	 * 判断该资源访问时是否需要登录
	 */
	protected boolean isFreeResource(String pathInfo){
		// The exact set is checked first by hash lookup; otherwise the path is free if it starts
		// with any configured prefix.
		if (exactFreeResources.contains(pathInfo))
			return true;
		for (String resource : prefixFreeResources) {
			if (pathInfo.startsWith(resource))
				return true;
		}
		return false;
	}

	/**
	 * 启动插件附加操作
	 */
	protected void onStart(){
	}

	/**
	 * 登录后处理
	 */
	public void onLogin(UserSession userSession, HttpServletRequest request, HttpServletResponse response){
	}

	/**
	 * 登出处理
	 */
	public void onLogout(UserSession userSession, HttpServletRequest request, HttpServletResponse response){
	}
}
