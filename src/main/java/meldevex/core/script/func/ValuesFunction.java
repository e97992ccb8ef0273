/*
 * values(...) flattens all its arguments into one list. A trailing string (with more than one
 * argument) becomes a property name, and each non-list item is replaced by that property. Without
 * one, ValueSupplier items are unwrapped. addValue and addValues call each other to flatten nested
 * lists.
 */
package meldevex.core.script.func;

import meldevex.core.eval.FunctionRegistry;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.ValueSupplier;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表取值函数
 */
@QueryDoc(
        category = "common",
        desc = "列表取值函数，把多个数组或数据合并到同一个列表中；\n" +
                "如果设置了取值属性名称参数，那么会对合并列表进行逐项取值，并返回一个值列表",
        syntax = "values(data1, dataList,...[, propName])",
        params = {"datas", "propName"},
        paramDescs = {"一项或多项数据，可以是数组也尅是其他类型", "取值时使用的属性名称"})
public class ValuesFunction extends Function {
    @Override
    public Object call(Object... args) {
        List<Object> values = new ArrayList<>();

        String propName = null;
        int len = args.length;
        // values(row, 'name') reads 'name' from row, while values('x') keeps 'x' as data because a
        // single argument is never a property name. In values(list, 'x', 'y'), only 'y' is the
        // property name.
        if (len > 1 && args[len - 1] instanceof String) {
            propName = (String) args[len - 1];
            len--;
        }

        for (int i = 0; i < len; i++) {
            addValue(values, args[i], propName);
        }

        return values;
    }

    /**
     * 添加指定数据项到列表中
     * @param lst 列表
     * @param obj 数据项
     * @param propName 属性名称
     */
    private void addValue(List<Object> lst, Object obj, String propName) {
        // Lists are flattened at any depth, so [[1, 2], 3] adds 1, 2, 3.
        if (obj instanceof List<?>) {
            addValues(lst, (List<Object>) obj, propName);
        } else {
            if (propName == null) {
                if (obj instanceof ValueSupplier) {
                    obj = ((ValueSupplier) obj).get();
                }
            } else {
                // When a property name is given, a ValueSupplier is passed to the accessor as is
                // instead of being unwrapped.
                obj = FunctionRegistry.getInstance().getAccessor().getProperty(obj, propName);
            }

            lst.add(obj);
        }
    }

    /**
     * 添加列表中的多个数据项
     * @param lst      列表
     * @param items    数据项
     * @param propName 属性名
     */
    private void addValues(List<Object> lst, List<Object> items, String propName) {
        for (Object obj : items) {
            addValue(lst, obj, propName);
        }
    }

    @Override
    public String getName() {
        return "values";
    }
}
