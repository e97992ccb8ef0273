package meldevex.core.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 默认值注解
 * @see PropNames
 * @see ModelBase
 * @see meldevex.core.grid.RowNode
 *
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DefaultValues
{

}
