/*
 * Keeps one optional EvalContext per thread, which decides whether a call node with given
 * arguments should be skipped. Passing null to setCurrent removes the thread's entry rather than
 * storing null.
 */
package meldevex.core.eval;

import java.util.List;

/**
 * 评估上下文
 * 
 */
public abstract class EvalContext {

    private static ThreadLocal<EvalContext> current = new ThreadLocal<EvalContext>();

    /**
     * 获取当前线程的评估上下文
     */
    public static EvalContext getCurrent() {
        return current.get();
    }

    public static void setCurrent(EvalContext context) {
        if (context != null) {
            current.set(context);
        } else {
            current.remove();
        }
    }

    /**
     * 判断给定的节点是否应该被忽略
     */
    public abstract boolean shouldSkip(ExprNode funcNode, List<ExprNode> args);

}
