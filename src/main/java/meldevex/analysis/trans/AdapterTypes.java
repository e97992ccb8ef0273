/*
 * Holds output type names and a factory that returns a new ModelAdapter for the given type on each
 * call.
 */
package meldevex.analysis.trans;

import meldevex.common.model.TransAdapter;

/**
 * 分析模型的界面输出类型。ModelAdapter是包内类，由adapter取得其实例。
 */
public class AdapterTypes {

	/** 统计维度输出为固定维度（fixed=true） */
	public static final String FIXED = "fixed";

	/**
	 * 界面输出用的转换器：AnalyTree、Section的id、name输出为value、text，并略去界面不用的存储属性。
	 * @param typeName 输出类型，如FIXED，可以为空
	 */
	public static TransAdapter adapter(String typeName) {
		return new ModelAdapter(typeName);
	}
}
