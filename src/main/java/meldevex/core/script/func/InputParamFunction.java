/*
 * inputParam(name) only checks that its first argument is a string and always returns null. It
 * also returns false from requiresScope.
 */
package meldevex.core.script.func;

import meldevex.core.eval.QueryException;
import meldevex.core.eval.Function;

/**
 * 输入参数函数，校验参数后返回null
 */
public class InputParamFunction extends Function {

    @Override
    public Object call(Object... args) {
        if (args.length < 1) {
            throw new QueryException(getName() + "()", "缺少必要的参数");
        }

        if (!(args[0] instanceof String)) {
            throw new QueryException(getName() + "()", "第1个参数应为字符串类型");
        }

        return null;
    }

    @Override
    protected boolean requiresScope() {
        return false;
    }

    @Override
    public String getName() {
        return "inputParam";
    }
}
