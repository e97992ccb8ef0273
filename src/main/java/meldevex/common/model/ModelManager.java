/*
 * Keeps a lazily built, process-wide registry of classes carrying @Model on themselves or on a
 * superclass. isModelClass is the gate: on the first query for a class it calls registerModel.
 * That step records the type name globally or under a namespace, collects @Prop fields with their
 * parsed defaults and filters, and finds the @Init method and @DefaultValueAdapter methods. The
 * getters only read these caches under the instance lock, so apart from getProps they return null
 * for a class that has not passed through isModelClass.
 */
package meldevex.common.model;

import meldevex.common.StrKit;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * model数据缓存
 */
class ModelManager {
	/**
	 * Created on first call to get() under the class lock, then shared.
	 */
	private static ModelManager instance;

	public static synchronized ModelManager get() {
		if (instance == null) {
			instance = new ModelManager();
		}
		return instance;
	}

	private ModelManager() {

	}
 
	/**
	 * Type names declared without a namespace; namespaced types live in the next map, keyed by
	 * namespace then type.
	 */
	private Map<String, Class<?>> typeClasses = new HashMap<String, Class<?>>(); // 模型类型
	private Map<String, HashMap<String, Class<?>>> typeClassesByNs = new HashMap<String, HashMap<String, Class<?>>>(); // 子类模型命名空间下类型
	
	/**
	 * An entry here marks a class as registered, which isModelClass checks before any annotation
	 * scan.
	 */
	private Map<Class<?>, Map<String, Field>> propsByClass = new HashMap<Class<?>, Map<String, Field>>();
	private Map<Class<?>, Map<Field, Object>> defaultValsByClass = new HashMap<Class<?>, Map<Field, Object>>();
	private Map<Class<?>, Method> initMethods = new HashMap<Class<?>, Method>();
	/**
	 * 默认值解析器(key=class, value=通用解析方法，或 propName 到解析方法的映射)
	 */
	private Map<Class<?>, Object> defaultValAdapters = new HashMap<Class<?>, Object>(); 
	/** key=class, val=[prop, propFilters]，model的field过滤区间缓存 */
	private Map<Class<?>, Map<Field, int[]>> fieldFiltersByClass = new HashMap<Class<?>, Map<Field, int[]>>(); 
	/**
	 * 默认值解析生成过程中，有时候过滤掉一些属性
	 */
	private Map<Method, int[]> defaultValFiltersByMethod = new HashMap<Method, int[]>();
	
	/**
	 * 注册
	 */
	private void registerModel(Class<?> cls, Model typeAnnoModel) {
		// A blank type still registers the properties, but the class cannot be looked up by type
		// name. A type inherited from a superclass's annotation stays that superclass's.
		String type = typeAnnoModel.type();
		if (StrKit.notBlank(type) && cls.isAnnotationPresent(Model.class)) {
			String ns = typeAnnoModel.ns();
			if (StrKit.notBlank(ns)) {
				HashMap<String, Class<?>> typeCls = typeClassesByNs.get(ns);
				if (typeCls == null) {
					typeCls = new HashMap<String, Class<?>>(); 
					typeClassesByNs.put(ns, typeCls);
				}
				if (typeCls.containsKey(type)) {
					// The throw happens before propsByClass is filled, so the class stays
					// unregistered and each later isModelClass call raises this again.
					throw new RuntimeException("模型类型 " + ns + ":" + type + " 重复.");
				}
				typeCls.put(type, cls);
			} else {
				if (typeClasses.containsKey(type)) {
					throw new RuntimeException("模型类型 " + type + " 重复.");
				}
				typeClasses.put(type, cls);
			}
		}
 
		LinkedHashMap<String, Field> props = new LinkedHashMap<String, Field>();
		HashMap<Field, Object> defaultVals = new HashMap<Field, Object>();
		HashMap<Field, int[]> fieldFilters = new HashMap<Field, int[]>();
		collectProps(cls, props, defaultVals, fieldFilters);
		propsByClass.put(cls, props);
		defaultValsByClass.put(cls, defaultVals);
		fieldFiltersByClass.put(cls, fieldFilters);
		
		// When several methods in one class carry @Init, getDeclaredMethods' unspecified order
		// decides which is used; a subclass's method wins over a superclass's.
		initMethods.put(cls, findInitMethod(cls));
		
		// 配置默认的解析器
		registerDefaultValAdapters(cls);
	}

	/**
	 * 查找带@Init注解的初始化方法(非必要）
	 */
	private Method findInitMethod(Class<?> cls) {
		Class<?> curCls = cls;

		while (curCls != null && curCls != Object.class) {
			for (Method mt : curCls.getDeclaredMethods()) {
				if (mt.isAnnotationPresent(Init.class)) {
					mt.setAccessible(true);
					return mt;
				}
			}
			curCls = curCls.getSuperclass();
		}
		return null;
	}

