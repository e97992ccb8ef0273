package meldevex.core.builtin;

import meldevex.core.eval.BuiltinObject;
import meldevex.core.eval.QueryMeta;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * JavaScript的数值方法
 */
@QueryMeta(name = "Number", types = { Number.class })
public class NumberBuiltin extends BuiltinObject {

	// Rounds half up to the given digits: (2.345).toFixed(2) gives "2.35".
	@QueryMeta(jsName = "toFixed")
	public Object toFixed(final Number self, final Object... args) {
		final int digits = OptionalArgs.getInt(args, 0, 0);
		return new BigDecimal(self.toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString();
	}

	@QueryMeta(jsName = "toString")
	public Object numberToString(final Number self, final Object... args) {
		return Coercion.toRadixString(self, OptionalArgs.getInt(args, 0, 10));
	}
}
