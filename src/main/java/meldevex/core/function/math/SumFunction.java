/*
 * Adds up numbers across all arguments, descending into nested Lists and reading ValueSupplier
 * values, with anything else counting as zero; the result is a Double, 0.0 when there are no
 * arguments.
 */
package meldevex.core.function.math;

import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.ValueSupplier;

import java.util.List;

@QueryDoc(namespace = "math", description = "汇总求和函数", syntax = "sum(dataArr1, data2, ...)")
public class SumFunction extends Function {
    @Override
    public Object call(Object... args) {
        double sum = 0;
        for(Object val : args) {
            sum += addValue(val);
        }
        return sum;
    }

    /**
     * Lists are checked before a ValueSupplier is unwrapped, and a supplier is unwrapped only
     * once, so only a Number it yields is added.
     */
    private double addValue(Object val) {
        if(val instanceof List)
            return sumList((List) val);
        if(val instanceof ValueSupplier)
            val = ((ValueSupplier) val).get();
        if(val instanceof Number) {
            return ((Number) val).doubleValue();
        }
        return 0;
    }

    /**
     * Recurses through addValue, so sum([1, [2, 3]], 'x') gives 1 + 5 + 0 = 6.0.
     */
    private double sumList(List<Object> list) {
        double sum = 0;
        for(Object val : list) {
            sum += addValue(val);
        }
        return sum;
    }

    @Override
    public String getName() {
        return "sum";
    }
}
