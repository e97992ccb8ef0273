/*
 * Implements the clmt script function: it checks the path, the optional params map and the target,
 * loads the templet, renders it with the params, and returns the whole result or one target's
 * entry. A thread-local stack of the paths being rendered rejects a path that is already in
 * progress on the same thread, so recursive references fail instead of looping. Each successful
 * pushCall is paired with popCall in the finally block, and the caller's ScriptContext is put back
 * afterwards.
 */
package meldevex.core.script.func;

import meldevex.common.StrKit;
import meldevex.core.api.Templet;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.expr.ScriptContext;
import meldevex.core.log.MeldevexLog;
import meldevex.core.webapp.MeldevexSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * 模板引用函数
 */
@QueryDoc(
        category = "common",
        desc = "模板引用函数",
        syntax = "clmt(path, params, target)",
        params = {"path", "params", "target"},
        paramDescs = {"模板路径", "模板的参数，json格式", "调用目标，输出项或提交操作"},
        examples = "clmt('dict/cache', {name: 'roles'})")
public class ClmtRefFunction extends Function {

    // 函数引用的模板调用栈
    private static ThreadLocal<LinkedList<String>> callStack = new ThreadLocal<>();

    @Override
    public Object call(Object... args) {
        if (args.length < 1) {
            throw new QueryException(getName() + "()", "缺少必要的参数");
        }

        if (!(args[0] instanceof String)) {
            throw new QueryException(getName() + "()", "第1个参数应为字符串类型");
        }
        String path = (String) args[0];

        Map<Object, Object> params = null;
        String target = null;
        // With one argument, or a null second argument, rendering gets a fresh empty map, so
        // params is never null below.
        if (args.length > 1) {
            if (args[1] == null) {
                params = new HashMap<>();
            } else if (args[1] instanceof Map) {
                params = (Map<Object, Object>) args[1];
            } else {
                throw new QueryException(getName() + "()", "第2个参数应为json对象");
            }

            if (args.length > 2) {
                if (!(args[2] instanceof String)) {
                    throw new QueryException(getName() + "()", "第3个参数应为字符串类型");
                } else {
                    target = (String) args[2];
                    // The target is written into the same map object that was passed as the second
                    // argument.
                    params.put("target", target);
                }
            }
        } else {
            params = new HashMap<>();
        }

        // Any load result that is not a Templet skips rendering and ends in the load error thrown
        // at the bottom.
        Object templet = Templet.getLoader().loadTemplet(path);
        if (templet instanceof Templet) {
            ScriptContext context = ScriptContext.getCurrent();
            boolean pushed = false;

            try {
                // A cycle error thrown here is caught below and rethrown with the template path.
                // pushed stays false in that case, so nothing is popped.
                pushCall(path);
                pushed = true;

                // 执行模板
                if (MeldevexSettings.developMode) {
                    MeldevexLog.sys().info("clmt()函数引用模板[" + path + "]开始执行...");
                }

                TemplateRenderer renderer = new TemplateRenderer();
                Object res = renderer.render((Templet) templet, params, null);
                // With target "a", the value under "a" is returned. With "a,b" the comma keeps the
                // whole result map.
                if (res instanceof Map && StrKit.notBlank(target) && target.indexOf(',') < 0) {
                    // 单个调用目标时，取该目标的结果作为返回值
                    res = ((Map) res).get(target);
                }

                if (MeldevexSettings.developMode) {
                    MeldevexLog.sys().info("clmt()函数引用模板[" + path + "]执行结束");
                }

                return res;
            } catch (Exception ex) {
                throw new RuntimeException(getName() + "()函数执行异常, 模板 " + path + " 运行错误: " + ex.getMessage());
            } finally {
                // Only a path that pushCall registered is popped, never the caller's.
                if (pushed) {
                    popCall();
                }
                if (context != null) {
                    // The thread's current ScriptContext is set back to the one captured before
                    // rendering, so the caller goes on with its own context.
                    ScriptContext.setCurrent(context);
                }
            }
        }

        throw new RuntimeException(getName() + "()函数执行异常, 加载模板出错 : " + path);
    }

    /**
     * 记录被调用的模板，避免出现模板递归调用，出现死循环
     */
    private void pushCall(String path) {
        // The stack is per thread and created lazily, so concurrent requests never see each
        // other's paths.
        LinkedList<String> calls = callStack.get();
        if (calls == null) {
            calls = new LinkedList<>();
            callStack.set(calls);
        }

        // Example: A references B, which references A. The stack is [A, B] when A is pushed again,
        // so contains finds it and the call fails.
        if (calls.contains(path)) {
            // 检测到循环调用
            throw new RuntimeException("clmt模板[" + path + "]循环引用");
        } 

        calls.addLast(path);
    }

    /**
     * 弹出最后一次的调用记录
     */
    private void popCall() {
        LinkedList<String> calls = callStack.get();
        if (calls != null) {
            // removeLast drops the most recent path. An emptied list is removed from the
            // ThreadLocal rather than kept on the thread.
            calls.removeLast();
            if (calls.size() == 0) {
                callStack.remove();
            }
        }
    }

    @Override
    public String getName() {
        return "clmt";
    }
}
