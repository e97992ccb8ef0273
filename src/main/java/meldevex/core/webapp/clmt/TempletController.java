/*
 * HTTP endpoints for clmt templates. The first loads a template named by the action path and
 * returns its rendered result as JSON. The second renders HTML API documentation for a template
 * when doc export is enabled. The third drops a template's cached entries so the next request
 * parses it again. Loading and caching go through the loader that TempletManager installs.
 */
package meldevex.core.webapp.clmt;

import meldevex.common.JsonKit;
import meldevex.common.StrKit;
import meldevex.core.api.ApiDoc;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.Meldevex;
import meldevex.core.webapp.MeldevexSettings;
import meldevex.core.webapp.controller.Controller;
import meldevex.core.webapp.controller.CorsInterceptor;
import meldevex.core.webapp.controller.Intercept;
import meldevex.core.webapp.controller.Response;
import meldevex.core.webapp.controller.ReturnData;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TempletController {
	public final static String ACTION = "/clmt";
	public final static String DOC_ACTION = "/clmt_doc";
	public final static String RELOAD_ACTION = "/clmt_reload";
	
	@Controller(action=ACTION,response=Response.JSON,prefixMode=true)
	@Intercept(before=CorsInterceptor.class)
	public Object handle(HttpServletRequest request,HttpServletResponse response,String action){
		Object result = Templet.getLoader().loadTemplet(action);
		if (result instanceof Templet){
			if (MeldevexSettings.developMode)
				MeldevexLog.sys().info("clmt模板["+action+"]开始执行...");
			result = (new TemplateRenderer()).render((Templet)result,request,null);
			if (MeldevexSettings.developMode)
				MeldevexLog.sys().info("clmt模板["+action+"]执行结束");
			return JsonKit.valToJson(result);
		}
		// Anything the loader returns that is not a Templet produces no body.
		return null;
	}

	@Controller(action=DOC_ACTION,response=Response.HTML,prefixMode=true)
	public Object exportDoc(HttpServletRequest request,HttpServletResponse response,String action){
		if (!Meldevex.getConfig().clmt.doc)
			return null;
		
		Object result = Templet.getLoader().loadTemplet(action);
		if (result instanceof Templet){
			// The documented API URL is the request URL with the doc action swapped for the run
			// action, so ".../clmt_doc/orders/list" becomes ".../clmt/orders/list".
			String apiUrl = request.getRequestURL().toString().replaceFirst(DOC_ACTION,ACTION);
			return (new ApiDoc(apiUrl,(Templet)result)).toHtml();
		}
		return null;
	}

	/**
	 * 重新加载
	 */
	@Controller(action=RELOAD_ACTION,response=Response.JSON,prefixMode=true)
	@Intercept(before=CorsInterceptor.class)
	public Object reload(HttpServletRequest request,HttpServletResponse response,String action){
		if (StrKit.notBlank(action))
			TempletManager.refreshTemplet(action);
		// Success is reported even when the action is blank and nothing was cleared.
		return new ReturnData(ReturnData.SUCCESS,"clmt ["+action+"] reload");
	}
}
