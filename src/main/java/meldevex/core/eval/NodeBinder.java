package meldevex.core.eval;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds variables: gives a copy of the tree in which each variable the bindings hold is replaced by its
 * value.
 */
public class NodeBinder {

	public static ExprNode bind(ExprNode node, Bindings bindings, Evaluator evaluator) {
		if (node == null) {
			return null;
		}
		if (node.isVariable() && bindings.has(node.getValue())) {
			return new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_VALUE, bindings.getValue(node.getValue()));
		}
		ExprNode copy = node.copy();
		copy.setLeft(bind(node.getLeft(), bindings, evaluator));
		copy.setRight(node.getKind() == ExprNode.KIND_MEMBER ? node.getRight() : bind(node.getRight(), bindings, evaluator));
		if (node.getArgs() != null) {
			List<ExprNode> args = new ArrayList<ExprNode>(node.getArgs().size());
			for (ExprNode arg : node.getArgs()) {
				args.add(bind(arg, bindings, evaluator));
			}
			copy.setArgs(args);
		}
		return copy;
	}
}
