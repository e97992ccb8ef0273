package meldevex.core.eval;

import meldevex.api.clmt.IService;
import meldevex.core.builtin.Coercion;
import meldevex.core.expr.ScriptContext;
import meldevex.core.service.ServiceHub;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Evaluates expressions.
 * <p>Names are read from the bindings, then from the script context's functions, then from the
 * registry's globals and namespaces. A function
 * gets its arguments evaluated, or unevaluated as a CallArgs when it asks for that
 * (takesCallArgs). Methods on objects are the @QueryMeta methods registered for their types;
 * members are read through the registry's accessor. $ext:[name] is the service registered under
 * the name, and its $run(...) its call(...).
 */
public class Evaluator {

	private FunctionRegistry registry;

	public Evaluator(FunctionRegistry registry) {
		this.registry = registry;
	}

	public Object evaluate(ExprNode root, Bindings bindings) {
		return eval(root, bindings);
	}

	/**
	 * The child arguments of an argument node: the arguments of a call, or the items of a list literal.
	 */
	public CallArgs evalArgs(ExprNode node, Bindings bindings) {
		List<ExprNode> items = node.getArgs();
		return new CallArgs(items != null ? items : Collections.<ExprNode>emptyList(), this, bindings);
	}

	public Object eval(ExprNode node, Bindings bindings) {
		switch (node.getType()) {
		case ExprNode.TYPE_LEAF:
			if (node.isName()) {
				return resolveName((String) node.getValue(), bindings);
			}
			return node.getValue();
		case ExprNode.TYPE_CALL:
			return evalCall(node, bindings);
		case ExprNode.TYPE_LITERAL:
			if (node.getKind() == ExprNode.KIND_LIST) {
				List<Object> list = new ArrayList<Object>();
				for (ExprNode item : node.getArgs()) {
					list.add(eval(item, bindings));
				}
				return list;
			}
			Map<Object, Object> map = new LinkedHashMap<Object, Object>();
			List<ExprNode> items = node.getArgs();
			for (int i = 0; i + 1 < items.size(); i += 2) {
				map.put(items.get(i).getValue(), eval(items.get(i + 1), bindings));
			}
			return map;
		default:
			return evalOperator(node, bindings);
		}
	}

	private Object resolveName(String name, Bindings bindings) {
		if (bindings.has(name)) {
			return bindings.getValue(name);
		}
		Object function = bindings instanceof ScriptContext ? ((ScriptContext) bindings).findFunction(name) : null;
		if (function != null) {
			return function;
		}
		FunctionTable table = registry.getFunctionTable();
		if (table.getGlobals().containsKey(name)) {
			return table.getGlobals().get(name);
		}
		Map<String, Object> ns = table.getNamespaces().get(name);
		if (ns != null) {
			return ns;
		}
		Class<? extends IService> service = ServiceHub.findService(name);
		if (service != null) {
			try {
				return service.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				throw new QueryException(name, " 服务无法创建: " + e);
			}
		}
		throw new QueryException(name, " 未定义");
	}

	private Object operand(ExprNode node, Bindings bindings) {
		return registry.getOperators().unwrap(eval(node, bindings));
	}

