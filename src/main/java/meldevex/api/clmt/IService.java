package meldevex.api.clmt;

/**
 * 后端服务提供者。通过后端服务提供者可以以编程的方式执行服务逻辑或者访问后端IO资源。
 * <p>
 * 参数模板通过ext:[名称].$run访问后端服务提供者的方法完成服务提供者和参数模板的逻辑交流
 * 
 */
public interface IService {

	/**
	 * 每个服务必须定义参数和输出类型，以保证参数模板调用服务的参数输入和输出端结果能正确管理。
	 * 
	 * @return 参数信息数组
	 */
	ParameterInfo[] getParameterInfo();

	/**
	 * 提供服务的入口,对象服务必须实现改输出为用调用获取返回值
	 * 
	 * @param args
	 *            调用参数
	 * @return 服务的输出结果
	 */
	Object call(Object... args);

}
