/*
 * get(obj, key) reads maps by key and lists by numeric index, and sends everything else to the
 * registry's property accessor. A null object or key, a bad or out-of-range index, and any
 * accessor failure all yield null rather than an error.
 */
package meldevex.core.script.func;

import meldevex.core.eval.FunctionRegistry;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

import java.util.List;
import java.util.Map;

/**
 * 获取对象属性、列表元素值函数
 */
@QueryDoc(category = "common", desc = "从对象或列表中获取属性/子项等", syntax = "get(obj, propName) 或 get(list, index)")
public class GetFunction extends Function {

    @Override
    public Object call(Object... args) {
        if (args.length < 2) {
            throw new QueryException(getName() + "()", "缺少必要的参数");
        }

        Object item = args[0];
        if (item == null || args[1] == null) return null;

        if (item instanceof Map) {
            // 获取项
            return ((Map) item).get(args[1]);
        }

        if (item instanceof List) {
            // 列表取子项，索引必须为数值型
            if (args[1] instanceof Number) {
                // intValue truncates, so 1.9 reads index 1. A negative index or one at or beyond
                // size returns null.
                int idx = ((Number) args[1]).intValue();
                if (idx >= 0 && idx < ((List) item).size()) {
                    return ((List) item).get(idx);
                }
            }

            return null;
        }

        // 获取属性
        try {
            // Any exception from the accessor is swallowed, so a missing property reads as null.
            return FunctionRegistry.getInstance().getAccessor().getProperty(item, args[1]);
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public String getName() {
        return "get";
    }
}
