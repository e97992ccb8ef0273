package meldevex.common.model;

import meldevex.common.JsonKit;
import meldevex.common.StrKit;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.InputStream;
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
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes model objects as XML and parses them back; the XML twin of ModelTrans, with the same
 * adapter, filters, default values and @Init. The form:
 * <ul>
 * <li>A model is an element. The root and each item of a list or array are named by the @Model
 * type ("item" for an item that is no typed model); a property is named by its @Prop name (or the
 * adapter's key), a map entry by its key.</li>
 * <li>The class of an element is the type named by its _TYPE attribute, else the type its own name
 * gives in the namespace when that fits the declared type, else the declared type. _TYPE is
 * written only where the value's class is not the declared one.</li>
 * <li>A simple value (string, number, boolean) is an attribute, or a child element holding the
 * text, which is trimmed (handy for long text such as SQL). DataTypeUtil turns the text into the
 * declared type: an Object type takes "true"/"false" and numbers as such, and a list, array or map
 * may be given as JSON text.</li>
 * <li>A list or array is else an element whose child elements are the items; a map an element
 * whose attributes and child elements are its entries.</li>
 * <li>On parsing, a property the XML leaves out gets its @Prop default, then @Init runs, then the
 * names that match no property go to the adapter's additionParse (such as the "props" element of
 * PropTransAdapter).</li>
 * </ul>
 * For example: {@code <meldevex_config><log file="/tmp/a.log" level="info"/><data_srouces>
 * <data_source name="main" db_type="h2"><props max_pool_size="20"/></data_source></data_srouces>
 * </meldevex_config>}
 */
public class XmlSupporter {
	
	private static final String TYPE_ATTR = "_TYPE";
	private static final String ITEM = "item";
	
	public static XmlSupporter get(TransAdapter adapter) {
		return new XmlSupporter(adapter, null);
	}
	
	public static XmlSupporter get(TransAdapter adapter, String ns) {
		return new XmlSupporter(adapter, ns);
	}
	
	private TransAdapter adapter;
	private String ns;
	
	private XmlSupporter(TransAdapter adapter, String ns) {
		this.adapter = adapter;
		this.ns = ns;
	}
	
	public String toXml(Object obj) {
		StringBuilder sb = new StringBuilder();
		writeElement(null, obj, Object.class, 0, sb);
		return sb.toString();
	}
	
	/**
	 * A null type takes the class from the root element's name. Malformed XML, or a null stream,
	 * throws a RuntimeException; the stream is closed.
	 */
	@SuppressWarnings("unchecked")
	public <T> T parse(InputStream is, Class<T> type) {
		Document doc;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Reports by the exception alone, without printing to the console.
			builder.setErrorHandler(new DefaultHandler());
			doc = builder.parse(is);
		} catch (Exception e) {
			throw new RuntimeException("XML 解析出错: " + e.getMessage(), e);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		if (type != null) {
			ModelTrans.regist(type);
		}
		return (T) readElement(doc.getDocumentElement(), type != null ? type : Object.class);
	}
	
	// ---------------------------------------------------------------- writing
	
	/**
	 * A null name takes the model's type, or "item".
	 */
	private void writeElement(String name, Object obj, Type declared, int depth, StringBuilder sb) {
		Class<?> objCls = obj != null ? obj.getClass() : null;
		String type = objCls != null && ModelManager.get().isModelClass(objCls) ? getType(objCls) : null;
		if (name == null) {
			name = StrKit.notBlank(type) ? type : ITEM;
		}
		for (int i = 0; i < depth; i++) {
			sb.append('\t');
		}
		sb.append('<').append(name);
		List<Object[]> children = new ArrayList<Object[]>();
		if (obj == null) {
			// an empty element
		}
		else if (obj instanceof Map) {
			for (Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				addEntry(String.valueOf(entry.getKey()), entry.getValue(), Object.class, sb, children);
			}
		}
		else if (obj instanceof Collection) {
			for (Object item : (Collection<?>) obj) {
				children.add(new Object[] { null, item, Object.class });
			}
		}
		else if (objCls.isArray()) {
			int size = Array.getLength(obj);
			for (int i = 0; i < size; i++) {
				children.add(new Object[] { null, Array.get(obj, i), Object.class });
			}
		}
		else if (type != null) {
			if (StrKit.notBlank(type) && objCls != rawClass(declared) && !name.equals(type)) {
				appendAttr(TYPE_ATTR, type, sb);
			}
			for (Entry<String, Field> entry : ModelManager.get().getProps(objCls).entrySet()) {
				String origName = entry.getKey();
				Field field = entry.getValue();
				if (!ModelTrans.checkFilter(objCls, origName, field, adapter)) {
					continue;
				}
				String dataName = adapter != null ? adapter.toSerializedKey(origName, objCls) : null;
				Object data = null;
				try {
					data = field.get(obj);
				} catch (Exception e) {}
				data = ModelTrans.transDefault(objCls, obj, origName, data, adapter);
				if (!ModelTrans.isDefault(objCls, field, data)) {
					addEntry(dataName != null ? dataName : origName, data, field.getGenericType(), sb, children);
				}
			}
			Map<String, Object> additionMap = adapter != null ? adapter.additionSerialize(obj) : null;
			if (additionMap != null) {
				for (Entry<String, Object> entry : additionMap.entrySet()) {
					addEntry(entry.getKey(), entry.getValue(), Object.class, sb, children);
				}
			}
		}
		else {
			sb.append('>');
			appendEscaped(String.valueOf(obj), false, sb);
			sb.append("</").append(name).append(">\n");
			return;
		}
		if (children.isEmpty()) {
			sb.append("/>\n");
			return;
		}
		sb.append(">\n");
		for (Object[] child : children) {
			writeElement((String) child[0], child[1], (Type) child[2], depth + 1, sb);
		}
		for (int i = 0; i < depth; i++) {
			sb.append('\t');
		}
		sb.append("</").append(name).append(">\n");
	}
	
