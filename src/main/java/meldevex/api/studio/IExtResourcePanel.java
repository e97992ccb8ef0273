package meldevex.api.studio;

import meldevex.api.clmt.IExtResource;

import org.eclipse.swt.widgets.Composite;

/**
  * <p><b>用途：</b></p><p>IExtResourcePanel</p>
  */
public interface IExtResourcePanel<M extends IExtResource> {

	/**
	 * 创建控件
	 */
	void createControl(Composite parent);
	
	/**
	 * 校验数据存在错误
	 * @return 返回错误信息
	 */
	String validate();
	
	/**
	 * 绑定模型
	 */
	void set(M resource);
	
	/**
	 * 返回模型
	 */
	M get();
}
