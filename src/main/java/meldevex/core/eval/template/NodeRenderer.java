package meldevex.core.eval.template;

/**
 * Names a function in script text written by ExprWriter(true).
 */
public abstract class NodeRenderer {

	public abstract String getName();
}
