package meldevex.core.webapp.controller;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a controller class (viewPath) or an action method. DEFAULT values fall back to
 * ControllerManager.defaultResponse and defaultViewType.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Controller {
	String viewPath() default "";
	String action() default "";
	Response response() default Response.DEFAULT;
	ViewType viewType() default ViewType.DEFAULT;
	RequestMethod requestMethod() default RequestMethod.ALL;
	/** the action also answers every url below action + "/", the rest is passed as String */
	boolean prefixMode() default false;
}
