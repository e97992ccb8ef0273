package meldevex.core.eval;

/**
 * The methods of a built-in type. Its @QueryMeta methods are invoked on this object with the normalized target as
 * first argument.
 */
public abstract class BuiltinObject implements Converter {

	public Object normalize(Object self) {
		return self;
	}

	@Override
	public Object convert(Object target) {
		return normalize(target);
	}
}
