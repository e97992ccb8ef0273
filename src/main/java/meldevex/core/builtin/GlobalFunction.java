package meldevex.core.builtin;

import meldevex.common.JsonAdapter;
import meldevex.common.JsonKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.ValueOps;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * JavaScript's global functions, chosen by code: 0-18 Math.* in the order of GlobalBuiltins.functionNames,
 * 100 JSON.parse, 101 JSON.stringify, 200 isFinite, 201 isNaN, 300 parseInt, 301 parseFloat,
 * 400-403 encodeURI, decodeURI, encodeURIComponent, decodeURIComponent, 500 Array.
 */
public class GlobalFunction extends Function {

	private static final Pattern FLOAT_PREFIX = Pattern.compile("^[+-]?(Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");

	private final int code;

	public GlobalFunction(int code) {
		this.code = code;
	}

	@Override
	public String getName() {
		if (code >= 0 && code < GlobalBuiltins.functionNames.length) {
			return "Math." + GlobalBuiltins.functionNames[code];
		}
		switch (code) {
		case 100: return "JSON.parse";
		case 101: return "JSON.stringify";
		case 200: return "isFinite";
		case 201: return "isNaN";
		case 300: return "parseInt";
		case 301: return "parseFloat";
		case 400: return "encodeURI";
		case 401: return "decodeURI";
		case 402: return "encodeURIComponent";
		case 403: return "decodeURIComponent";
		default: return "Array";
		}
	}

	private static double num(Object[] args, int i) {
		return Coercion.toNumber(OptionalArgs.getOrDefault(args, i, Double.NaN)).doubleValue();
	}

	@Override
	public Object call(Object... args) {
		switch (code) {
		case 0: return ValueOps.absoluteValue(Coercion.toNumber(OptionalArgs.getOrDefault(args, 0, Double.NaN)));
		case 1: return Math.acos(num(args, 0));
		case 2:
		case 5: return Math.asin(num(args, 0));
		case 3: return Math.atan(num(args, 0));
		case 4: return toIntegral(Math.ceil(num(args, 0)));
		case 6: return Math.cos(num(args, 0));
		case 7: return Math.exp(num(args, 0));
		case 8: return toIntegral(Math.floor(num(args, 0)));
		case 9: return Math.log(num(args, 0));
		case 10: return toIntegral(Math.floor(num(args, 0) + 0.5d));
		case 11: return Math.sin(num(args, 0));
		case 12: return Math.sqrt(num(args, 0));
		case 13: return Math.tan(num(args, 0));
		case 14: return Math.random();
		case 15:
		case 16: return minMax(args, code == 16);
		case 17: return Math.pow(num(args, 0), num(args, 1));
		case 18: return Math.atan2(num(args, 0), num(args, 1));
		case 100: {
			Object text = OptionalArgs.getOrDefault(args, 0, null);
			return text == null ? null : JsonAdapter.fromJson(text.toString(), Object.class);
		}
		case 101: return JsonKit.valToJson(OptionalArgs.getOrDefault(args, 0, null));
		case 200: {
			double d = num(args, 0);
			return !Double.isNaN(d) && !Double.isInfinite(d);
		}
		case 201: return Double.isNaN(num(args, 0));
		case 300: return parseInt(OptionalArgs.getString(args, 0, ""), OptionalArgs.getInt(args, 1, 10));
		case 301: return parseFloat(OptionalArgs.getString(args, 0, ""));
		case 400:
		case 401:
		case 402:
		case 403: return uri(OptionalArgs.getString(args, 0, "undefined"));
		case 500: return new ArrayList<Object>(Arrays.asList(args));
		default: throw new QueryException(getName() + "()", "未知的函数");
		}
	}

	/**
	 * Whole numbers within the long range come back as Long, others as Double.
	 */
	private static Object toIntegral(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d) || Math.abs(d) >= Long.MAX_VALUE) {
			return d;
		}
		return (long) d;
	}

	private static Object minMax(Object[] args, boolean max) {
		double result = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		Object picked = result;
		for (int i = 0; i < args.length; i++) {
			double d = num(args, i);
			if (Double.isNaN(d)) {
				return Double.NaN;
			}
			if (max ? d > result : d < result) {
				result = d;
				picked = args[i] instanceof Number ? args[i] : (Object) d;
			}
		}
		return picked;
	}

	/**
	 * Reads the leading integer of the text, as JavaScript does: parseInt(" 12px") gives 12;
	 * without digits the result is NaN.
	 */
	private static Object parseInt(String text, int radix) {
		String s = text.trim();
		boolean neg = false;
		if (s.startsWith("-") || s.startsWith("+")) {
			neg = s.charAt(0) == '-';
			s = s.substring(1);
		}
		if ((radix == 16 || radix == 0) && (s.startsWith("0x") || s.startsWith("0X"))) {
			s = s.substring(2);
			radix = 16;
		}
		if (radix == 0) {
			radix = 10;
		}
		if (radix < 2 || radix > 36) {
			return Double.NaN;
		}
		int end = 0;
		while (end < s.length() && Character.digit(s.charAt(end), radix) >= 0) {
			end++;
		}
		if (end == 0) {
			return Double.NaN;
		}
		long v = Long.parseLong(s.substring(0, end), radix);
		if (neg) {
			v = -v;
		}
		if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
			return (int) v;
		}
		return v;
	}

	private static Object parseFloat(String text) {
		Matcher m = FLOAT_PREFIX.matcher(text.trim());
		if (!m.find()) {
			return Double.NaN;
		}
		String s = m.group();
		if (s.endsWith("Infinity")) {
			return s.startsWith("-") ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
		}
		return Double.valueOf(s);
	}

	private static final String URI_RESERVED = ";,/?:@&=+$#";
	private static final String URI_MARK = "-_.!~*'()";

	private Object uri(String text) {
		try {
			switch (code) {
			case 400:
			case 402: {
				String keep = code == 400 ? URI_RESERVED + URI_MARK : URI_MARK;
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < text.length();) {
					int cp = text.codePointAt(i);
					int n = Character.charCount(cp);
					String ch = text.substring(i, i + n);
					if (cp < 128 && (Character.isLetterOrDigit(cp) || keep.indexOf(cp) >= 0)) {
						sb.append(ch);
					} else {
						sb.append(URLEncoder.encode(ch, "UTF-8").replace("+", "%20"));
					}
					i += n;
				}
				return sb.toString();
			}
			default:
				return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new QueryException(getName() + "()", e.getMessage());
		}
	}
}
