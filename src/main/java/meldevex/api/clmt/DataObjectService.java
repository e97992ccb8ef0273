package meldevex.api.clmt;

/**
 * 模板可调用对象服务。实现该接口提供一个对象服务，注册该服务后，
 * 模板脚本通过$ext:[名称].$run调用该服务的{@link #call(Object...)}方法获取返回值。
 * 
 */
public interface DataObjectService extends IService {

	/**
	 * 提供服务的入口,对象服务必须实现改输出为用调用获取返回值
	 * 
	 * @param args
	 *            调用参数
	 * @return 服务的输出结果
	 */
	@Override
	Object call(Object... args);
}
