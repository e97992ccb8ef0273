package meldevex.common.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 定义默认值解析器
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValueAdapter {
	/**
	 * 属性名（propName为空白，说明是通用的）
	 */
	String propName() default "";

	/**
	 * 默认值解析时，需过滤的属性值，如 filters={0,1}
	 */
	int[] filters() default {};

}
