/*
 * Runtime-retained annotation for types and methods that holds documentation text. Every member
 * defaults to "" or {}, so a reader must treat those as "not given" and may need to check each
 * synonym of a member.
 */
package meldevex.core.eval;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The documentation of functions and methods. Several members are synonyms, as the documented classes write them.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface QueryDoc {
	String name() default "";

	String description() default "";

	String desc() default "";

	String signature() default "";

	String syntax() default "";

	String usage() default "";

	String category() default "";

	String group() default "";

	String namespace() default "";

	String[] params() default {};

	String[] paramNames() default {};

	String[] paramDescriptions() default {};

	String[] paramDescs() default {};

	String example() default "";

	String[] examples() default {};
}
