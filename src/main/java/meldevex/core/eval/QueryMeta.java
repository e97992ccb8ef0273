package meldevex.core.eval;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The types and methods that expressions can call.
 * <p>On a type: name or type is the owner name, types the classes it serves (the annotated class
 * when empty). On a method: jsName, name or separator is the name used in expressions, the Java
 * name when all are empty; "." is the member access of the type. A method taking a single CallArgs
 * gets its arguments unevaluated.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface QueryMeta {
	String name() default "";

	String type() default "";

	String jsName() default "";

	String separator() default "";

	Class<?>[] types() default {};

	boolean isStatic() default false;

	boolean strict() default true;

	boolean cacheable() default true;
}
