package meldevex.core.eval;

/**
 * An error in running an expression.
 * <p>The message is the function signature followed by the text, e.g. "if()" and "至少需要2个参数"
 * give "if()至少需要2个参数".
 */
public class QueryException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public QueryException(String funcSig, String msg) {
		super(msg != null ? funcSig + msg : funcSig);
	}
}
