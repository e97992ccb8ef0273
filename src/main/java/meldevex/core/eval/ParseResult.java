package meldevex.core.eval;

import java.util.List;

/**
 * The parse result: the token list and, unless only tokens were asked for, the syntax tree.
 */
public class ParseResult {
	private ExprNode root;
	private List<Token> tokens;

	public ParseResult(ExprNode root, List<Token> tokens) {
		this.root = root;
		this.tokens = tokens;
	}

	public ExprNode getRoot() {
		return root;
	}

	public List<Token> getTokens() {
		return tokens;
	}
}
