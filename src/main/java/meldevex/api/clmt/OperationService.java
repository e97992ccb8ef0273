package meldevex.api.clmt;

import meldevex.core.webapp.controller.ReturnData;

/**
 * 模板可调用操作服务。实现该接口提供一个操作服务，注册该服务后，
 * 模板脚本通过$ext:[名称].$run调用该服务的{@link #call(Object...)}方法获取返回值。
 * 
 */
public interface OperationService extends IService {
	/**
	 * 提供服务的入口,对象服务必须实现改输出为用调用获取返回值
	 * 
	 * @param args
	 *            调用参数
	 * @return 服务的输出结果,返回值含义说明参考{@link ReturnData}
	 */
	@Override
	ReturnData call(Object... args);
}
