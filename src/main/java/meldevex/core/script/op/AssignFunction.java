/*
 * assign(name, value[, inChain]) stores a value under a string name in the handler's ScriptContext
 * and returns the value. With a third argument of TRUE it uses assignInChain, otherwise put. A
 * name that already resolves to a named object is refused.
 */
package meldevex.core.script.op;

import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;
import meldevex.core.expr.ScriptContext;

/**
 * 赋值函数
 */
public class AssignFunction extends SingleArgFunction {
    @Override
    public Object invoke(CallArgs args) {
        if (args.size() < 2) {
            throw new QueryException(getName() + "()", "缺少必要的参数");
        }

        Object key = args.getValue(0);
        if (!(key instanceof String)) {
            throw new QueryException(getName() + "()", "第一个参数应为字符串类型");
        }

        ScriptContext cntxt = args.getHandler();
        // Any non-null named object blocks the assignment, and this check runs before the value
        // argument is read.
        Object namedObj = cntxt.getNamedObject((String) key);
        if (namedObj != null) {
            // 已命名的对象不能赋值
            throw new RuntimeException("不能对参数" + key + "进行赋值操作");
        }

        Object value = args.getValue(1);

        boolean isInChain = false;
        if (args.size() > 2) {
            // Only Boolean TRUE selects chain assignment, while a string "true" or 1 falls back to
            // put.
            isInChain = Boolean.TRUE.equals(args.getValue(2));
        }

        if (isInChain) {
            cntxt.assignInChain(key, value);
        } else {
            cntxt.put(key, value);
        }
        return value;
    }

    @Override
    public String getName() {
        return "assign";
    }
}
