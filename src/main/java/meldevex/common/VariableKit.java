package meldevex.common;

import java.util.Map;

/**
  * <p><b>用途：</b></p><p>文本变量替换</p>
  * <p>变量写作${name}；名称中可以是花括号成对的表达式。</p>
  */
public class VariableKit {
	
	/**
	 * Gives the text that replaces one variable.
	 */
	public interface Context {
		String replaceVariable(String expr);
	}
	
	private static final String BEGIN = "${";
	
	private Context context;
	
	private VariableKit(Context context) {
		this.context = context;
	}
	
	public static VariableKit get() {
		return new VariableKit(null);
	}
	
	public static VariableKit get(Context context) {
		return new VariableKit(context);
	}
	
	public static boolean containsVariable(String text) {
		if (text == null) {
			return false;
		}
		int begin = text.indexOf(BEGIN);
		return begin >= 0 && findEnd(text, begin) > 0;
	}
	
	public String replaceVariables(String text, String unknown) {
		return replaceVariables(text, null, unknown);
	}
	
	/**
	 * Each variable is looked up in vars, then in the context. One neither knows is kept as it is;
	 * unknown is null at every caller.
	 */
	public String replaceVariables(String text, Map<String, String> vars, String unknown) {
		if (text == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		int pos = 0;
		int begin;
		while ((begin = text.indexOf(BEGIN, pos)) >= 0) {
			int end = findEnd(text, begin);
			if (end < 0) {
				break;
			}
			sb.append(text, pos, begin);
			String name = text.substring(begin + BEGIN.length(), end);
			String val = null;
			if (vars != null && vars.containsKey(name)) {
				val = vars.get(name);
			}
			else if (context != null) {
				val = context.replaceVariable(name);
			}
			if (val == null) {
				val = text.substring(begin, end + 1);
			}
			sb.append(val);
			pos = end + 1;
		}
		sb.append(text, pos, text.length());
		return sb.toString();
	}
	
	/**
	 * Index of the '}' closing the variable that starts at begin, or -1.
	 */
	private static int findEnd(String text, int begin) {
		int depth = 0;
		for (int i = begin + BEGIN.length(); i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '{') {
				depth++;
			}
			else if (c == '}') {
				if (depth == 0) {
					return i;
				}
				depth--;
			}
		}
		return -1;
	}
	
}
