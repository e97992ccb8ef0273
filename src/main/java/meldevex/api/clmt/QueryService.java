package meldevex.api.clmt;

import meldevex.core.db.Record;

import java.util.List;

/**
 * 模板可调用查询服务。实现该接口提供一个查询服务，注册该服务后，
 * 模板脚本通过$ext:[名称].$run调用该服务的{@link #call(Object...)}方法获取查询结果。
 * 
 */
public interface QueryService extends IService {
	/**
	 * 提供服务的入口,QueryService服务必须能获取其返回值的属性名称清单，该属性清单在
	 * 输出到整个模板执行数据字典时，作为当前执行生成的数据字典key值。
	 * 
	 * @param args
	 *            调用参数
	 * @return 服务的输出结果，返回一个表结构，参见{@link Record}
	 */
	@Override
	List<Record> call(Object... args);

	/**
	 * 每次执行{@link #call(Object...)}生成的记录的字段名称列表，该数组没有预先确定其长度，其说都需要根据
	 * {@link #call(Object...)}输入的调用参数确定。
	 * 
	 */
	String[] getFields(Object... args);
}
