package meldevex.core.query;

import meldevex.core.api.Group;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.EvalContext;
import meldevex.core.eval.ExprNode;
import meldevex.core.eval.FunctionRegistry;
import meldevex.core.eval.QueryMeta;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Skips the names in the arguments of DataSet's query methods (those taking a CallArgs), such as
 * score in q.count(score > 20): they are read from each row, not from the templet, unless the
 * templet names a parameter or component so. A call on a global or a namespace, such as
 * Math.max(a, b) or List.get(l, 0), is no such method.
 */
public class QueryEvalContext extends EvalContext {

	private static final Set<String> methods = new HashSet<String>();

	static {
		for (Method m : DataSet.class.getMethods()) {
			QueryMeta meta = m.getAnnotation(QueryMeta.class);
			if (meta != null && Arrays.equals(m.getParameterTypes(), new Class<?>[] { CallArgs.class })) {
				methods.add(meta.name());
			}
		}
	}

	private Group target;

	public QueryEvalContext(Group target) {
		this.target = target;
	}

	@Override
	public boolean shouldSkip(ExprNode node, List<ExprNode> calls) {
		String name = String.valueOf(node.getValue());
		if (target.findParam(name) != null || target.findResult(name) != null || target.findOutput(name) != null) {
			return false;
		}
		for (ExprNode call : calls) {
			ExprNode callee = call.getCall();
			if (callee.getKind() == ExprNode.KIND_MEMBER && methods.contains(callee.getRight().getValue())
					&& !FunctionRegistry.getInstance().getGlobalScope().contains(callee.getLeft().getValue())) {
				return true;
			}
		}
		return false;
	}
}
