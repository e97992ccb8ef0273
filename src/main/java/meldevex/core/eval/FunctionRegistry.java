package meldevex.core.eval;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The function registry: global functions and values, namespaces, the @QueryMeta methods of types, and the
 * compiler of expressions.
 */
public class FunctionRegistry {

	private static final FunctionRegistry instance = new FunctionRegistry();

	private FunctionTable functionTable = new FunctionTable();
	private OperatorTypes operators = new OperatorTypes();
	private PropertyAccessor accessor = new PropertyAccessor(this);
	private Evaluator evaluator = new Evaluator(this);
	/**
	 * Methods by the type they serve, in registration order.
	 */
	private Map<Class<?>, Map<String, Invoker>> methods = new LinkedHashMap<Class<?>, Map<String, Invoker>>();

	public static FunctionRegistry getInstance() {
		return instance;
	}

	public Formula compile(String expr) {
		return compile(expr, false);
	}

	/**
	 * Compiles an expression; with tokenOnly a text that is no whole expression gives its tokens and no tree.
	 */
	public Formula compile(String expr, boolean tokenOnly) {
		return new Formula(new Parser(expr).parse(tokenOnly), evaluator);
	}

	/**
	 * 取表达式的编译结果
	 */
	public Formula lookup(String expr) {
		return compile(expr);
	}

	public boolean hasNamespace(String name) {
		return functionTable.getNamespaces().containsKey(name);
	}

	/**
	 * 注册全局变量或函数
	 */
	public void register(String name, Object value) {
		functionTable.getGlobals().put(name, value);
	}

	public void add(String name, Object value) {
		register(name, value);
	}

	/**
	 * Registers functions in a namespace, as ns.name(...)
	 */
	public void register(String ns, Map<String, Function> functions) {
		namespace(ns).putAll(functions);
	}

	/**
	 * Registers a module function, under the module alias as namespace.
	 */
	public void registerFunctions(String alias, Map<String, Object> functions) {
		namespace(alias).putAll(functions);
	}

	private Map<String, Object> namespace(String ns) {
		Map<String, Object> map = functionTable.getNamespaces().get(ns);
		if (map == null) {
			map = new ConcurrentHashMap<String, Object>();
			functionTable.getNamespaces().put(ns, map);
		}
		return map;
	}

	public void add(Class<?> type) {
		register(type);
	}

	/**
	 * Registers the @QueryMeta methods of types. A BuiltinObject serves the types its @QueryMeta lists and its
	 * methods take the target first; any other class serves itself.
	 */
	public synchronized void register(Class<?> type) {
		QueryMeta typeMeta = type.getAnnotation(QueryMeta.class);
		String owner = type.getSimpleName();
		Class<?>[] served = { type };
		if (typeMeta != null) {
			owner = !typeMeta.type().isEmpty() ? typeMeta.type() : !typeMeta.name().isEmpty() ? typeMeta.name() : owner;
			if (typeMeta.types().length > 0) {
				served = typeMeta.types();
			}
		}
		Converter converter = null;
		if (BuiltinObject.class.isAssignableFrom(type)) {
			try {
				converter = (Converter) type.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				throw new RuntimeException("无法创建内置对象 " + type.getName(), e);
			}
		}
		Map<String, Invoker> table = new LinkedHashMap<String, Invoker>();
		for (Method m : type.getMethods()) {
			QueryMeta meta = m.getAnnotation(QueryMeta.class);
			if (meta == null) {
				continue;
			}
			String name = !meta.jsName().isEmpty() ? meta.jsName() : !meta.name().isEmpty() ? meta.name()
					: !meta.separator().isEmpty() ? meta.separator() : m.getName();
			Class<?>[] params = m.getParameterTypes();
			if (converter != null) {
				Class<?>[] rest = new Class<?>[Math.max(params.length - 1, 0)];
				System.arraycopy(params, params.length - rest.length, rest, 0, rest.length);
				params = rest;
			}
			MethodInvoker invoker = new MethodInvoker();
			invoker.setMethod(m);
			invoker.setConverter(converter);
			invoker.setParamTypes(params);
			invoker.setName(name);
			invoker.setOwner(owner);
			invoker.setCacheable(meta.cacheable());
			invoker.setDirect(!(params.length == 1 && params[0] == CallArgs.class));
			table.put(name, invoker);
		}
		for (Class<?> t : served) {
			Map<String, Invoker> existing = methods.get(t);
			if (existing == null) {
				methods.put(t, new LinkedHashMap<String, Invoker>(table));
			} else {
				existing.putAll(table);
			}
		}
	}

	/**
	 * The method registered under name for the target's type, or null.
	 */
	synchronized Invoker findMethod(Object target, String name) {
		Class<?> c = target.getClass();
		Map<String, Invoker> table = methods.get(c);
		if (table != null && table.containsKey(name)) {
			return table.get(name);
		}
		for (Map.Entry<Class<?>, Map<String, Invoker>> e : methods.entrySet()) {
			if (e.getKey().isInstance(target) && e.getValue().containsKey(name)) {
				return e.getValue().get(name);
			}
		}
		return null;
	}

	public OperatorTypes getOperators() {
		return operators;
	}

	public FunctionTable getFunctionTable() {
		return functionTable;
	}

	/**
	 * Global names: globals and namespaces.
	 */
	public Collection<String> getGlobalScope() {
		Set<String> names = new HashSet<String>(functionTable.getGlobals().keySet());
		names.addAll(functionTable.getNamespaces().keySet());
		return names;
	}

	public PropertyAccessor getAccessor() {
		return accessor;
	}
}
