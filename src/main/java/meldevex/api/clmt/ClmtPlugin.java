package meldevex.api.clmt;

import meldevex.common.JsonKit;
import meldevex.common.ListKit;
import meldevex.common.MapKit;
import meldevex.core.api.ApiDoc;
import meldevex.core.api.Group;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.calc.CalcCache;
import meldevex.core.component.BaseComponent;
import meldevex.core.query.DataRow;
import meldevex.core.query.DataSet;
import meldevex.core.grid.LogicGrid;
import meldevex.core.cache.CacheManager;
import meldevex.core.db.MeldevexDsInjector;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.Meldevex;
import meldevex.core.webapp.MeldevexSettings;
import meldevex.core.webapp.clmt.TempletManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * 参数模板统一逻辑插件。其他模块可根据需求选择使用。
 * <p>
 * 统一逻辑插件启动参数中的configFile为其配置文件地址。
 * </p>
 * <p>
 * 以编程方式执行一个参数模板有两种方式。一是先通过{@link #getClmtStructure(String)}获取动态数据结构信息和参数名称列表，
 * 获取到后利用其中的参数名称构建动态的数据字典(Map, key为参数名称，value为参数值)，调用动态数据结构信息的getPath方法作为参数模板路径，
 * 然后通过{@link #executeClmt(String, Map)}方法执行一个参数模板。二是通过{@link #executeClmt(String, HttpServletRequest)}
 * 以HttpServletRequest对象作为数据字典执行参数模板。
 * </p>
 * 
 */
public class ClmtPlugin {
	/**
	 * Shared by every start overload: once set, later start calls return without calling
	 * Meldevex.start, whatever configFile they pass.
	 */
	private static boolean started;

	/**
	 * 设置数据缓存
	 * 
	 * @param name
	 *            数据缓存名称，参见{@link meldevex.core.cache.CacheManager#get(String)}
	 */
	public static void setDataCache(String name) {
		CalcCache.setCache(CacheManager.get(name));
	}

	/**
	 * 启动统一逻辑插件，一个应用中只能启动一次。<br>
	 * 重复启动无效。
	 * 
	 * @param configFile
	 *            配置文件地址
	 * @param context
	 *            Servlet上下文对象
	 */
	public static void start(String configFile, ServletContext context) {
		if (started)
			return;
		// This overload passes the servlet context with false and no injector; the programmatic
		// overload passes a null context with true.
		Meldevex.start(
				context,
				MapKit.create(String.class, String.class)
						.put("configFile", configFile).getMap(), false, null);
		// Set only after Meldevex.start returns, so an exception leaves the plugin unstarted and a
		// later call tries again.
		started = true;
	}

	public static void start(String configFile) {
		// The cast picks the injector overload; a bare null would be ambiguous between
		// ServletContext and MeldevexDsInjector.
		start(configFile, (MeldevexDsInjector) null);
	}

	/**
	 * 以编程方式启动统一逻辑插件
	 * 
	 * @param configFile
	 *            配置文件地址
	 * @param injector
	 *            数据源注入器
	 */
	public static void start(String configFile, MeldevexDsInjector injector) {
		if (started)
			return;

		Meldevex.start(
				null,
				MapKit.create(String.class, String.class)
						.put("configFile", configFile).getMap(), true, injector);
		started = true;
	}

	/**
	 * 结束统一逻辑插件。<br>
	 * 结束插件方法只标记了插件已经结束。<br>
	 * 客户应避免停止后的操作。
	 */
	public static void stop() {
		if (!started)
			return;
		// Only the flag is cleared, so a later start calls Meldevex.start again.
		started = false;
	}

	/**
	 * 插件是否已经启动
	 */
	public static boolean isStarted() {
		return started;
	}

	/**
	 * 获取参数模板调用结构，包含参数模板路径，本模板能接收的参数，输出结果，输出动作等信息。
	 * 
	 * @param templetName
	 *            参数模板名称
	 * @return 参数模板输出结构
	 */
	public static ClmtStructure getClmtStructure(String templetName) {
		if (!started)
			throw new RuntimeException("ClmtPlugin is not started");

		Object obj = Templet.getLoader().loadTemplet(templetName);

		// loadTemplet returns Object; anything that is not a Templet gives null here.
		if (obj instanceof Templet) {
			Templet templet = (Templet) obj;
			Group target = templet.getTarget();
			return new ClmtStructure(templetName, extractNames(target.getParams()),
					extractNames(target.getOutputs()), extractNames(target.getOperations()));
		}
		return null;
	}

	private static String[] extractNames(
			List<? extends BaseComponent> components) {
		// A null or empty component list yields an empty array, so the structure built above never
		// holds null name arrays.
		if (ListKit.notEmpty(components)) {
			String[] result = new String[components.size()];
			int index = 0;
			for (BaseComponent c : components) {
				result[index++] = c.getName();
			}

			return result;
		} else
			return new String[] {};
	}

	/**
	 * 执行一个模板
	 * 
	 * @param templetName
	 *            参数模板名称
	 * @param data
	 *            参数表
	 * @return 参数模板执行结果的json文本
	 */
	public static String executeClmt(String templetName, Map<String, Object> data) {
		return (String) runClmt(templetName, data, true);
	}

	/**
	 * 以HttpServletRequest对象作为参数执行一个模板
	 * 
	 * @param templetName
	 *            参数模板名称
	 * @param request
	 *            HttpServletRequest对象
	 * @return 参数模板执行结果的json文本
	 */
	public static String executeClmt(String templetName,
			HttpServletRequest request) {
		return (String) runClmt(templetName, request, true);
	}

	/**
	 * Unlike executeClmt, returns plain values from toPlainValue instead of JSON text.
	 */
	public static Object executeClmt2(String templetName,
			Map<String, Object> data) {
		return runClmt(templetName, data, false);
	}

	public static Object executeClmt2(String templetName,
			HttpServletRequest request) {
		return runClmt(templetName, request, false);
	}

	/**
	 * 查看模板文档。运行结果是一段html文本
	 * 
	 * @param templetName
	 *            模板名称
	 * @param url
	 *            连接地址
	 * @param title
	 *            标题
	 * @return 指定模板的文档
	 */
	public static String viewDoc(String templetName, String url, String title) {
		if (!started)
			throw new RuntimeException("ClmtPlugin is not started");

		// With documentation turned off, returns null before any template is loaded.
		if (!Meldevex.getConfig().clmt.doc)
			return null;

		Object obj = Templet.getLoader().loadTemplet(templetName);
		if (obj instanceof Templet) {
			ApiDoc doc = new ApiDoc(url, title, templetName, (Templet) obj);
			return doc.toHtml();
		}
		return null;
	}

	/**
	 * 显示模板文档列表
	 * 
	 * @param templets
	 *            模板名称列表
	 * @param url
	 *            网站地址
	 * @param title
	 *            文档抬头
	 * @param desc
	 *            文档简介
	 * @return 文档列表html文本
	 */
	public static String viewDocList(String[] templets, String url,
			String title, String desc) {
		if (!started)
			throw new RuntimeException("ClmtPlugin is not started");

		if (!Meldevex.getConfig().clmt.doc)
			return null;

		// ts stays index-aligned with templets: a name that fails to load or is not a Templet
		// leaves null at its index and the exception is dropped.
		Templet[] ts = new Templet[templets.length];
		for (int i = 0; i < ts.length; i++) {
			try {
				Object obj = Templet.getLoader().loadTemplet(templets[i]);
				if (obj instanceof Templet)
					ts[i] = (Templet) obj;
			} catch (Exception e) {
			}
		}
		return ApiDoc.render(url, title, desc, templets, ts);
	}

	private static Object runClmt(String templetName, Object data,
			boolean transform) {
		if (!started)
			throw new RuntimeException("ClmtPlugin is not started");

		Object obj = Templet.getLoader().loadTemplet(templetName);

		if (obj instanceof Templet) {
			// Start and end are logged only in develop mode.
			if (MeldevexSettings.developMode)
				MeldevexLog.sys().info("clmt模板[" + templetName + "]开始执行...");
			Object result = new TemplateRenderer().render((Templet) obj, data, null);
			if (MeldevexSettings.developMode)
				MeldevexLog.sys().info("clmt模板[" + templetName + "]执行结束");
			if (transform)
				return JsonKit.valToJson(result);

			return toPlainValue(result);
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private static Object toPlainValue(Object value) {
		if (value instanceof Map) {
			// Only values are replaced; keys stay as they were.
			for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value)
					.entrySet())
				entry.setValue(toPlainValue(entry.getValue()));
		} else if (value instanceof List) {
			List<Object> list = (List<Object>) value;
			for (int i = 0; i < list.size(); i++)
				list.set(i, toPlainValue(list.get(i)));
		} else if (value instanceof DataSet) {
			List<DataRow> rows = ((DataSet) value).getRows();
			List<Object> result = new ArrayList<Object>(rows.size());
			for (DataRow row : rows)
				result.add(row.toMap());
			return result;
		} else if (value instanceof DataRow) {
			return ((DataRow) value).toMap();
		} else if (value instanceof LogicGrid) {
			return ((LogicGrid) value).getGrid();
		}

		return value;
	}

	/**
	 * 刷新一个参数模板的缓存
	 * 
	 * @param templetName
	 *            参数模板名称
	 */
	public static void refreshClmt(String templetName) {
		// Unlike the other entry points, this does not check that the plugin is started.
		TempletManager.refreshTemplet(templetName);
	}
}
