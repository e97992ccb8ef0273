/*
 * Lists every combination taking one element from each array, in list order with the last array
 * varying fastest, using one cycling generator per array.
 */
package meldevex.analysis;

import java.util.ArrayList;
import java.util.List;

/**
 * cartesian product generator
 */
public class CartesianProduct<T> {

	private T[] items;
	private int index;
	private int repeat;
	private int count;

	CartesianProduct(T[] items, int repeat) {
		this.items = items;
		this.repeat = repeat;
	}

	T next() {
		count++;
		// count starts at 0, so the first call returns items[0]; after repeat calls the generator
		// advances, wrapping to the start.
		if (count > repeat) {
			count = 1;
			index++;
			if (index == items.length) {
				index = 0;
			}
		}
		return items[index];
	}

	public static <T> List<List<T>> cartesianProduct(List<T[]> values, int[] repeats) {
		if (repeats == null) {
			repeats = new int[values.size()];
			int rep = 1, key;
			// By default the last array repeats once and each earlier one by the product of later
			// lengths: lengths 2 and 3 give repeats 3 and 1, so rows a-x, a-y, a-z, b-x, b-y, b-z.
			for (key = repeats.length -1; key >= 0; key--) {
				repeats[key] = rep;
				rep *= values.get(key).length;
			}
		}

		List res = new ArrayList<List<T>>(); 
		CartesianProduct<T>[] generators = new CartesianProduct[values.size()]; 

		int rounds = 1;
		for (int i = 0; i < values.size(); i++) {
			generators[i] = new CartesianProduct<T>(values.get(i), repeats[i]);
			rounds *= values.get(i).length;
		}

		for (int i = 0; i < rounds; i++) {
			List<T> row = new ArrayList(generators.length);
			for (int k = generators.length -1; k >= 0; k--) {
				row.add(0, generators[k].next());
			}
			res.add(row);
		}

		return res;
	}

	public static <T> List<List<T>> cartesianProduct(List<T[]> values) {
		return cartesianProduct(values, null);
	}
}
