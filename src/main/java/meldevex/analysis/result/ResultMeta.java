package meldevex.analysis.result;

/**
 * 结果明细配置：请求设置后，每个结果单元记录参与累加的数据行位置。
 */
public class ResultMeta {
}
