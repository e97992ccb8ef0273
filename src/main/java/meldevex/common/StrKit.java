package meldevex.common;

/**
  * <p><b>用途：</b></p><p>字符串工具</p>
  */
public class StrKit {
	
	/**
	 * null, "" or whitespace only
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	public static boolean notBlank(String str) {
		return !isBlank(str);
	}
	
	/**
	 * null gives "" when nullAsEmpty, else null; any other value gives its toString()
	 */
	public static String toStr(Object obj, boolean nullAsEmpty) {
		if (obj == null) {
			return nullAsEmpty ? "" : null;
		}
		return obj.toString();
	}
	
	/**
	 * Splits by the literal separator and trims each part.
	 */
	public static String[] splitAndTrim(String str, String sep) {
		String[] parts = str.split(java.util.regex.Pattern.quote(sep));
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return parts;
	}
	
	/**
	 * Escapes the HTML characters &amp; &lt; &gt; and &quot;; whitespace is kept as it is.
	 */
	public static String transHtmlChar(String str) {
		if (str == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
}
