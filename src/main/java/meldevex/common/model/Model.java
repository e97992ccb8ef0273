package meldevex.common.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定义动态模型
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Model {

	/** json对象中，定义模型的属性名 */
	public static final String PROP_TYPE = "_TYPE";

	/** 定义模型的类型名 */
	String type() default "";

	/** 子类型模型命名空间，可以为空 */
	String ns() default "";
	
	/**
	 * 当前模型说明
	 */
	String description() default "";

}
