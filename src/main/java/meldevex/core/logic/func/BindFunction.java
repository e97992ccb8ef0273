/*
 * Defines the logic function named bind for expressions; its call ignores every argument and
 * returns null.
 */
package meldevex.core.logic.func;

import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;

/**
 * 数据提交时，绑定数据列表
 */
@QueryDoc(category = "logic", description = "数据提交时，绑定数据列表", usage = "bind(data_expression)")
public class BindFunction extends Function {

	@Override
	public Object call(Object... args) {
		return null;
	}

	@Override
	public String getName() {
		return "bind";
	}

}
