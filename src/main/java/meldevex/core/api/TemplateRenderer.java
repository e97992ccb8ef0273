package meldevex.core.api;

import meldevex.common.StrKit;
import meldevex.core.calc.CalcCache;
import meldevex.core.calc.CalcLog;
import meldevex.core.calc.CalcRunner;
import meldevex.core.calc.Calculator;
import meldevex.core.calc.Evaluable;
import meldevex.core.component.BaseComponent;
import meldevex.core.component.ParameterComponent;
import meldevex.core.expr.ScriptContext;
import meldevex.core.query.QueryEvalContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 模版执行器: 绑定参数, 计算调用目标及其依赖的组件, 返回各目标的结果.
 * <p>
 * 调用目标由保留参数 "target" 给出, 多个目标以逗号分隔; 没有时为全部输出项.
 * </p>
 */
public class TemplateRenderer {

    /**
     * @param templet 模版
     * @param data    参数表, Map 或 HttpServletRequest
     * @param context 执行所用的上下文; 为 null 时取 ScriptContext.getOrCreateInstance()
     * @return 以目标名称为键的结果
     */
    public Map<String, Object> render(Templet templet, Object data, ScriptContext context) {
        if (context == null) {
            context = ScriptContext.getOrCreateInstance();
        }
        // Functions such as clmt() and the library loader find the context as the thread's current
        // one.
        ScriptContext.setCurrent(context);
        context.setEngine(templet);
        if (templet.getTargetAsScope() != null) {
            context.bindParams(templet.getTargetAsScope());
        }

        Group target = templet.getTarget();
        for (ParameterComponent p : target.getParams()) {
            p.setValue(getParam(data, p.getName()));
        }
        // The page a request asks the target queries for
        context.putNamedObject(ReservedKeys.KEY_PAGE_NUM, getParam(data, ReservedKeys.KEY_PAGE_NUM));
        context.putNamedObject(ReservedKeys.KEY_PAGE_SIZE, getParam(data, ReservedKeys.KEY_PAGE_SIZE));

        List<String> names = new ArrayList<String>();
        String targetNames = StrKit.toStr(getParam(data, "target"), false);
        if (StrKit.notBlank(targetNames)) {
            Collections.addAll(names, StrKit.splitAndTrim(targetNames, ","));
        } else if (target.getOutputs() != null) {
            for (BaseComponent output : target.getOutputs()) {
                names.add(output.getName());
            }
        }

        // Each target comes after the components it depends on, in templet order; a component
        // shared by several targets runs once.
        CalcRunner runner = new CalcRunner(target, new QueryEvalContext(target));
        List<ParameterComponent> parameters = new ArrayList<ParameterComponent>();
        LinkedHashSet<BaseComponent> components = new LinkedHashSet<BaseComponent>();
        for (String name : names) {
            BaseComponent node = target.findOutput(name);
            if (node == null) {
                node = target.findOperation(name);
            }
            if (node == null) {
                throw new RuntimeException("模版中没有调用目标 [" + name + "]");
            }
            components.addAll(runner.collectDependencies(name, parameters));
            components.add(node);
        }
        context.putNamedObject("target", names);
        CalcLog.logParams(parameters);

        List<Evaluable> list = new ArrayList<Evaluable>(parameters);
        for (BaseComponent component : components) {
            list.add(StrKit.notBlank(component.getCacheId()) ? new CachedComponent(component) : component);
        }
        // A component that stops the run (a failed parameter check) leaves the reason as label.
        if (!Calculator.create().run(list, context)) {
            throw new RuntimeException(context.getLabel());
        }

        // A logic grid is registered among the context's functions, not bound as a value.
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (String name : names) {
            result.put(name, context.has(name) ? context.getValue(name) : context.findFunction(name));
        }
        return result;
    }

    /**
     * A request gives one value as a String and several as a String[].
     */
    private static Object getParam(Object data, String name) {
        if (data instanceof HttpServletRequest) {
            String[] values = ((HttpServletRequest) data).getParameterValues(name);
            return (values != null && values.length == 1) ? values[0] : values;
        }
        return data != null ? ((Map<?, ?>) data).get(name) : null;
    }

    /**
     * A component with a cache id takes its value from the data cache when it is there.
     */
    private static class CachedComponent implements Evaluable {
        private final BaseComponent component;

        CachedComponent(BaseComponent component) {
            this.component = component;
        }

        @Override
        public boolean evaluate(ScriptContext ctx) {
            return CalcCache.evaluateWithCache(component, ctx);
        }

        @Override
        public String toString() {
            return component.getName();
        }
    }
}
