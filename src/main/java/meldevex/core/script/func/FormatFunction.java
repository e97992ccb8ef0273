/*
 * format(data, pattern) with one argument just stringifies it. With a pattern, dates go through
 * DateKit and numbers through DecimalFormat, and every other type, null included, is rejected.
 */
package meldevex.core.script.func;

import meldevex.common.date.DateKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * 格式化函数
 */
@QueryDoc(category = "common", desc = "格式化函数，把数据按照指定格式进行格式化处理，返回字符串", syntax = "format(data, pattern)", params = {"data", "pattern"}, paramDescs = {"要格式化的数据", "输出格式"}, examples = "format(Date(), 'yyyyMMdd')")
public class FormatFunction extends Function {

    @Override
    public Object call(Object... args) {
        if (args.length < 1) {
            throw new QueryException(getName() + "()", "缺少必要的参数");
        }

        if (args.length == 1) {
            // String.valueOf turns a null argument into the text "null" here.
            return String.valueOf(args[0]);
        }

        if (!(args[1] instanceof String)) {
            throw new QueryException(getName() + "()", "第2个参数应为字符串类型");
        }
        String formatter = (String) args[1];

        if (args[0] instanceof Date) {
            return DateKit.format((Date) args[0], formatter);
        } else if (args[0] instanceof Number) {
            // A pattern DecimalFormat cannot parse throws IllegalArgumentException. For example,
            // format(3.14159, '0.00') gives "3.14".
            DecimalFormat df = new DecimalFormat(formatter);
            return df.format((Number) args[0]);
        } else {
            throw new QueryException(getName() + "()", "仅支持数字和日期类型的格式化");
        }
    }

    @Override
    public String getName() {
        return "format";
    }
}
