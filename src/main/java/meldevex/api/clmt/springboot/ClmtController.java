/*
 * Exposes three URL families, each taking everything after a fixed prefix as a clmt template path.
 * The first runs the template, the second renders its documentation page, and the third reloads
 * it. Each handler calls extractPath with the length of its own prefix, answers a blank remainder
 * with a message, and otherwise delegates to ClmtPlugin.
 */
package meldevex.api.clmt.springboot;

import meldevex.api.clmt.ClmtPlugin;
import meldevex.common.StrKit;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
  * <p><b>名称：</b></p><p>ClmtController</p>
  * <p><b>用途：</b></p><p>clmt【委托运行】控制器</p>
  */
@RestController
@CrossOrigin
public class ClmtController {
	
	@RequestMapping("/clmt/**")
	public String clmtJson(HttpServletRequest request){
		//获取路径
		int prefixLength = 6;  //clmt
		// 6 is the length of "/clmt/", so "/clmt/user/list" yields "user/list".
		String path = extractPath(request, prefixLength);
		if(StrKit.isBlank(path)){
			return "{err:'请指定clmt模板路径'}";
		}
		//执行clmt
		return ClmtPlugin.executeClmt(path, request);
	}
	
	@RequestMapping(value="/clmt_doc/**", produces="text/html;charset=utf-8")
	public String clmtDoc(HttpServletRequest request){
		// 获取路径
		int prefixLength = 10;  // clmt_doc
		// 10 is the length of "/clmt_doc/".
		String path = extractPath(request, prefixLength);
		if (StrKit.isBlank(path)) {
			return "请指定clmt模板路径";
		}
		// 获取项目根路径
		String reqUrl = request.getRequestURL().toString();
		// Keeps the request URL up to the "/clmt_doc/" segment, that is the scheme, host, port and
		// context path, which viewDoc receives as the project root.
		String prjPath = reqUrl.substring(0, reqUrl.indexOf("/clmt_doc/"));

		// 执行查看文档
		return ClmtPlugin.viewDoc(path, prjPath, "clmt");
	}
	
	@RequestMapping("/clmt_reload/**")
	public String clmtReload(HttpServletRequest request){
		//获取clmt路径
		int prefixLength = 13;  //clmt_reload
		// 13 is the length of "/clmt_reload/".
		String path = extractPath(request, prefixLength);
		if(StrKit.isBlank(path)){
			return "请指定clmt模板路径";
		}
		//重新加载clmt
		ClmtPlugin.refreshClmt(path);
		
		return "{message:'clmt模板[" + path + "]重新加载'}";
	}
	
	private String extractPath(HttpServletRequest request, int prefixLength){
		//尝试获取控制器路径
		String servletPath = request.getServletPath();
		//失败则解析网址计算获得
		if(StrKit.isBlank(servletPath)){
			servletPath = request.getRequestURI();
			String ctx = request.getContextPath();
			int ctxLen = 0;
			// A null or "/" context path counts as the root, so nothing is stripped.
			if(ctx != null && !"/".equals(ctx)){
				ctxLen = ctx.length();
			}
			if(ctxLen != 0){
				servletPath = servletPath.substring(ctxLen);
			}
		}
		//切割路径字符
		String path = servletPath.substring(prefixLength);
		
		return path;
	}

}
