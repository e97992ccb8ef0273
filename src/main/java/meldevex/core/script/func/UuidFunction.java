/*
 * uuid returns a random UUID in its hyphenated text form, or with the hyphens stripped when the
 * first argument is Boolean.FALSE.
 */
package meldevex.core.script.func;

import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;

import java.util.UUID;

/**
 * 生成uuid函数
 */
@QueryDoc(
        category = "common",
        desc = "返回一个uuid",
        syntax = "uuid([hasSep])",
        params = "hasSep",
        paramDescs = "返回的uuid是否包含'-'分隔符，缺省为true",
        examples = "uuid()")
public class UuidFunction extends Function {

    @Override
    public Object call(Object... args) {
        boolean hasSep = true;
        // Only the Boolean FALSE value turns the separators off. The string "false", 0 or no
        // argument keeps them.
        if (args.length > 0 && Boolean.FALSE.equals(args[0])) {
            hasSep = false;
        }

        if (hasSep == false) {
            // replaceAll removes all four hyphens, leaving 32 hex characters.
            return UUID.randomUUID().toString().replaceAll("-", "");
        } else {
            return UUID.randomUUID().toString();
        }
    }

    @Override
    public String getName() {
        return "uuid";
    }

    /**
     * Gets its arguments evaluated.
     */
    @Override
    public boolean takesCallArgs() {
        return false;
    }
}
