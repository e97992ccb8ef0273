/*
 * Implements Str.join. It writes the string form of each list element with the separator between
 * them. A first argument that is not a List, including a Java array, yields the empty string.
 * Fewer than two arguments throw.
 */
package meldevex.core.strfunc;

import meldevex.common.StrKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

import java.util.List;

@QueryDoc(
        description = "把数据列表中的多项数据连接成一个字符串，可以指定连接分隔符",
        syntax = "Str.join(list, separator)",
        params = {"list", "separator"},
        paramDescs = {"数据列表/数组", "连接分隔符"},
        example = "Str.join(query.select(name), ',')"
)
public class JoinFunction extends Function {

    @SuppressWarnings("unchecked")
    @Override
    public Object call(Object... args) {
        if(args.length < 2)
            throw new QueryException(this.getName()+"()", "缺少必要的参数");

        if(args[0] instanceof List) {
            String separator = StrKit.toStr(args[1], true);
            StringBuilder sb = new StringBuilder();
            // The first flag puts separators only between items. For example, [a,b,c] with ','
            // gives a,b,c, and an empty list gives the empty string.
            boolean first = true;
            for(Object obj : (List<Object>)args[0]) {
                if(first)
                    first = false;
                else
                    sb.append(separator);
                sb.append(StrKit.toStr(obj, true));
            }
            return sb.toString();
        } else {
            return "";
        }
    }
    @Override
    public String getName() {
        return "join";
    }

    @Override
    protected boolean takesCallArgs() {
        return false;
    }
}