	/**
	 * A simple value becomes an attribute at once; anything else is kept as a child element. A list
	 * or array held where an Object is declared is written as JSON text, which parses back.
	 */
	private void addEntry(String name, Object value, Type declared, StringBuilder sb, List<Object[]> children) {
		if (value == null) {
			return;
		}
		boolean container = value instanceof Collection || value.getClass().isArray();
		if (value instanceof Map || ModelManager.get().isModelClass(value.getClass())
				|| (container && rawClass(declared) != Object.class)) {
			children.add(new Object[] { name, value, declared });
		}
		else {
			appendAttr(name, container ? JsonKit.valToJson(value) : String.valueOf(value), sb);
		}
	}
	
	private static void appendAttr(String name, String value, StringBuilder sb) {
		sb.append(' ').append(name).append("=\"");
		appendEscaped(value, true, sb);
		sb.append('"');
	}
	
	/**
	 * In attributes, line breaks and tabs are escaped too, so they survive attribute
	 * normalisation.
	 */
	private static void appendEscaped(String str, boolean attr, StringBuilder sb) {
		String text = StrKit.transHtmlChar(str).replace("\r", "&#13;");
		sb.append(attr ? text.replace("\n", "&#10;").replace("\t", "&#9;") : text);
	}
	
	private static String getType(Class<?> modelCls) {
		return ModelManager.get().getModelAnnotation(modelCls).type();
	}
	
	// ---------------------------------------------------------------- parsing
	
	private Object readElement(Element el, Type declared) {
		Class<?> cls = rawClass(declared);
		String typeName = el.getAttribute(TYPE_ATTR);
		Class<?> typeCls = ModelManager.get().getTypeCls(StrKit.notBlank(typeName) ? typeName : el.getTagName(), ns);
		if (typeCls != null && (StrKit.notBlank(typeName) || cls.isAssignableFrom(typeCls))) {
			cls = typeCls;
			declared = typeCls;
		}
		if (ModelManager.get().isModelClass(cls)) {
			return readModel(el, cls);
		}
		boolean nested = el.getAttributes().getLength() > (el.hasAttribute(TYPE_ATTR) ? 1 : 0) || firstChild(el) != null;
		boolean container = Map.class.isAssignableFrom(cls) || Collection.class.isAssignableFrom(cls) || cls.isArray();
		String text = nested ? "" : el.getTextContent().trim();
		// Text is read as an attribute value would be, for a list or map too (JSON text).
		if (text.length() > 0 || !(container || (cls == Object.class && nested))) {
			return text.length() == 0 && cls != String.class ? null : DataTypeUtil.parseStr(text, cls);
		}
		if (Collection.class.isAssignableFrom(cls) || cls.isArray()) {
			return readList(el, cls, declared);
		}
		return readMap(el, cls, declared);
	}
	
