/*
 * console_log converts its first argument to a string, writes it to the system log at info level,
 * and returns that string.
 */
package meldevex.core.script.func;

import meldevex.common.StrKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.log.MeldevexLog;

/**
 * 调试信息输出到控制台
 */
@QueryDoc(category = "common", desc = "在控制台输出调试信息", syntax = "console_log(message)")
public class ConsoleLogFunction extends Function {
    @Override
    public Object call(Object... args) {
        // Calling it with no arguments is an error.
        if (args.length < 1) {
            throw new QueryException(getName() + "()", "缺少必要的参数");
        }

        String msg = StrKit.toStr(args[0], true);
        MeldevexLog.sys().info(msg);

        return msg;
    }

    @Override
    public String getName() {
        return "console_log";
    }
}
