/*
 * Runtime-retained annotation giving a model field a name, a default-value string and integer
 * filter codes.
 */
package meldevex.common.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Prop {
	
	final static String DEFAULT = "_DEFAULT";
	
	public String name() default "";
	
	public String defaultValue() default DEFAULT;
	
	public int[] filters() default {};
	
}
