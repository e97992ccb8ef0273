/*
 * Adapts call(Object...) to invoke(CallArgs). takesCallArgs is fixed to true, and call passes only
 * args[0], cast to CallArgs, so any further arguments are ignored.
 */
package meldevex.core.eval;

/**
 * 只有一个参数的函数.
 * 
 */
public abstract class SingleArgFunction extends Function {

    @Override
    public final boolean takesCallArgs() {
        return true;
    }

    @Override
    public final Object call(Object... args) {
        return invoke((CallArgs) args[0]);
    }

    /**
     * 以第一个参数调用
     */
    public abstract Object invoke(CallArgs arg);
}
