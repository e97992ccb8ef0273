/*
 * Static helpers for collections and arrays: an emptiness check that accepts null, a linear search
 * that uses null-safe equality, and a copy of an Integer list into an int array.
 */
package meldevex.common;

import java.util.Collection;
import java.util.List;

/**
  * <p><b>用途：</b></p><p>列表工具</p>
  */
public class ListKit {
	
	public static boolean notEmpty(Collection<?> list) {
		return list != null && !list.isEmpty();
	}
	
	/**
	 * Index of the first element equal to val, or -1.
	 */
	public static int getIndex(Object[] arr, Object val) {
		// A null arr throws, while a null val matches the first null element.
		for (int i = 0; i < arr.length; i++) {
			if (ObjectKit.equals(arr[i], val)) {
				return i;
			}
		}
		return -1;
	}
	
	public static int[] toArr(List<Integer> list) {
		int[] arr = new int[list.size()];
		for (int i = 0; i < arr.length; i++) {
			// Each element is unboxed, so the list must hold no null.
			arr[i] = list.get(i);
		}
		return arr;
	}
	
}
