/*
 * Holds nested current values as a list used as a stack, so each setCurrent must be paired with
 * one clearCurrent to restore the outer value.
 */
package meldevex.common;

import java.util.ArrayList;

/**
  * <p><b>用途：</b></p><p>按栈保存当前值</p>
  * <p>setCurrent压入一个值；clearCurrent弹出它，之前设置的值重新成为当前值。</p>
  */
public class StackCurrentStore<T> {
	
	private ArrayList<T> stack = new ArrayList<T>();
	
	/**
	 * null when nothing is set
	 */
	public T getCurrent() {
		// Reads the top without removing it; a pushed null also reads as null.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1);
	}
	
	public void setCurrent(T value) {
		stack.add(value);
	}
	
	public void clearCurrent() {
		// Popping an empty stack does nothing rather than throwing.
		if (!stack.isEmpty()) {
			stack.remove(stack.size() - 1);
		}
	}
	
}
