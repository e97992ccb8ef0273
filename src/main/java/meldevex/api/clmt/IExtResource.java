package meldevex.api.clmt;

/**
 * 外部资源为参数模板提供外部数据。外部资源可相当于一个成员实例对象的角色，以相同机制为模板提供数据。
 * <p>
 * 外部资源对象提供的数据放在模板参数执行数据字典的$ext:[名称]键下。通过在模板中使用“$ext:[名称].”前缀来访问外部资源对象提供的数据。<br>
 * 为了提升模板进程的主功能模块的响应速度，外部资源对象的数据加载采用按需加载的机制，外部资源可以根据模板脚本中引入的数据获取属性方式，选择是否从外部动态加载数据。<br>
 * 为了约束模板脚本，加入了外部资源对象的属性序列作为模板脚本中访问外部对象数据的仲裁。即外部资源对象可以定义几个属性以提供外部获取数据时使用，模板脚本中获取外部资源对象的非允许属性的数据
 * ，读取到结果为空。<br>
 * 在模板执行之前，外部资源已经得到了该次调用以及参数模板脚本相关的信息，比如外部资源对象的状态，其他相关属性信息（参数数据字典等）等的准备功能就由外部资源自己处理完成。<br>
 * <p>
 * 当模板脚本中的调用外部资源数据时，会调用IExtResource的process方法，如果没有外部数据操作功能，模板脚本的其他部分
 * 不会对process方法进行调用。即外部资源的处理能力由外部资源对象自己定义，其处理触发方式不必非得从模板脚本中才能触发。
 * 
 */
public interface IExtResource {

	/**
	 * 获取可以参与并行计算的属性列表，这些属性会在执行外部操作process方法之前通过
	 * {@link #setPropExpression(String, String)}
	 * 来设置这些属性的计算表达式,然后整个模块执行前处理这些表达式的并行计算，设置外部资源属性通过
	 * {@link #setPropData(String, Object)}，然后传递到外部资源对象中，接着执行外部操作的process方法。
	 * 
	 * @return 需要并行外部资源属性数组
	 */
	public String[] getPropsToCalc();

	/**
	 * 获取属性对应的计算表达式
	 * 
	 * @param propName
	 *            属性名称
	 * @return 表达式
	 */
	public String getPropExpression(String propName);

	/**
	 * 提供发生在传递至外部资源对像之前的准备工作；在需要进行并行计算的属性求值之前调用该函数设置表达式。计算后的属性传递到外部对象
	 * 
	 * @param propName
	 *            需要参与并行计算的属性名称
	 * @param script
	 *            表达式
	 */
	public void setPropExpression(String propName, String script);

	/**
	 * 设置属性对应的表达式计算结果，在通过process计算外部数据之间调用。
	 * 
	 * @param prop
	 *            表达式并行计算后的属性名称
	 * @param val
	 *            对应prop属性的计算值
	 */
	public void setPropData(String prop, Object val);

	/**
	 * 获取资源当前状态的快照，以便在下次需要继续完成上次未完成处理时使用
	 * 
	 * @return 状态快照的文本表述
	 */
	public String save();

	/**
	 * 复原状态到给定的快照表述时的状态
	 * 
	 * @param snapshot
	 *            给定的快照表述
	 */
	public void parse(String snapshot);

	/**
	 * 外部资源的处理方法
	 * 
	 * @return 返回外部资源的处理数据
	 */
	public Object process();
}
