/*
 * Averages the numeric values among the items that ValueOps.flattenInto gathers from the call
 * arguments, returning a Double, or null when nothing was gathered.
 */
package meldevex.core.function.math;

import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.ValueOps;

import java.util.ArrayList;

@QueryDoc(namespace = "math", description = "平均值函数", syntax = "avg(dataArr1, data2, ...)")
public class AvgFunction extends Function {
    @Override
    public Object call(Object... args) {
        ArrayList<Object> dataList = new ArrayList<>();
        ValueOps.flattenInto(dataList, args);
        double sum = 0;
        for(Object obj : dataList) {
            if(obj instanceof Number)
                sum += ((Number) obj).doubleValue();
        }
        // Non-Number items add nothing to the sum but still count in the divisor, so items 2, "x",
        // 4 give 6 / 3 = 2.0.
        return dataList.size() > 0 ? sum / dataList.size() : null;
    }

    @Override
    public String getName() {
        return "avg";
    }
}
