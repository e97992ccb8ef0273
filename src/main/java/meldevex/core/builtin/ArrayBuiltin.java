/*
 * Gives query scripts JavaScript-style array methods over Java lists and arrays. The QueryMeta on
 * the class lists the Java types it covers. normalize turns each of them into a List, which is the
 * form the query methods below take as self. splice, push, pop, shift, unshift, reverse and sort
 * change that list in place, concat builds a new list, and slice returns a view. Elements are
 * turned to text through Coercion, and indexes are clamped by resolveIndex.
 */
package meldevex.core.builtin;

import meldevex.core.eval.BuiltinObject;
import meldevex.core.eval.QueryMeta;
import meldevex.core.eval.ValueOps;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@QueryMeta(name = "Array", types = { List.class, Object[].class, int[].class,
		float[].class, double[].class, long[].class, short[].class,
		byte[].class, char[].class, })
public class ArrayBuiltin extends BuiltinObject {
	@Override
	public Object normalize(Object self) {
		// A List comes back as the same object, so mutating methods change the caller's list,
		// while arrays are worked on as copies.
		return toList(self);
	}

	// An Object[] is copied into a new growable ArrayList, so later changes do not write back to
	// the array. Primitive arrays are boxed element by element. Any other value, a List or null
	// included, is returned as is.
	private static final Object toList(Object self) {
		if (self instanceof Object[]) {
			self = new ArrayList(Arrays.asList((Object[]) self));
		} else if (self != null && self.getClass().isArray()) {
			int len = Array.getLength(self);
			List list = new ArrayList(len);
			for (int i = 0; i < len; i++) {
				list.add(Array.get(self, i));
			}
			self = list;
		}
		return self;
	}

	/**
	 * <p>
	 * Description: 标准化索引值，当索引值小于0时，返回右侧的定位索引；当index大于数组长度时返回数组长度
	 * </p>
	 * 
	 * @param index
	 *            可能为负数、也可以超出数组长度的索引值
	 * @param srcLength
	 *            数组长度
	 * @return 返回 index&ge;0和index&lt;=srcLength 范围内的索引值
	 */
	protected static int resolveIndex(final int index, final int srcLength) {
		// Examples with a length of 4: index -1 gives 3, -9 gives 0 and 7 gives 4.
		return index < 0 ? Math.max(index + srcLength, 0) : Math.min(index,
				srcLength);
	}

	// Removes deleteCount items from start (all to the end when only start is given), inserts the
	// further arguments there, and returns the removed items: [1,2,3,4] with splice(1,2,'x')
	// becomes [1,'x',4] and gives [2,3].
	@QueryMeta(jsName = "splice")
	public Object splice(final List<Object> self, final Object... args) {
		final int self_length = self.size();
		final int start = resolveIndex(OptionalArgs.getInt(args, 0, 0), self_length);
		// If start was given, the default count is the rest of the list; with no arguments at all
		// it is 0, so splice() removes nothing. The count is clamped to 0..length-start, so on
		// [1,2,3,4] splice(1,9) gives min(9,3)=3.
		final int count = Math.max(0, Math.min(OptionalArgs.getInt(args, 1,
				args.length > 0 ? self_length - start : 0), self_length - start));
		// subList is a view, so the copy must be taken before clear. clear then deletes those
		// items from self itself.
		final List<Object> range = self.subList(start, start + count);
		final List<Object> removed = new ArrayList<Object>(range);
		range.clear();
		if (args.length > 2) {
			// Arguments from the third one on are inserted at start in the order given.
			self.addAll(start, Arrays.asList(args).subList(2, args.length));
		}
		return removed;
	}

	// Both ends accept negatives counted from the end: on [a,b,c,d] slice(-3,-1) gives begin 1 and
	// end 3, so [b,c]. The result is a subList view that shares storage with self, and an empty or
	// reversed range gives the immutable empty list.
	@QueryMeta(jsName = "slice")
	public Object slice(final List<Object> self, final Object... args) {
		final int self_length = self.size();
		final int begin = resolveIndex(OptionalArgs.getInt(args, 0, 0),
				self_length);
		final int end = resolveIndex(
				OptionalArgs.getInt(args, 1, self_length), self_length);
		return begin < end ? self.subList(begin, end) : Collections.EMPTY_LIST;
	}

