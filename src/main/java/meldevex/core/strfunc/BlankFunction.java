/*
 * Implements Str.isBlank. It converts the first argument to a string and returns whether that
 * string is blank. A call with no argument throws a QueryException.
 */
package meldevex.core.strfunc;

import meldevex.common.StrKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

@QueryDoc(
        description = "判断字符串是否为空(null、空串或仅包含空格)",
        syntax = "Str.isBlank(string)",
        params = "string",
        paramDescs = "要判断的字符串",
        example = "Str.isBlank(user_id)"
)
public class BlankFunction extends Function {

    @Override
    public Object call(Object... args) {
        if(args.length < 1)
            throw new QueryException(this.getName()+"()", "缺少必要的参数");
        // Any arguments after the first are ignored.
        return StrKit.isBlank(StrKit.toStr(args[0], false));
    }
    @Override
    public String getName() {
        return "isBlank";
    }

    @Override
    protected boolean takesCallArgs() {
        return false;
    }
}
