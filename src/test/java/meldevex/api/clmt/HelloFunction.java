package meldevex.api.clmt;

/**
 * A module's Java function for ClmtPluginTest: greets its argument.
 */
public class HelloFunction extends ClmtFunction {

	@Override
	public Object run(FunctionArgumens args) {
		return "hello " + args.getArgument(0);
	}
}
