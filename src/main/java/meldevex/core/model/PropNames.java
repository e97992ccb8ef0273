package meldevex.core.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 属性名注解
 * @see DefaultValues
 * @see ModelBase
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface PropNames
{

}
