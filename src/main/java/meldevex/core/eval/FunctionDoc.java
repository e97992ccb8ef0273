/*
 * Holds the documentation a Function may return from getDoc, as public fields.
 */
package meldevex.core.eval;

/**
 * 函数说明文档
 */
public class FunctionDoc {
	public String signature;
	public String description;
	public String example;
	public String[] examples;
	public String[] paramNames;
	public String[] paramDescriptions;
}
