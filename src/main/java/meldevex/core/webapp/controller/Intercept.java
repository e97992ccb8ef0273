package meldevex.core.webapp.controller;

import meldevex.core.webapp.plugin.IFilter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Filters run in order before the action; one returning false ends the request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Intercept {
	Class<? extends IFilter>[] before() default {};
}