	private Object evalOperator(ExprNode node, Bindings bindings) {
		ExprNode l = node.getLeft();
		ExprNode r = node.getRight();
		switch (node.getKind()) {
		case ExprNode.KIND_COMMA:
			eval(l, bindings);
			return eval(r, bindings);
		case ExprNode.KIND_OR:
			return Coercion.toBoolean(operand(l, bindings)) || Coercion.toBoolean(operand(r, bindings));
		case ExprNode.KIND_AND:
			return Coercion.toBoolean(operand(l, bindings)) && Coercion.toBoolean(operand(r, bindings));
		case ExprNode.KIND_NOT:
			return !Coercion.toBoolean(operand(l, bindings));
		case ExprNode.KIND_NEG:
			return ValueOps.negate(operand(l, bindings));
		case ExprNode.KIND_POS:
			return Coercion.toNumber(operand(l, bindings));
		case ExprNode.KIND_EQ:
			return equal(operand(l, bindings), operand(r, bindings));
		case ExprNode.KIND_NE:
			return !equal(operand(l, bindings), operand(r, bindings));
		case ExprNode.KIND_LT:
			return ValueOps.compareValues(operand(l, bindings), operand(r, bindings)) < 0;
		case ExprNode.KIND_LE:
			return ValueOps.compareValues(operand(l, bindings), operand(r, bindings)) <= 0;
		case ExprNode.KIND_GT:
			return ValueOps.compareValues(operand(l, bindings), operand(r, bindings)) > 0;
		case ExprNode.KIND_GE:
			return ValueOps.compareValues(operand(l, bindings), operand(r, bindings)) >= 0;
		case ExprNode.KIND_ADD:
			return ValueOps.add(operand(l, bindings), operand(r, bindings));
		case ExprNode.KIND_SUB:
			return ValueOps.subtract(operand(l, bindings), operand(r, bindings));
		case ExprNode.KIND_MUL:
			return ValueOps.multiply(operand(l, bindings), operand(r, bindings));
		case ExprNode.KIND_DIV:
			return ValueOps.divide(operand(l, bindings), operand(r, bindings));
		case ExprNode.KIND_MOD:
			return ValueOps.remainder(operand(l, bindings), operand(r, bindings));
		case ExprNode.KIND_MEMBER:
			return registry.getAccessor().getProperty(operand(l, bindings), r.getValue());
		case ExprNode.KIND_INDEX:
			return registry.getAccessor().getProperty(operand(l, bindings), eval(r, bindings));
		default:
			throw new QueryException(String.valueOf(node.getValue()), " : 不支持的运算");
		}
	}

	/**
	 * Values of types that cannot be compared, such as a string and a number, are not equal.
	 */
	private static boolean equal(Object a, Object b) {
		try {
			return ValueOps.equalValues(a, b);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private Object evalCall(ExprNode node, Bindings bindings) {
		ExprNode callee = node.getCall();
		List<ExprNode> args = node.getArgs();
		if (callee.isName()) {
			String name = (String) callee.getValue();
			Object f = bindings.has(name) ? bindings.getValue(name) : registry.getFunctionTable().getGlobals().get(name);
			if (f instanceof Function) {
				return invoke((Function) f, args, bindings);
			}
			throw new QueryException(name + "()", " 函数未定义");
		}
		if (callee.getKind() == ExprNode.KIND_MEMBER) {
			Object target = eval(callee.getLeft(), bindings);
			return callMethod(target, (String) callee.getRight().getValue(), args, bindings);
		}
		Object f = eval(callee, bindings);
		if (f instanceof Function) {
			return invoke((Function) f, args, bindings);
		}
		throw new QueryException(callee.toString() + "()", " 不是函数");
	}

	private Object callMethod(Object target, String name, List<ExprNode> args, Bindings bindings) {
		if (target == null) {
			throw new QueryException(name + "()", " 的调用对象为空");
		}
		if (target instanceof IService && name.equals("$run")) {
			return ((IService) target).call(evalAll(args, bindings));
		}
		if (target instanceof Map) {
			Object f = ((Map<?, ?>) target).get(name);
			if (f instanceof Function) {
				return invoke((Function) f, args, bindings);
			}
		}
		Invoker invoker = registry.findMethod(target, name);
		if (invoker != null) {
			try {
				if (invoker.canInvokeDirectly()) {
					return invoker.invoke(target, evalAll(args, bindings));
				}
				return invoker.invoke(target, new CallArgs(args, this, bindings));
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) throw (RuntimeException) cause;
				throw new QueryException(name + "()", " 执行异常: " + cause);
			} catch (IllegalAccessException e) {
				throw new QueryException(name + "()", " 执行异常: " + e.getMessage());
			}
		}
		Object f = registry.getAccessor().getProperty(target, name);
		if (f instanceof Function) {
			return invoke((Function) f, args, bindings);
		}
		throw new QueryException(name + "()", " 方法不存在: " + ValueOps.typeName(target));
	}

	private Object[] evalAll(List<ExprNode> args, Bindings bindings) {
		Object[] values = new Object[args.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = eval(args.get(i), bindings);
		}
		return values;
	}

	private Object invoke(Function f, List<ExprNode> args, Bindings bindings) {
		if (f.takesCallArgs()) {
			return f.call(new CallArgs(args, this, bindings));
		}
		return f.call(evalAll(args, bindings));
	}
}
