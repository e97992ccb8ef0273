package meldevex.core.eval;

/**
 * 把调用目标转换为方法所需的形式
 */
public interface Converter {
	Object convert(Object target);
}
