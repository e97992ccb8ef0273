package meldevex.core.builtin;

public class OptionalArgs {
	/**
	 * Any index outside 0..length-1, negative included, gives defaultValue. An in-range element
	 * that is null stays null and is not replaced.
	 */
	static Object getOrDefault(final Object[] args, final int index,
			final Object defaultValue) {
		if (index >= 0 && index < args.length) {
			return args[index];
		}
		return defaultValue;
	}

	static int getInt(final Object[] args, final int index,
			final Integer defaultValue) {
		final Number valueNum = getNumber(args, index, (Number) defaultValue);
		return valueNum == null ? null : valueNum.intValue();
	}

	static Number getNumber(final Object[] args, final int index,
			final Number defaultValue) {
		final Object value = getOrDefault(args, index, defaultValue);
		// Null is passed through rather than coerced, so a null default or argument yields null,
		// not 0.
		return value == null ? null : Coercion.toNumber(value);
	}

	static String getString(final Object[] args, final int index,
			final String defaultValue) {
		final Object value = getOrDefault(args, index, defaultValue);
		return value == null ? null : Coercion.toJsString(value);
	}
}
