/*
 * Installs the script-level globals into a FunctionRegistry: a Math object with constants and
 * functions, a JSON object, standalone functions, and the Infinity and NaN values. Each function
 * is a GlobalFunction told apart only by an int code. Math functions get codes 0 upward by
 * position, and the other groups use the hundreds from 100 to 500.
 */
package meldevex.core.builtin;

import meldevex.core.eval.FunctionRegistry;

import java.util.HashMap;
import java.util.Map;

class GlobalBuiltins {
	static String[] functionNames = { "abs",
			"acos",
			"asin",
			"atan",
			"ceil",
			"asin",
			"cos",
			"exp",
			"floor",
			"log",
			"round",
			"sin",
			"sqrt",
			"tan",
			"random",
			"min",
			"max",
			"pow",
			"atan2"
	};

	static void install(final FunctionRegistry target) {
		final Map<Object, Object> obj = new HashMap<Object, Object>();
		{
			final double LN10 = Math.log(10);
			final double LN2 = Math.log(2);
			obj.put("E", Math.E);
			obj.put("PI", Math.PI);
			obj.put("LN10", LN10);
			obj.put("LN2", LN2);
			// The base-2 and base-10 logarithms of e are taken as reciprocals of LN2 and LN10.
			obj.put("LOG2E", 1 / LN2);
			obj.put("LOG10E", 1 / LN10);
			obj.put("SQRT1_2", Math.sqrt(0.5));
			obj.put("SQRT2", Math.sqrt(2));
			// A name's position in functionNames is its code, so inserting or reordering names
			// changes the codes of all later entries.
			for (int i = 0; i < functionNames.length; i++) {
				obj.put(functionNames[i], new GlobalFunction(i));
			}
		}
		target.add("Math", obj);
		{
			final Map JSON = new HashMap();
			JSON.put("parse", new GlobalFunction(100));
			JSON.put("stringify", new GlobalFunction(101));
			target.add("JSON", JSON);
		}
		target.add("isFinite", new GlobalFunction(200));
		target.add("isNaN", new GlobalFunction(201));
		target.add("parseInt", new GlobalFunction(300));
		target.add("parseFloat", new GlobalFunction(301));
		target.add("encodeURI", new GlobalFunction(400));
		target.add("decodeURI", new GlobalFunction(401));
		target.add("encodeURIComponent", new GlobalFunction(402));
		target.add("decodeURIComponent", new GlobalFunction(403));
		target.add("Array", new GlobalFunction(500));
		target.add("Infinity", (Object) Double.POSITIVE_INFINITY);
		target.add("NaN", (Object) Double.NaN);
	}
}
