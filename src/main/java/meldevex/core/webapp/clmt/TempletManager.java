/*
 * Installs the template loader used by Templet and caches parsed templates and library components.
 * init fixes the root and lib directories, sets the loader only when none is set, and loads the
 * configured modules. load checks the cache under a "clmt:" or "lib:" key; on a miss it opens the
 * .clmt or .clmc resource, parses it and stores the result. Develop mode skips the cache for both
 * reads and writes, and refreshTemplet evicts both keys for a name.
 */
package meldevex.core.webapp.clmt;

import meldevex.api.clmt.OperationService;
import meldevex.api.clmt.ParameterInfo;
import meldevex.common.StrKit;
import meldevex.common.model.ModelTrans;
import meldevex.core.api.Component;
import meldevex.core.api.Templet;
import meldevex.core.api.TempletLoader;
import meldevex.core.clmt.ModuleRegistry;
import meldevex.core.comment.CommentXml;
import meldevex.core.component.RefResource;
import meldevex.core.expr.ScriptContext;
import meldevex.core.io.ModelCodec;
import meldevex.core.cache.CacheManager;
import meldevex.core.cache.CacheStrategy;
import meldevex.core.cache.redis.RedisCache;
import meldevex.core.webapp.Meldevex;
import meldevex.core.webapp.MeldevexSettings;
import meldevex.core.webapp.controller.ReturnData;

import java.io.InputStream;

public class TempletManager {
	private static String rootPath = "/WEB-INF/clmt/";
	private static String libPath;	
	private static CacheStrategy cache;
	private static boolean redisCache = false;
	
	public static void init(ClmtConfig config){
		// Each start takes the current default cache. The rest runs only while no loader is set,
		// so repeated starts do not replace the loader or reload modules.
		cache = CacheManager.get();
		redisCache = (cache instanceof RedisCache);
		if (Templet.getLoader() == null){
			if (StrKit.notBlank(config.home)){
				rootPath = config.home;
				// A trailing slash is added so names can be appended directly: home "/data/tpl"
				// gives root "/data/tpl/" and lib "/data/tpl/lib/".
				if (!rootPath.endsWith("/"))
					rootPath = rootPath + "/";
			}
			libPath = rootPath + "lib/";
			
			Templet.setLoader(new TempletLoader() {
				public Object loadTemplet(String name) {
					return load(name,false);
				}

				public Object loadComponent(String name) {
					String[] names = RefResource.splitPath(name);
					Component component = null;
					// A component already registered as a function in the current script context
					// is reused before anything is loaded from the lib directory.
					ScriptContext ctx = ScriptContext.getCurrent();
					if (ctx != null)
						component = ctx.getFunction(names[0]);
					if (component == null){
						component = (Component)load(names[0],true);
						// Only components that have a group are registered back into the context.
						if ((component.getGroup() != null) && (ctx != null))
							ctx.addFunction(names[0], component);
					}
					// The path of the component itself gives its panel, as a data widget needs.
					return names[1] == null && component.asContainer() != null ? component.asContainer() : component.findNodeByPath(names);
				}
			});
			
			ModuleRegistry.getInstance().loadModules(rootPath + "clmt_modules/",config.modules);
		}
	}
	
	static Object load(String path,boolean isLib){
		Object result = null;
		String cacheKey = isLib?("lib:"+path):("clmt:"+path);
		if (!MeldevexSettings.developMode){
			result = cache.get(cacheKey);
			if (result != null){
				// A String entry is the JSON fallback written when a Redis put failed, so it is
				// parsed back into a model.
				if (result instanceof String)
					return ModelCodec.parseJson((String)result,"clmt");
				else if (!redisCache)
					return ModelTrans.copyModel(result);
				else
					return result;
			}
		}
		
		if (!isLib)
			result = parse(openTemplet(path),Templet.class);
		else
			result = parse(openComponent(path),Component.class);

		if (!MeldevexSettings.developMode && (result != null)){
			if (redisCache){
				try {
					// If the model cannot be stored directly, its JSON form is stored instead,
					// which the read path recognises as a String.
					cache.put(cacheKey,result);
				}catch(Exception e){
					cache.put(cacheKey,ModelCodec.toJson2(result));
				}
			}else
				cache.put(cacheKey,ModelTrans.copyModel(result));
		}
		return result;
	}
	
	private static Object parse(InputStream in,Class<?> type){
		// The doc flag chooses CommentXml over the plain XML codec for every template and
		// component parse.
		if (Meldevex.getConfig().clmt.doc)
			return CommentXml.parse(in,type);
		else
			return ModelCodec.parseXmlAs(in,type,"clmt");
	}
	
	private static InputStream openTemplet(String name){
		InputStream in;
		if (!isInsideRoot(name))
			throw new RuntimeException("找不到模板["+name+"]");
		in = Meldevex.loadResource(rootPath+name+".clmt");
		if (in == null)
			throw new RuntimeException("找不到模板["+name+"]");
		
		return in;
	}

	private static InputStream openComponent(String name){
		InputStream in;
		if (!isInsideRoot(name))
			throw new RuntimeException("找不到组件["+name+"]");
		in = Meldevex.loadResource(libPath+name+".clmc");
		if (in == null)
			throw new RuntimeException("找不到组件["+name+"]");
		
		return in;
	}
	
	/**
	 * 判断资源名称是否位于模板目录之内（不含上级目录引用）
	 */
	private static boolean isInsideRoot(String name){
		if (name == null)
			return false;
		// Splits on both slash kinds and rejects any ".." segment, even with spaces around it; for
		// example "a/../b" fails while "a/..b" passes.
		for (String segment : name.split("[/\\\\]")) {
			if (segment.trim().equals(".."))
				return false;
		}
		return true;
	}
	
	public static void refreshTemplet(String name){
		if (cache != null){
			// Both prefixes are removed because the same name may have been loaded as a template
			// or as a component.
			cache.remove("clmt:"+name);
			cache.remove("lib:"+name);
		}
	}
	
	public static class RefreshClmt implements OperationService {
		public static final String NAME = "Clmt.refreshClmt";
		
		public ReturnData call(Object... args) {
			// With no arguments nothing is refreshed and null is returned.
			if (args.length > 0){
				String path = StrKit.toStr(args[0],false);
				refreshTemplet(path);
				return new ReturnData(ReturnData.SUCCESS,"refresh clmt ["+path+"] finished");
			}
			return null;
		}

		public ParameterInfo[] getParameterInfo() {
			return new ParameterInfo[]{new ParameterInfo("path", "要重新加载的clmt模板路径")};
		}
	}
}
