package meldevex.api.clmt;

/**
 * A module's extension resource for ClmtPluginTest: its content is an expression whose value it
 * gives in upper case.
 */
public class UpperResource implements IExtResource {
	private String expression;
	private Object value;

	public String[] getPropsToCalc() {
		return new String[] { "text" };
	}

	public String getPropExpression(String propName) {
		return expression;
	}

	public void setPropExpression(String propName, String script) {
		expression = script;
	}

	public void setPropData(String prop, Object val) {
		value = val;
	}

	public String save() {
		return expression;
	}

	public void parse(String snapshot) {
		expression = snapshot;
	}

	public Object process() {
		return String.valueOf(value).toUpperCase();
	}
}