	/**
	 * 配置默认的解析器
	 */
	private void registerDefaultValAdapters(Class<?> cls) {
		Class<?> curCls = cls;
		boolean isFound = false;
		// Per class the stored value is either one generic Method or a propName map: once a
		// property adapter has created the map, a generic adapter is skipped. Finding a generic
		// one ends the search at that class, so superclasses above it add nothing.
		while (curCls != null && curCls != Object.class) {
			for (Method mt : curCls.getDeclaredMethods()) {
				DefaultValueAdapter adapterAnno = mt.getAnnotation(DefaultValueAdapter.class);
				if (adapterAnno != null) { 
					int[] filters = adapterAnno.filters();
					if (filters.length > 0) {
						// Filters are recorded for every annotated method seen, including ones not
						// kept as adapters.
						defaultValFiltersByMethod.put(mt, filters);
					}
					String propName = adapterAnno.propName();
					if (StrKit.isBlank(propName)) {
						if (!defaultValAdapters.containsKey(cls)) {
							mt.setAccessible(true);
							defaultValAdapters.put(cls, mt);
							isFound = true;
							break;
						}
					} else { 
						@SuppressWarnings("unchecked")
						Map<String, Method> adapters = (Map<String, Method>) defaultValAdapters.get(cls);
						if (adapters == null) {
							adapters = new HashMap<String, Method>();
							defaultValAdapters.put(cls, adapters);
						}
						mt.setAccessible(true);
						// A subclass's adapter for a property is found first and kept.
						adapters.putIfAbsent(propName, mt);
					}
				}
			}
			if (isFound) {
				break;
			}
			curCls = curCls.getSuperclass();
		}

	}

	/**
	 * 从子类到父类收集属性，父类属性排在前面，子类同名属性优先
	 */
	private void collectProps(Class<?> taget, Map<String, Field> props, Map<Field, Object> defaultVals, Map<Field, int[]> fieldFilters) {
		Class<?> curCls = taget;
		while (Object.class != curCls) {
			// Props gathered so far from subclasses are set aside so this class's fields go in
			// first, then re-appended. Example: Child has a, Parent has a and b; the result is {b,
			// a→Child.a}.
			Map<String, Field> curProps = new LinkedHashMap<String, Field>(props);
			props.clear();
			for (Field f : curCls.getDeclaredFields()) {
				Prop anno = f.getAnnotation(Prop.class);
				if (anno != null) {
					f.setAccessible(true);
					String propName = anno.name();
					if (StrKit.isBlank(propName)) {
						propName = f.getName();
					}
					// A name already taken by a subclass field skips this field, its default and
					// its filters.
					if (!curProps.containsKey(propName)) {
						props.put(propName, f);
						if (!Prop.DEFAULT.equals(anno.defaultValue())) {
							Class<?> valType = f.getType();
							defaultVals.put(f, DataTypeUtil.parseStr(anno.defaultValue(), valType));
						}
						
						int[] filters = anno.filters();
						if (filters.length > 0) {
							fieldFilters.put(f, filters);
						}
					}
				}
			}
			props.putAll(curProps);
			curCls = curCls.getSuperclass();
		}

	}


	protected synchronized Class<?> getTypeCls(String type, String ns) {
		// Namespace lookup comes first; a type missing there, or a null or unknown namespace,
		// falls back to the global table.
		if (ns != null) {
			HashMap<String, Class<?>> nsModel = typeClassesByNs.get(ns);
			if (nsModel != null) {
				Class<?> cls = nsModel.get(type);
				if (cls != null) {
					return cls;
				}
			} 
		} 
		return typeClasses.get(type);
	}
	
	protected synchronized Map<String, Field> getProps(Class<?> taget) {
		// This call registers the class on first use, so the lookup below is filled for any model
		// class.
		if (!isModelClass(taget)) {
			throw new RuntimeException(taget.getName() + " 缺少模型注解标识.");
		}
		return propsByClass.get(taget);
	}

	protected synchronized Method getInit(Class<?> taget) {
		return initMethods.get(taget);
	}
	

	protected synchronized Object getDefaultValAdapter(Class<?> tagetCls) {
		return defaultValAdapters.get(tagetCls); 
	} 
	
	protected synchronized Map<Field, Object> getDefaultVals(Class<?> tagetCls) { 
		return defaultValsByClass.get(tagetCls); 
	}
	
	protected synchronized Map<Field, int[]> getFieldFilters(Class<?> tagetCls) {
		return fieldFiltersByClass.get(tagetCls);
	}

	protected synchronized int[] getDefaultValFilters(Method mt) {
		return defaultValFiltersByMethod.get(mt);
	}
	
	protected synchronized boolean isModelClass(Class<?> taget) { 
		if (propsByClass.containsKey(taget)) {
			return true;
		}
		Model typeAnnoModel;
		// Primitive classes have no annotations and are never models.
		if (taget.isPrimitive()) {
			typeAnnoModel = null;
		} else {
			typeAnnoModel = getModelAnnotation(taget); 
		}
		if (typeAnnoModel != null) {
			registerModel(taget, typeAnnoModel);
			return true;
		}
		return false;
	}

	protected Model getModelAnnotation(Class<?> taget) {
		// A class without its own @Model still counts as a model through the nearest annotated
		// superclass, whose annotation is returned.
		Class<?> curCls = taget;
		while (curCls != null && curCls != Object.class) {
			if (curCls.isAnnotationPresent(Model.class)) {
				return curCls.getAnnotation(Model.class);
			}
			curCls = curCls.getSuperclass();
		}
		return null;
	}
 
}
