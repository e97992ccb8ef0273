/*
 * Base for resolvers that rewrite script text. resolveValue runs on every call, even when the
 * resolver is inactive, and only its non-null result is passed on. The markers are plain objects
 * compared by identity; TableQuery passes VALUE_MARKER with where-field expressions and
 * TEXT_MARKER with SQL fragments.
 */
package meldevex.core.expr;

/**
 * 解析脚本值；仅在 isActive() 为真时返回结果
 */
public abstract class TemplateResolver {
	
	public static final Object VALUE_MARKER = new Object();
	public static final Object TEXT_MARKER = new Object();
	
	/**
	 * 是否生效
	 */
	public abstract boolean isActive();
	
	public boolean accepts(ResolveListener listener) {
		return true;
	}
	
	protected abstract String resolveValue(String script, Object marker, ResolveListener listener);
	
	public String resolve(String script, ResolveListener listener) {
		return resolveActive(script, null, listener);
	}
	
	public String resolveActive(String script, Object marker, ResolveListener listener) {
		String value = resolveValue(script, marker, listener);
		return (value != null && this.isActive()) ? value : null;
	}
	
}
