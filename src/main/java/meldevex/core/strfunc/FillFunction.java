/*
 * Implements Str.fill, which repeats the string form of the first argument the given number of
 * times. Fewer than two arguments throw.
 */
package meldevex.core.strfunc;

import meldevex.common.StrKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

@QueryDoc(
        description = "字符串填充函数",
        syntax = "Str.fill(str, times)",
        params = {"str", "times"},
        paramDescs = {"要填充的内容", "填充次数"},
        example = "Str.fill('*', 10)"
)
public class FillFunction extends Function {

    @Override
    public Object call(Object... args) {
        if(args.length < 2)
            throw new QueryException(this.getName()+"()", "缺少必要的参数");
        String str = StrKit.toStr(args[0], false);
        // A non-numeric count becomes 0, and a fractional count is truncated, so 2.9 repeats
        // twice. A null string or a count of zero or less returns the empty string.
        int times = (args[1] instanceof Number) ? ((Number)args[1]).intValue() : 0;
        if(str == null || times <= 0)
            return "";

        // The capacity is sized for the whole result up front.
        StringBuilder sb = new StringBuilder(str.length() * times);
        for(int i=0; i<times; i++)
            sb.append(str);
        return sb.toString();
    }
    @Override
    public String getName() {
        return "fill";
    }

    @Override
    protected boolean takesCallArgs() {
        return false;
    }
}
