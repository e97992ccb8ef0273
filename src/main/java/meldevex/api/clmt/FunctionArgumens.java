/*
 * Wraps function arguments given either as a plain object array or as a CallArgs source, and
 * exposes a count, index-checked access and local variable setting. Values read from the source
 * are cached after the first read unless the original value is asked for.
 */
package meldevex.api.clmt;

import meldevex.common.Empty;
import meldevex.core.eval.CallArgs;

import java.util.Arrays;

public class FunctionArgumens {
	private Object[] args;
	private CallArgs source;
	private Object[] cache;

	public FunctionArgumens(Object data) {
		if (data instanceof Object[]) {
			args = (Object[]) data;
		} else if (data instanceof CallArgs) {
			source = (CallArgs) data;
		}
	}

	/**
	 * 获取参数个数
	 * 
	 * @return 参数个数
	 */
	public int getCount() {
		return source != null ? source.size() : args.length;
	}

	/**
	 * 获取第i个参数值,第一个参数索引值为0,最后一个参数索引值为 参数个数- 1
	 * 
	 * @param i
	 * @return 第i个参数值
	 */
	public Object getArgument(int i) {
		return getArgument(i, false);
	}

	public Object getArgument(int i, boolean originValue) {
		int count = getCount();
		if (i < 0 || i >= count) {
			throw new RuntimeException("invalid argument index");
		}
		if (source != null) {
			if (originValue)
				return source.getValue(i);
			else {
				// Empty.NULL marks a slot not yet fetched, so a source value that is itself null
				// is still cached and not read again.
				if (cache == null) {
					cache = new Object[count];
					Arrays.fill(cache, Empty.NULL);
				}
				if (cache[i] == Empty.NULL)
					cache[i] = source.getValue(i);
				return cache[i];
			}
		} else {
			return args[i];
		}
	}

	public void setLocalVar(String name, Object value) {
		if (source != null)
			source.put(name, value);
	}
}
