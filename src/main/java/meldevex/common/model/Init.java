package meldevex.common.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 动态模型初始化<br>
 * 被注解的方法会在初始化之后执行
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Init {

}
