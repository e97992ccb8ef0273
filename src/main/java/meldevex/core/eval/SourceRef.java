/*
 * Mutable holder for expression source text; null until assigned.
 */
package meldevex.core.eval;

/**
 * 表达式源文本
 */
public class SourceRef {
	public String text;
}
