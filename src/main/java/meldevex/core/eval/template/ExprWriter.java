/*
 * Turns an ExprNode tree back into expression text by recursive descent, appending to a single
 * StringBuilder that build() returns, so the text of successive write calls is concatenated. Each
 * node's position serves as its precedence level. An operand is put in parentheses when its level
 * is lower than its parent's, or equal to it on the right side. Calls, list and map literals,
 * unary, member, index and binary nodes each have their own layout. Leaves write names as they are
 * and strings in single quotes.
 */
package meldevex.core.eval.template;

import meldevex.core.eval.Bindings;
import meldevex.core.eval.Evaluator;
import meldevex.core.eval.ExprNode;
import meldevex.core.eval.Function;
import meldevex.core.eval.FunctionRegistry;

import java.util.List;

/**
 * Writes a syntax tree as expression text. In script mode a function with a renderer is written under the
 * renderer's name.
 */
public class ExprWriter {

	private final boolean script;
	private final StringBuilder sb = new StringBuilder();

	public ExprWriter() {
		this(false);
	}

	public ExprWriter(boolean script) {
		this.script = script;
	}

	/**
	 * The bindings and evaluator play no part in the text.
	 */
	public void write(ExprNode node, Bindings bindings, Evaluator evaluator) {
		write(node);
	}

	private void write(ExprNode node) {
		if (node == null) {
			return;
		}
		int level = node.getPosition();
		switch (node.getType()) {
		case ExprNode.TYPE_LEAF:
			writeLeaf(node);
			return;
		case ExprNode.TYPE_CALL:
			ExprNode callee = node.getCall();
			if (script && callee.isFunctionName()) {
				// The callee name is looked up in the shared registry's global function table.
				// Only a Function that has a renderer is written under another name.
				Object f = FunctionRegistry.getInstance().getFunctionTable().getGlobals().get(callee.getValue());
				NodeRenderer renderer = f instanceof Function ? ((Function) f).getRenderer() : null;
				sb.append(renderer != null ? renderer.getName() : callee.getValue());
			} else {
				writeOperand(callee, level, false);
			}
			writeItems("(", node.getArgs(), ")", false);
			return;
		case ExprNode.TYPE_LITERAL:
			if (node.getKind() == ExprNode.KIND_LIST) {
				writeItems("[", node.getArgs(), "]", false);
			} else {
				// Map literal args alternate key and value. Even entries are keys, written as raw
				// values, so args [a, 1] give {a:1}.
				writeItems("{", node.getArgs(), "}", true);
			}
			return;
		default:
			break;
		}
		switch (node.getKind()) {
		case ExprNode.KIND_NOT:
		case ExprNode.KIND_NEG:
		case ExprNode.KIND_POS:
			sb.append(node.getValue());
			writeOperand(node.getLeft(), level, false);
			return;
		case ExprNode.KIND_MEMBER:
			writeOperand(node.getLeft(), level, false);
			sb.append('.').append(node.getRight().getValue());
			return;
		case ExprNode.KIND_INDEX:
			writeOperand(node.getLeft(), level, false);
			sb.append('[');
			write(node.getRight());
			sb.append(']');
			return;
		default:
			writeOperand(node.getLeft(), level, false);
			// A comma is written as ", " with no leading space. Any other operator is its value
			// padded with spaces, as in a + b.
			sb.append(node.getKind() == ExprNode.KIND_COMMA ? ", " : " " + node.getValue() + " ");
			writeOperand(node.getRight(), level, true);
		}
	}

	private void writeOperand(ExprNode child, int level, boolean right) {
		int childLevel = child.getPosition();
		// A negative level never brackets. For a - (b - c) the right child has the same level as
		// its parent, so right=true adds brackets. In (a - b) - c the equal-level left child is
		// written as a - b - c.
		boolean paren = childLevel >= 0 && (childLevel < level || (right && childLevel == level));
		if (paren) sb.append('(');
		write(child);
		if (paren) sb.append(')');
	}

	private void writeItems(String open, List<ExprNode> items, String close, boolean pairs) {
		sb.append(open);
		for (int i = 0; i < items.size(); i++) {
			if (i > 0) sb.append(pairs && i % 2 == 1 ? ":" : ",");
			ExprNode item = items.get(i);
			if (pairs && i % 2 == 0) {
				sb.append(item.getValue());
			} else {
				write(item);
			}
		}
		sb.append(close);
	}

	private void writeLeaf(ExprNode node) {
		Object value = node.getValue();
		if (node.isName()) {
			sb.append(value);
		} else if (value instanceof String) {
			// Backslashes are escaped before quotes; otherwise the backslash added before each
			// quote would itself be doubled. For example, a'b is written as 'a\'b'.
			sb.append('\'').append(((String) value).replace("\\", "\\\\").replace("'", "\\'")).append('\'');
		} else {
			sb.append(value);
		}
	}

	public String build() {
		return sb.toString();
	}
}
