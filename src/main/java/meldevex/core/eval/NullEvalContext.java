/*
 * Context whose shouldSkip returns false for every node, so Formula.collectNodes keeps every
 * variable token.
 */
package meldevex.core.eval;

import java.util.List;

/**
 * 不忽略任何节点的默认上下文
 */
final class NullEvalContext extends EvalContext {
    @Override
    public boolean shouldSkip(ExprNode node, List<ExprNode> arguments) {
        return false;
    }
}