	private Object readModel(Element el, Class<?> cls) {
		try {
			Object model = cls.newInstance();
			Map<String, Field> props = ModelManager.get().getProps(cls);
			Set<Field> given = new HashSet<Field>();
			Map<String, Object> rest = new LinkedHashMap<String, Object>();
			NamedNodeMap attrs = el.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				String key = attr.getName();
				if (TYPE_ATTR.equals(key)) {
					continue;
				}
				Field field = findField(props, key, cls);
				if (field != null) {
					field.set(model, DataTypeUtil.parseStr(attr.getValue(), field.getType()));
					given.add(field);
				}
				else {
					rest.put(key, DataTypeUtil.parseStr(attr.getValue(), Object.class));
				}
			}
			for (Element child = firstChild(el); child != null; child = nextSibling(child)) {
				String key = child.getTagName();
				Field field = findField(props, key, cls);
				if (field != null) {
					field.set(model, readElement(child, field.getGenericType()));
					given.add(field);
				}
				else {
					rest.put(key, readElement(child, Object.class));
				}
			}
			// Properties left out get their declared defaults.
			for (Entry<Field, Object> entry : ModelManager.get().getDefaultVals(cls).entrySet()) {
				if (!given.contains(entry.getKey())) {
					entry.getKey().set(model, entry.getValue());
				}
			}
			Method init = ModelManager.get().getInit(cls);
			if (init != null) {
				init.invoke(model);
			}
			if (adapter != null) {
				for (Entry<String, Object> entry : rest.entrySet()) {
					adapter.additionParse(model, entry.getValue(), entry.getKey());
				}
			}
			return model;
		} catch (InstantiationException e) {
			throw new RuntimeException(e.getMessage() + "初始化错误 ", e);
		} catch (Exception e) {
			throw new RuntimeException(ModelTrans.getModelName(cls) + " 属性设置出错: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The property for an XML name, or null when there is none or the filters leave it out.
	 */
	private Field findField(Map<String, Field> props, String key, Class<?> cls) {
		if (adapter != null) {
			String modName = adapter.toModelProp(key, cls);
			if (modName != null) {
				key = modName;
			}
		}
		Field field = props.get(key);
		if (field != null && ModelTrans.checkFilter(cls, key, field, adapter)) {
			return field;
		}
		return null;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object readMap(Element el, Class<?> cls, Type declared) {
		Type valType = declared instanceof ParameterizedType ? ((ParameterizedType) declared).getActualTypeArguments()[1] : Object.class;
		Class<?> valCls = rawClass(valType);
		try {
			Map map = Modifier.isAbstract(cls.getModifiers()) || cls == Object.class ? new LinkedHashMap() : (Map) cls.newInstance();
			NamedNodeMap attrs = el.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				if (!TYPE_ATTR.equals(attr.getName())) {
					map.put(attr.getName(), DataTypeUtil.parseStr(attr.getValue(), valCls));
				}
			}
			for (Element child = firstChild(el); child != null; child = nextSibling(child)) {
				map.put(child.getTagName(), readElement(child, valType));
			}
			return map;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e.getMessage() + "初始化错误 ", e);
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Object readList(Element el, Class<?> cls, Type declared) {
		Type itemType;
		if (cls.isArray()) {
			itemType = declared instanceof GenericArrayType ? ((GenericArrayType) declared).getGenericComponentType() : cls.getComponentType();
		}
		else {
			itemType = declared instanceof ParameterizedType ? ((ParameterizedType) declared).getActualTypeArguments()[0] : Object.class;
		}
		List<Object> items = new ArrayList<Object>();
		for (Element child = firstChild(el); child != null; child = nextSibling(child)) {
			// an empty item of a model list is the null it was written from
			boolean empty = ITEM.equals(child.getTagName()) && !child.hasAttributes() && !child.hasChildNodes()
					&& ModelManager.get().isModelClass(rawClass(itemType));
			items.add(empty ? null : readElement(child, itemType));
		}
		if (cls.isArray()) {
			Object arr = Array.newInstance(rawClass(itemType), items.size());
			for (int i = 0; i < items.size(); i++) {
				Array.set(arr, i, items.get(i));
			}
			return arr;
		}
		try {
			Collection col = Modifier.isAbstract(cls.getModifiers()) ? (Set.class.isAssignableFrom(cls) ? new LinkedHashSet() : new ArrayList()) : (Collection) cls.newInstance();
			col.addAll(items);
			return col;
		} catch (InstantiationException | IllegalAccessException e) {
			throw new RuntimeException(e.getMessage() + "初始化错误 ", e);
		}
	}
	
	private static Element firstChild(Element el) {
		return nextElement(el.getFirstChild());
	}
	
	private static Element nextSibling(Element el) {
		return nextElement(el.getNextSibling());
	}
	
	private static Element nextElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
	
	private static Class<?> rawClass(Type type) {
		if (type instanceof Class) {
			return (Class<?>) type;
		}
		if (type instanceof ParameterizedType) {
			return (Class<?>) ((ParameterizedType) type).getRawType();
		}
		if (type instanceof GenericArrayType) {
			return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
		}
		if (type instanceof WildcardType) {
			return rawClass(((WildcardType) type).getUpperBounds()[0]);
		}
		return Object.class;
	}
	
}
