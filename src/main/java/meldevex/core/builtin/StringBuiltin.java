package meldevex.core.builtin;

import meldevex.core.eval.BuiltinObject;
import meldevex.core.eval.QueryMeta;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * JavaScript的字符串方法
 */
@QueryMeta(name = "String", types = { String.class })
public class StringBuiltin extends BuiltinObject {

	@QueryMeta(jsName = "charAt")
	public Object charAt(final String self, final Object... args) {
		final int i = OptionalArgs.getInt(args, 0, 0);
		return i >= 0 && i < self.length() ? String.valueOf(self.charAt(i)) : "";
	}

	@QueryMeta(jsName = "indexOf")
	public Object indexOf(final String self, final Object... args) {
		return self.indexOf(OptionalArgs.getString(args, 0, "undefined"), OptionalArgs.getInt(args, 1, 0));
	}

	@QueryMeta(jsName = "lastIndexOf")
	public Object lastIndexOf(final String self, final Object... args) {
		return self.lastIndexOf(OptionalArgs.getString(args, 0, "undefined"), OptionalArgs.getInt(args, 1, self.length()));
	}

	// Negative or reversed bounds are clamped and swapped: "abcd".substring(3, 1) gives "bc".
	@QueryMeta(jsName = "substring")
	public Object substring(final String self, final Object... args) {
		final int len = self.length();
		int begin = Math.min(Math.max(OptionalArgs.getInt(args, 0, 0), 0), len);
		int end = Math.min(Math.max(OptionalArgs.getInt(args, 1, len), 0), len);
		return begin <= end ? self.substring(begin, end) : self.substring(end, begin);
	}

	@QueryMeta(jsName = "substr")
	public Object substr(final String self, final Object... args) {
		final int len = self.length();
		final int begin = ArrayBuiltin.resolveIndex(OptionalArgs.getInt(args, 0, 0), len);
		final int count = OptionalArgs.getInt(args, 1, len - begin);
		return count > 0 ? self.substring(begin, Math.min(begin + count, len)) : "";
	}

	@QueryMeta(jsName = "slice")
	public Object slice(final String self, final Object... args) {
		final int len = self.length();
		final int begin = ArrayBuiltin.resolveIndex(OptionalArgs.getInt(args, 0, 0), len);
		final int end = ArrayBuiltin.resolveIndex(OptionalArgs.getInt(args, 1, len), len);
		return begin < end ? self.substring(begin, end) : "";
	}

	@QueryMeta(jsName = "toUpperCase")
	public Object toUpperCase(final String self, final Object... args) {
		return self.toUpperCase();
	}

	@QueryMeta(jsName = "toLowerCase")
	public Object toLowerCase(final String self, final Object... args) {
		return self.toLowerCase();
	}

	@QueryMeta(jsName = "trim")
	public Object trim(final String self, final Object... args) {
		return self.trim();
	}

	// The separator is literal text, not a pattern; without one the whole string is the only item.
	@QueryMeta(jsName = "split")
	public Object split(final String self, final Object... args) {
		final String sep = OptionalArgs.getString(args, 0, null);
		if (sep == null) {
			return new ArrayList<Object>(Arrays.asList(self));
		}
		final List<Object> list = new ArrayList<Object>();
		if (sep.isEmpty()) {
			for (int i = 0; i < self.length(); i++) {
				list.add(String.valueOf(self.charAt(i)));
			}
			return list;
		}
		list.addAll(Arrays.asList(self.split(Pattern.quote(sep), -1)));
		return list;
	}

	// As in JavaScript, only the first occurrence is replaced.
	@QueryMeta(jsName = "replace")
	public Object replace(final String self, final Object... args) {
		final String from = OptionalArgs.getString(args, 0, "undefined");
		final String to = OptionalArgs.getString(args, 1, "undefined");
		final int i = self.indexOf(from);
		return i < 0 ? self : self.substring(0, i) + to + self.substring(i + from.length());
	}

	@QueryMeta(jsName = "startsWith")
	public Object startsWith(final String self, final Object... args) {
		return self.startsWith(OptionalArgs.getString(args, 0, "undefined"));
	}

	@QueryMeta(jsName = "endsWith")
	public Object endsWith(final String self, final Object... args) {
		return self.endsWith(OptionalArgs.getString(args, 0, "undefined"));
	}

	@QueryMeta(jsName = "concat")
	public Object concat(final String self, final Object... args) {
		final StringBuilder sb = new StringBuilder(self);
		for (final Object arg : args) {
			sb.append(Coercion.toJsString(arg));
		}
		return sb.toString();
	}

	@QueryMeta(jsName = "toString")
	public Object stringToString(final String self, final Object... args) {
		return self;
	}

	@QueryMeta(jsName = ".")
	public Object getProperty(final String self, final Object name) {
		if ("length".equals(name)) {
			return self.length();
		}
		if (name instanceof Number) {
			return charAt(self, name);
		}
		return null;
	}
}
