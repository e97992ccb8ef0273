/*
 * Builds the Str namespace's function table, keyed by each function's getName and kept in
 * registration order.
 */
package meldevex.core.strfunc;

import meldevex.core.eval.Function;

import java.util.LinkedHashMap;
import java.util.Map;

public class StrFunctions {

    public static final String namespace = "Str";
    public static final String description = "字符串工具集";

    public static Map<String, Function> allFunctions() {

        final Map<String, Function> functions = new LinkedHashMap<>();

        register(new FillFunction(), functions);           // 字符串填充函数
        register(new BlankFunction(), functions);          // isBlank(string) 是否空字符串
        register(new JoinFunction(), functions);

        return functions;
    }

    private static void register(Function func, Map<String, Function> functions) {
        // A function registered later under the same name replaces the earlier entry.
        functions.put(func.getName(), func);
    }
}
