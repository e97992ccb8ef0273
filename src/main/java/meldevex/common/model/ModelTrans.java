/*
 * Converts objects to JSON text and back, using ModelManager's per-class property maps, defaults
 * and filters to drive reflection. toJson walks a value recursively through writeValue and can tag
 * each model object with a _TYPE entry. fromJson lets JsonAdapter build plain maps and lists, then
 * parseValue rebuilds typed values from them, guided by declared generic types or that tag. An
 * optional TransAdapter renames keys, filters properties and receives entries that match no field.
 */
package meldevex.common.model;

import meldevex.common.ClassKit;
import meldevex.common.JsonAdapter;
import meldevex.common.JsonKit;
import meldevex.common.ListKit;
import meldevex.common.PackageUtils;
import meldevex.common.StrKit;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ModelTrans {
	
	/**
	 * TYPE_NULL and TYPE_OTHER are zero, so writeHead appends no opening bracket for nulls and
	 * scalars; only TYPE_MAP and TYPE_ARRAY open a container.
	 */
	private static final char TYPE_NULL = '\0';
	private static final char TYPE_MAP = '{';
	private static final char TYPE_ARRAY = '[';
	private static final char TYPE_OTHER = '\0';
	/**
	 * Key under which a model's Model.type() is written, and from which parseValue picks the
	 * concrete class.
	 */
	private static final String TYPE_FIELD = "_TYPE";
	
	public static ModelTrans get() {
		return new ModelTrans();
	}
	
	public static ModelTrans get(TransAdapter transAdapter, String typeScope) {
		return new ModelTrans(transAdapter, typeScope);
	}
	
	public static ModelTrans get(TransAdapter transAdapter) {
		return new ModelTrans(transAdapter, null);
	}
	
	/**
	 * When null, no keys are renamed, no extra entries are added and checkFilter lets every
	 * property through.
	 */
	private TransAdapter adapter;
	private String typeScope;
	/**
	 * notMarkType clears this, so the output names no model types and parsing then depends on the
	 * declared types.
	 */
	private boolean markType = true; // 记录类型
	
	private ModelTrans() {
	}
	
	private ModelTrans(TransAdapter transAdapter, String typeScope) {
		this.adapter = transAdapter;
		this.typeScope = typeScope;
	}
	
	public ModelTrans notMarkType() {
		markType = false;
		return this;
	}
	
	/**
	 * A null obj with no name writes nothing, so toJson(null) returns an empty string.
	 */
	public String toJson(Object obj) {
		StringBuilder sb = new StringBuilder();
		writeValue(obj, null, false, sb);
		return sb.toString();
	}
	
	/**
	 * The result of regist is not used. The text must be a JSON object; it is parsed into clazz
	 * unless a _TYPE entry names another class.
	 */
	public <T> T fromJson(String json, Class<T> clazz) {
		if(StrKit.isBlank(json)) {
			return null;
		}
		regist(clazz);
		Map<String, Object> all = JsonAdapter.fromJson(json, Map.class);
		return (T)parseValue(all, clazz, adapter);
	}
	
	/**
	 * Expects a JSON array; each element is parsed against clazz and appended to the caller's
	 * list, which must not be null.
	 */
	public <T> void fromJson(String json, Class<T> clazz, List<T> models) {
		if(StrKit.isBlank(json)) {
			return;
		}
		regist(clazz);
		List<Object> all = JsonAdapter.fromJson(json, List.class);
		for(Object item : all) {
			models.add((T)parseValue(item, clazz, adapter));
		}
	}
	
	/**
	 * Text starting with neither a brace nor a bracket leaves param null, so null is returned.
	 */
	public Object fromJson(String json) {
		if(StrKit.isBlank(json)) {
			return null;
		}
		json = json.trim();
		Object param = null;
		if(json.charAt(0) == '{') {
			param = JsonAdapter.fromJson(json, Map.class);
		}
		else if(json.charAt(0) == '[') {
			param = JsonAdapter.fromJson(json, List.class);
		}
		return parseValue(param, null, adapter);
	}
	
	/**
	 * The boolean is true for every item after the first in its container, and writeHead then
	 * prepends a comma; count++ > 0 yields false, true, true for three entries. A null is written
	 * only when it has a key; nulls inside collections and arrays go through writeNull.
	 */
	private void writeValue(Object obj, String name, boolean first, StringBuilder sb) {
		if(obj == null) {
			if(name != null) {
				writeHead(sb, name, first, TYPE_NULL);
				sb.append("null");
			}
			return;
		}
		Class<?> objCls = obj.getClass();
		int count = 0;
		if(obj instanceof Map) {
			writeHead(sb, name, first, TYPE_MAP);
			Map<String, Object> map = (Map) obj;
			for(Entry<String, Object> entry : map.entrySet()) {
				writeValue(entry.getValue(), entry.getKey(), count++ > 0, sb);
			}
			sb.append('}');
		}
		else if(obj instanceof Collection) {
			writeHead(sb, name, first, TYPE_ARRAY);
			Collection<Object> collection = (Collection) obj;
			for(Object item : collection) {
				if(item == null) {
					writeNull(sb, count++ > 0);
				}
				else {
					writeValue(item, null, count++ > 0, sb);
				}
			}
			sb.append(']');
		}
		else if(obj.getClass().isArray()) {
			writeHead(sb, name, first, TYPE_ARRAY);
			int size = Array.getLength(obj);
			for(int i = 0; i < size; i++) {
				Object item = Array.get(obj, i);
				if(item == null) {
					writeNull(sb, count++ > 0);
				}
				else {
					writeValue(item, null, count++ > 0, sb);
				}
			}
			sb.append(']');
		}
		else if(ModelManager.get().isModelClass(objCls)) {
			Map<String, Field> props = ModelManager.get().getProps(objCls);
			Map<String, Object> additionMap = null;
			if(adapter!=null) {
				additionMap = adapter.additionSerialize(obj);
			}
			if(props.size() > 0 || additionMap != null) {
				writeHead(sb, name, first, TYPE_MAP);				
				for(Entry<String, Field> entry : props.entrySet()) {
					String origName = entry.getKey();
					Field field = entry.getValue();
					String dataName = null;
					if(!checkFilter(objCls, origName, field, adapter)) {
						continue;
					}
					if(adapter!=null) {
						dataName = adapter.toSerializedKey(origName, objCls);
					}
					Object data = null;
					try {
						data = field.get(obj);
					} catch (Exception e) {}
					data = transDefault(objCls, obj, origName, data, adapter);
					if(!isDefault(objCls, field, data)) {
						writeValue(data, dataName != null ? dataName : origName, count++ > 0, sb);	
					}		
				}
				if(additionMap != null) {
					for(Entry<String, Object> entry : additionMap.entrySet()) {
						writeValue(entry.getValue(), entry.getKey(), count++ > 0, sb);
					}
				}
				if(markType) {
					Model modelAnno = ModelManager.get().getModelAnnotation(objCls);
					String type = modelAnno.type();
					if(type != null) {
						writeValue(type, TYPE_FIELD, count++ > 0, sb);
					}
				}
				sb.append('}');
			}
			else {
				// The caller has counted this value, so an empty object is written for it.
				writeHead(sb, name, first, TYPE_MAP);
				sb.append('}');
			}
		}
		else {
			writeHead(sb, name, first, TYPE_OTHER);			
			JsonKit.appendVal(obj, sb);
		}	
	}
	
	/**
	 * Writes the separator, the key when there is one, and a container's opening bracket; the
	 * caller appends the contents and the closing bracket.
	 */
	private void writeHead(StringBuilder sb, String name, boolean first, char origType) {
		if(first) {
			sb.append(',');
		}
		if(name != null) {
			JsonKit.appendKey(name, sb).append(':');
		}
		if(origType > 0) {
			sb.append(origType);
		}
	}
	
	private void writeNull(StringBuilder sb, boolean first) {
		if(first) {
			sb.append(',');
		}
		sb.append("null");
	}

	/**
	 * A _TYPE entry overrides the declared type and is removed, so the input map is changed.
	 * Without a type, obj's own class is used, so maps and lists are copied into new instances of
	 * that class with items parsed untyped. For a wildcard the first upper bound is taken, so ?
	 * extends Item becomes Item.
	 */
	private Object parseValue(Object obj, Type type, TransAdapter filter) {
		if(obj == null) {
			return null;
		}
		Map<String, Object> objMap = null;
		Class clazz = null;
		ParameterizedType pm = null;
		GenericArrayType gat = null;
		if(obj instanceof Map) {
			objMap = (Map) obj;
			if(objMap.containsKey(TYPE_FIELD)) {
				String typeVal = (String) objMap.remove(TYPE_FIELD);
				type = ModelManager.get().getTypeCls(typeVal, typeScope);
			}
		}
		if(type == null || type == Object.class) {
			type = obj.getClass();
		}
		if(type instanceof WildcardType) {
			WildcardType wcType = (WildcardType)type;
			Type[] types = wcType.getUpperBounds();
			if(types.length > 0) { //取extends 
				type = types[0];
			}
			else {
				type = Object.class;
			}
		}
		if(type instanceof Class) {
			clazz = (Class)type;
		}
		else if(type instanceof ParameterizedType) {
			pm = (ParameterizedType)type;
			clazz = (Class)pm.getRawType();
		}
		else if(type instanceof GenericArrayType) {
			gat = (GenericArrayType)type;
		}
		try {
			if(objMap != null) {
				if(ModelManager.get().isModelClass(clazz)) {
					Object model = clazz.newInstance();
					Map<String, Field> props = ModelManager.get().getProps(clazz);
					// Keys are copied to an array first because matched entries are removed from
					// objMap inside the loop.
					String[] keys = objMap.keySet().toArray(new String[objMap.size()]);
					for(String key : keys) {
						Field field = null;
						String origKey = key;
						// A null answer from toModelProp keeps the key. The entry is removed under
						// its original key, so only unmatched entries reach additionParse.
						if(filter!=null) {
							String modName = filter.toModelProp(key, clazz);
							if(modName != null) {
								key = modName;
							}
						}
						field = props.get(key);
						if(field != null && checkFilter(clazz, key, field, filter)) {
							Object val = objMap.remove(origKey);
							Object fieldValue = parseValue(val, field.getGenericType(), filter);
							field.set(model, fieldValue);
						}						
					}
					Method init = ModelManager.get().getInit(clazz);
					if(init != null) {
						init.invoke(model);
					}
					if(filter!=null && objMap.size() > 0) {
						for(Entry<String, Object> entry : objMap.entrySet()) {
							filter.additionParse(model, entry.getValue(), entry.getKey());
						}
					}
					return model;
				}
				else if(Map.class.isAssignableFrom(clazz)) {
					Type itemType =  null;
					if(pm != null) {
						itemType = pm.getActualTypeArguments()[1];
					}
					else {
						itemType = Object.class;
					}
					if(Modifier.isAbstract(clazz.getModifiers())) {
						clazz = HashMap.class;
					}
					Map map = (Map)clazz.newInstance();
					for(Entry<String, Object> entry : objMap.entrySet()) {
						Object item = parseValue(entry.getValue(), itemType, filter);
						map.put(entry.getKey(), item);
					}
					return map;
				}
				return obj;
			}
			else if(clazz != null && Collection.class.isAssignableFrom(clazz)) {
				Type itemType = null;
				if(pm != null) {
					itemType = pm.getActualTypeArguments()[0];
				}
				else {
					itemType = Object.class;
				}
				// A declared List or Collection is filled as an ArrayList, a declared Set as a
				// LinkedHashSet.
				if(Modifier.isAbstract(clazz.getModifiers())) {
					clazz = Set.class.isAssignableFrom(clazz) ? LinkedHashSet.class : ArrayList.class;
				}
				Collection col = (Collection)clazz.newInstance();
				Collection<Object> objs = (Collection)obj;
				for(Object item : objs) {
					Object value = parseValue(item, itemType, filter);
					col.add(value);
				}
				return col;
			}
			else if(gat != null || clazz.isArray()) {
				Type itemType;
				Class<?> itemCls;
				if(gat != null) {
					itemType = gat.getGenericComponentType();
					itemCls = (Class<?>)((ParameterizedType)itemType).getRawType();
				}
				else {
					itemType = clazz.getComponentType();
					itemCls = (Class<?>)itemType;
				}
				if(obj instanceof Collection) {
					Collection collection = (Collection)obj;
					Object objArr = Array.newInstance(itemCls, collection.size());
					int i = 0;
					for(Object val : collection) {
						val = parseValue(val, itemType, filter);
						Array.set(objArr, i, val);
						i++;
					}
					return objArr;
				}
				int size = Array.getLength(obj);
				Object objArr = Array.newInstance(itemCls, size);
				for(int i=0; i<size; i++) {
					Object val = Array.get(obj, i);
					val = parseValue(val, itemType, filter);
					Array.set(objArr, i, val);
				}
				return objArr;
			}
			else if(DataTypeUtil.isNumType(clazz)) {
				return DataTypeUtil.transNum((Number)obj, clazz);
			}
		} catch (InstantiationException e) {
			throw new RuntimeException(e.getMessage() + "初始化错误 ");
		} catch (Exception e) {
			throw new RuntimeException(getModelName(clazz != null ? clazz : obj.getClass()) + " 属性设置出错: " + e.getMessage());
		}
		return obj;
	}
	
	/**
	 * customs are a property's own filter codes, filters the adapter's active ones. A property
	 * with no codes always matches; otherwise at least one code must be shared: {1} matches {1,3}
	 * but not {2} or none.
	 */
	private static boolean matchFilters(int[] customs, int[] filters) {
		if(customs == null || customs.length <= 0 ) {
			return true;
		}
		if(filters == null || filters.length == 0) {
			return false;
		}
		for(int filter : customs) {
			for(int setted : filters) {
				if(filter == setted) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * ignoreProp can drop a property by name before the codes are compared.
	 */
	protected static boolean checkFilter(Class<?> modelCls, String propName, Field field, TransFilter filter) {
		if(filter == null) { //未指定格式的转换
			return true;
		}
		if(filter.ignoreProp(modelCls, propName)) {
			return false;
		}
		return matchFilters(ModelManager.get().getFieldFilters(modelCls).get(field), filter.getFilters());
	}
	
	/**
	 * ModelManager supplies either one method taking the property name and value, or a map from
	 * property name to a method taking the value. Its result replaces the value only when its
	 * filter codes match; a failed call prints the trace and keeps the value.
	 */
	protected static Object transDefault(Class<?> modelCls, Object model, String propName, Object defaultVal, TransAdapter filter) {
		Object adapter = ModelManager.get().getDefaultValAdapter(modelCls);
		if(adapter != null) {
			Method method;
			try {
				if(adapter instanceof Method) {
					Method setter = (Method)adapter;
					if(matchFilters(ModelManager.get().getDefaultValFilters(setter), filter!=null?filter.getFilters():null )) {
						return setter.invoke(model, propName, defaultVal);
					}
					else {
						return defaultVal;
					}
				}
				else {
					method = ((Map<String, Method>) adapter).get(propName);
					if(method != null 
						&& matchFilters(ModelManager.get().getDefaultValFilters(method), filter!=null?filter.getFilters():null)
						) {
						return method.invoke(model, defaultVal);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return defaultVal;
	}
	
	/**
	 * A declared default is compared with equals. Without one, null and empty maps, collections
	 * and arrays count as default, while 0 or false are still written.
	 */
	protected static boolean isDefault(Class<?> modelCls, Field field, Object data) {
		Map<Field, Object> defaultVals = ModelManager.get().getDefaultVals(modelCls);
		if(defaultVals.containsKey(field)) {
			return defaultVals.get(field).equals(data);
		}
		if(data == null) {
			return true;
		}
		if(data instanceof Map) {
			return ((Map)data).size() == 0;
		}
		if(data instanceof Collection) {
			return ((Collection)data).size() == 0;
		}
		if(data.getClass().isArray()) {
			return Array.getLength(data) == 0;
		}
		return false;
	}
	
	/**
	 * Uses the annotation's type, its description when type is blank, or the class name when the
	 * class has no annotation.
	 */
	protected static String getModelName(Class<?> modelCls) {
		String name;
		Model modelAnno = ModelManager.get().getModelAnnotation(modelCls);
		if (modelAnno != null) {
			name = modelAnno.type();
			if (StrKit.isBlank(name)) {
				name = modelAnno.description();
			}
		} else {
			name = modelCls.getName();
		}
		return name;
	}
	
	@SuppressWarnings("unchecked")
	public static <T> T copyModel(T model) {
		return (T)copyValue(model);
	}
	
	/**
	 * Deep copy: maps and collections are rebuilt through their class's no-argument constructor,
	 * arrays by component type, and models field by field, then their init method runs. Strings,
	 * numbers and other non-model values are shared with the original.
	 */
	private static Object copyValue(Object value) {
		if(value == null) {
			return null;
		}
		Class aClass = value.getClass();
		try {
			if(TypeManager.isMap(aClass)) {
				Map map = (Map)aClass.newInstance();
				Map vmap = (Map)value;
				for(Entry<Object, Object> en : ((Set<Entry<Object, Object>>)vmap.entrySet())) {
					map.put(en.getKey(), copyValue(en.getValue()));
				}
				return map;
			}
			else if(TypeManager.isCollection(aClass)) {
				Collection list = (Collection)aClass.newInstance();
				Collection vls = (Collection)value;
				for(Object item : vls) {
					list.add(copyValue(item));
				}
				return list;
			}
			else if(aClass.isArray()) {
				int lth = Array.getLength(value);
				Object arr = Array.newInstance(aClass.getComponentType(), lth);
				for(int i = 0; i < lth; i++) {
					Object val = Array.get(value, i);
					val = copyValue(val);
					Array.set(arr, i, val);
				}
				return arr;
			}
			else if(!ModelManager.get().isModelClass(aClass)) { //非模型
				return value;
			}
			Map<String, Field> props = ModelManager.get().getProps(aClass);
			Object model = aClass.newInstance();
			for(Field field : props.values()) {
				field.set(model, copyValue(field.get(value)));
			}			
			Method init = ModelManager.get().getInit(aClass);
			if(init != null) {
				init.invoke(model);
			}
			return model;
		} catch (Exception e) {
			throw new RuntimeException(getModelName(aClass) + " 复制出错: " + e.getMessage());
		} 
	}
	
	public static boolean regist(Class<?> modelCls) {
		return ModelManager.get().isModelClass(modelCls);
	}
	
	/**
	 * Failures are swallowed, so null can mean an unknown name, a failed read or a stored null.
	 */
	public static Object getProp(Object model, String name) {
		try {
			Map<String, Field> props = ModelManager.get().getProps(model.getClass());
			Field field = props.get(name);
			if(field == null) {
				return null;
			}
			return field.get(model);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * The value is converted with DataTypeUtil.transData; unknown names and failures are silently
	 * ignored.
	 */
	public static void setProp(Object model, String name, Object value) {
		try {
			Map<String, Field> props = ModelManager.get().getProps(model.getClass());
			Field field = props.get(name);
			if(field != null) {
				field.set(model, DataTypeUtil.transData(value, field.getType()));
			}
		} catch (Exception e) {}
	}
	
	public static boolean scan(String pkg) {
		return scan(pkg, null);
	}
	
	public static boolean scan(String pkg, ClassLoader loader) {
		List<String> modelNames = PackageUtils.getClassName(pkg, loader);
		if(!ListKit.notEmpty(modelNames)) {
			return false;			
		}
		for (String cls : modelNames) {
			try {
				Class modelCls = ClassKit.get().loadClass(cls, loader);
				if(modelCls.isAnnotationPresent(Model.class)) {
					regist(modelCls);
				}
			} catch (Exception e) {
			}
		}
		return true;
	}
}
