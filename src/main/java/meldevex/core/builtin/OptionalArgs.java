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

	/**
	 * A null argument, or a null default for a missing one, gives 0, as a value that is no number
	 * does.
	 */
	static int getInt(final Object[] args, final int index,
			final Integer defaultValue) {
		final Number valueNum = getNumber(args, index, defaultValue);
		return valueNum == null ? 0 : valueNum.intValue();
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