	// The first argument is the separator, with a comma by default, and it is only read once the
	// first element is seen. A null element adds no text but still gets separators, so [1,null,2]
	// gives "1,,2", and an empty list gives "".
	@QueryMeta(jsName = "join")
	public Object join(final List<Object> self, final Object... args) {
		final StringBuilder sb = new StringBuilder();
		String sep = null;
		boolean isfirstEl = true;
		for (final Object o : self) {
			if (isfirstEl) {
				isfirstEl = false;
				sep = args.length > 0 ? OptionalArgs.getString(args, 0, ",")
						: ",";
			} else {
				sb.append(sep);
			}
			if (o == null) {
				continue;
			}
			sb.append(Coercion.toJsString(o));
		}
		return sb.toString();
	}

	@QueryMeta(jsName = "toString")
	public Object arrayToString(final List<Object> self, final Object... args) {
		// Passes the comma as join's first argument, so the result equals join with the default
		// separator.
		return join(self, ",");
	}

	@QueryMeta(jsName = "push")
	public Object push(final List<Object> self, final Object... args) {
		for (final Object arg : args) {
			self.add(arg);
		}
		// Returns the new length rather than the list.
		return self.size();
	}

	@QueryMeta(jsName = "pop")
	public Object pop(final List<Object> self, final Object... args) {
		int self_length = self.size();
		// An empty list gives null instead of throwing.
		if (self_length > 0) {
			return self.remove(self_length - 1);
		}
		return null;
	}

	@QueryMeta(jsName = "shift")
	public Object shift(final List<Object> self, final Object... args) {
		// Removes from the front, shifting every later element down one index; an empty list gives
		// null.
		if (self.size() > 0) {
			return self.remove(0);
		}
		return null;
	}

	@QueryMeta(jsName = "unshift")
	public Object unshift(final List<Object> self, final Object... args) {
		// Inserting each argument at its own index keeps their order: [3] with unshift(1,2)
		// becomes [1,2,3].
		for (int i = 0; i < args.length; i++) {
			self.add(i, args[i]);
		}
		return self.size();
	}

	@QueryMeta(jsName = "concat")
	public Object concat(final List<Object> self, final Object... args) {
		// self is copied first so it stays unchanged. Each argument that is an array or a
		// Collection is spread one level into the result; any other value is added as a single
		// element.
		final List<Object> list = new ArrayList<Object>(self);

		for (final Object arg : args) {
			final Object value = toList(arg);
			if (value instanceof Collection) {
				list.addAll((Collection<? extends Object>) value);
			} else {
				list.add(value);
			}
		}
		return list;
	}

	@QueryMeta(jsName = "reverse")
	public Object reverse(final List<Object> self, final Object... args) {
		Collections.reverse(self);
		return self;
	}

	@QueryMeta(jsName = "sort")
	public Object sort(final List<Object> self, final Object... args) {
		// Only a Comparator argument is used. Anything else falls back to natural ordering, which
		// needs mutually Comparable elements, or Collections.sort throws ClassCastException.
		final Object arg1 = OptionalArgs.getOrDefault(args, 0, null);
		Comparator<Object> comparator = null;
		if (arg1 instanceof Comparator) {
			comparator = (Comparator<Object>) arg1;
		}
		Collections.sort(self, comparator);
		return self;
	}

	@QueryMeta(jsName = "indexOf")
	public Object indexOf(final List<Object> self, final Object chars) {
		// Matches by equals and gives -1 when absent, with no numeric coercion, so Integer 1 does
		// not match Long 1.
		return self.indexOf(chars);
	}

	@QueryMeta(jsName = ".")
	public Object getElement(final List<Object> self, final Object chars) {
		// The name length is checked first, and any other key is used as an index. An out-of-range
		// index is reported as such, and any other exception raised while converting or reading is
		// reported as a missing property.
		if ("length".equals(chars)) {
			return self.size();
		}
		try {
			return self.get(ValueOps.toInt(chars));
		} catch (IndexOutOfBoundsException e) {
			throw new RuntimeException("序号越界 : " + chars);
		} catch (Exception e) {
			throw new RuntimeException("属性" + chars + "不存在");
		}
	}
}
