package meldevex.api.clmt;

import meldevex.core.webapp.controller.ReturnData;

/**
 * 模板步骤验证服务。实现该接口提供一个验证服务，注册该服务后，
 * 模板步骤通过#symbol flow.data获取输入数据，并将该数据交由验证服务的{@link #call(Object...)}
 * 处理完成返回处理结果，通过返回结构告知系统需要跳转的节点。
 * 
 */
public abstract class ValidateService implements IService {

	/**
	 * One value per instance: a shared instance keeps only the last setValue, and later calls see
	 * that value.
	 */
	private Object value;

	/**
	 * 获取内部保存的数据。
	 * 
	 * @return 内部保存的数据。
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * 设置内部保存的数据值，主要用于参数模板步骤数据输入时。
	 * 
	 * @param v
	 *            步骤数据输入。
	 */
	public void setValue(Object v) {
		this.value = v;
	}

	/**
	 * 提供验证服务的入口,验证服务必须实现改输入为用调用获取返回值,并由该返回值控制模板验证步骤的走向。
	 * 
	 * @param args
	 *            调用参数
	 * @return 步骤信息的处理结果,返回值含义说明参考{@link ReturnData}
	 */
	@Override
	public abstract ReturnData call(Object... args);

}
