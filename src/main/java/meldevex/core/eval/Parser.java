/*
 * Turns expression text into a token list and then an operator tree. lex() walks the characters
 * once, building tokens that keep the surrounding whitespace, and attaches a leaf or operator
 * ExprNode to each operand and operator token; classifyNames then flags each name from its
 * neighbouring tokens. parse() runs precedence climbing over the tokens: parseExpr handles the
 * binary levels, parseUnary the prefix operators, parsePrimary literals, groups and json literals,
 * and parsePostfix member, index and call chains. The tree reuses the nodes stored in the tokens,
 * so wiring it also changes what the tokens hold. The tokens list and pos hold the state of a
 * single parse call.
 */
package meldevex.core.eval;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The lexer and parser of expressions.
 * <p>Tokens keep the whitespace around them, so joining their text gives the source back. The
 * syntax is JavaScript-like: literals ('s', "s", 12, 1.5, true, false, null), names, json
 * literals ({a:1}, [1,2]), calls f(a), member access a.b and a[i], method calls a.b(c), unary
 * ! - +, and binary operators from the lowest precedence up: , || && == != < <= > >= + - * / %.
 */
class Parser {

	private final String text;
	private final List<Token> tokens = new ArrayList<Token>();
	/**
	 * Index of the next unread token; every parse method advances it past what it consumes.
	 */
	private int pos;

	Parser(String text) {
		// A null text lexes like empty text, so it yields no tokens and a null-valued leaf.
		this.text = text != null ? text : "";
	}

	ParseResult parse(boolean tokenOnly) {
		lex();
		ExprNode root;
		// Empty or whitespace-only text gives a leaf holding null, not an error; whitespace alone
		// ends up as one token with an empty label.
		if (tokens.isEmpty() || tokens.get(0).getLabel().length() == 0) {
			root = new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_VALUE, null);
		} else {
			try {
				pos = 0;
				// Starting at level 1 admits every binary operator, commas included, so a
				// top-level "a, b" becomes one comma node.
				root = parseExpr(1);
				// Leftover tokens mean the text is not one expression: for "a b" parsing stops
				// after a and the error names b.
				if (pos < tokens.size()) {
					throw error(tokens.get(pos));
				}
			} catch (QueryException e) {
				// With tokenOnly a text that is no whole expression still gives its tokens.
				if (!tokenOnly) {
					throw e;
				}
				root = null;
			}
		}
		return new ParseResult(root, tokens);
	}

	// ------------------------------------------------------------------ lexer

	private static final String[] OPERATORS = { "===", "!==", "||", "&&", "==", "!=", ">=", "<=", "+", "-", "*",
			"/", "%", "<", ">", "!", ",", ".", "(", ")", "[", "]", "{", "}", ":" };

	private void lex() {
		int len = text.length();
		int i = 0;
		// Whitespace goes to the pending token through appendChar; a token joins the list only
		// when the next non-space character arrives, after it already has a label.
		Token current = new Token();
		while (i < len) {
			char ch = text.charAt(i);
			if (Character.isWhitespace(ch)) {
				current.appendChar(ch);
				i++;
				continue;
			}
			if (current.getLabel() != null) {
				tokens.add(current);
				current = new Token();
			}
			int start = i;
			ExprNode node;
			// Either quote opens a string, which ends at the same quote; a backslash takes the
			// next character literally, except that n, t, r and a four-digit u escape are
			// translated, so \' yields a quote.
			if (ch == '\'' || ch == '"') {
				StringBuilder sb = new StringBuilder();
				i++;
				while (true) {
					if (i >= len) {
						throw new QueryException(text, " : 字符串缺少结束引号");
					}
					char c = text.charAt(i++);
					if (c == ch) {
						break;
					}
					// A lone backslash at the very end is kept as is; the loop then runs out of
					// text and reports the missing closing quote.
					if (c == '\\' && i < len) {
						c = text.charAt(i++);
						switch (c) {
						case 'n': c = '\n'; break;
						case 't': c = '\t'; break;
						case 'r': c = '\r'; break;
						case 'u':
							if (i + 4 <= len) {
								c = (char) Integer.parseInt(text.substring(i, i + 4), 16);
								i += 4;
							}
							break;
						default:
							break;
						}
					}
					sb.append(c);
				}
				node = new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_VALUE, sb.toString());
				current.setKind(Token.KIND_OPERAND);
			} else if (isDigit(ch) || (ch == '.' && i + 1 < len && isDigit(text.charAt(i + 1)))) {
				boolean decimal = false;
				while (i < len && isDigit(text.charAt(i))) i++;
				// A dot without a digit after it is left for member access, so "1.x" lexes as the
				// number 1, '.', and x.
				if (i < len && text.charAt(i) == '.' && i + 1 < len && isDigit(text.charAt(i + 1))) {
					decimal = true;
					i++;
					while (i < len && isDigit(text.charAt(i))) i++;
				}
				// The exponent is taken only when a digit follows the optional sign, so "2e" lexes
				// as the number 2 followed by the name e.
				if (i < len && (text.charAt(i) == 'e' || text.charAt(i) == 'E')) {
					int j = i + 1;
					if (j < len && (text.charAt(j) == '+' || text.charAt(j) == '-')) j++;
					if (j < len && isDigit(text.charAt(j))) {
						decimal = true;
						i = j;
						while (i < len && isDigit(text.charAt(i))) i++;
					}
				}
				node = new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_VALUE, toNumber(text.substring(start, i), decimal));
				current.setKind(Token.KIND_OPERAND);
			} else if (Character.isJavaIdentifierStart(ch)) {
				while (i < len && Character.isJavaIdentifierPart(text.charAt(i))) i++;
				// Applies only when the identifier scanned is exactly the four characters "$ext"
				// and ":[" follows; the name then runs to the matching ']' with nesting, so
				// "$ext:[a[b]]" is one name.
				if (i == start + 4 && text.startsWith("$ext:[", start)) {
					// $ext:[name] is one name, that of a registered service such as [mx] : clear
					i = closingBracket(i + 1) + 1;
				}
				String name = text.substring(start, i);
				// true, false and null become value leaves, not names, so classifyNames never
				// flags them.
				if (name.equals("true") || name.equals("false")) {
					node = new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_VALUE, Boolean.valueOf(name));
				} else if (name.equals("null")) {
					node = new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_VALUE, null);
				} else {
					node = new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_NAME, name);
				}
				current.setKind(Token.KIND_OPERAND);
			} else {
				// OPERATORS is scanned in order and the first match wins, which is why "==="
				// precedes "==" and "<=" precedes "<".
				String op = null;
				for (String o : OPERATORS) {
					if (text.startsWith(o, i)) {
						op = o;
						break;
					}
				}
				if (op == null) {
					throw new QueryException(text, " : 表达式语法错误, 第" + (i + 1) + "个字符 '" + ch + "' 无法识别");
				}
				i += op.length();
				int kind = operatorKind(op);
				// Brackets, braces and ':' have kind 0, get no node here and become punctuation;
				// '(' '[' '{' get their nodes later, from the parser.
				if (kind != 0) {
					node = new ExprNode(ExprNode.TYPE_OPERATOR, kind, op);
					current.setKind(Token.KIND_OPERATOR);
				} else {
					node = null;
					current.setKind(Token.KIND_PUNCTUATION);
				}
			}
			// The label is the exact source slice, so a string token's label keeps its quotes and
			// escapes while its node holds the unescaped value.
			current.setLabel(text.substring(start, i));
			if (node != null) {
				current.addNode(node);
			}
		}
		// Whitespace left at the end joins the last token's trailing text, or, when there is no
		// token at all, becomes a token with an empty label, which parse reads as empty input.
		if (current.getLabel() != null) {
			tokens.add(current);
		} else if (current.getLeadingText().length() > 0) {
			if (tokens.isEmpty()) {
				current.setLabel("");
				tokens.add(current);
			} else {
				tokens.get(tokens.size() - 1).getTrailingText().append(current.getLeadingText());
			}
		}
		classifyNames();
	}

	/**
	 * Marks each name as a function name or a variable, from the tokens around it; members and
	 * json keys are neither.
	 */
	private void classifyNames() {
		// A stack of open brackets, so a name before ':' counts as a json key only when the
		// innermost opener is '{'.
		LinkedList<String> openers = new LinkedList<String>();
		for (int i = 0; i < tokens.size(); i++) {
			Token t = tokens.get(i);
			String label = t.getLabel();
			if (label.equals("(") || label.equals("[") || label.equals("{")) {
				openers.push(label);
			} else if (label.equals(")") || label.equals("]") || label.equals("}")) {
				if (!openers.isEmpty()) openers.pop();
			}
			ExprNode node = t.getNode();
			if (node == null || !node.isName()) {
				continue;
			}
			String prev = i > 0 ? tokens.get(i - 1).getLabel() : null;
			String next = i + 1 < tokens.size() ? tokens.get(i + 1).getLabel() : null;
			// After '.' a name is a member, before ':' inside braces a key, before '(' a function,
			// else a variable: in "f(x).y", f is a function, x a variable and y neither.
			if (".".equals(prev) || (":".equals(next) && "{".equals(openers.peek()))) {
				// a member or a json key
				continue;
			} else if ("(".equals(next)) {
				node.addFlag(ExprNode.FLAG_FUNCTION);
			} else {
				node.addFlag(ExprNode.FLAG_VARIABLE);
			}
		}
	}

	/**
	 * The index of the ']' that closes the '[' at open.
	 */
	private int closingBracket(int open) {
		// Depth starts at 0 and the '[' at open raises it to 1, so open must point at a '['; the
		// result is where depth falls back to 0.
		int depth = 0;
		for (int i = open; i < text.length(); i++) {
			if (text.charAt(i) == '[') {
				depth++;
			} else if (text.charAt(i) == ']' && --depth == 0) {
				return i;
			}
		}
		throw new QueryException(text, " : 表达式语法错误, 缺少 ']'");
	}

	private static boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	/**
	 * Integral text tries Integer, then Long, then BigDecimal: "3000000000" becomes a Long and
	 * "99999999999999999999" a BigDecimal; decimal text is always Double, so "1e3" gives 1000.0.
	 */
	private static Object toNumber(String s, boolean decimal) {
		if (!decimal) {
			try {
				return Integer.valueOf(s);
			} catch (NumberFormatException e) {
				try {
					return Long.valueOf(s);
				} catch (NumberFormatException e2) {
					return new java.math.BigDecimal(s);
				}
			}
		}
		return Double.valueOf(s);
	}

	private static int operatorKind(String op) {
		switch (op) {
		case ",": return ExprNode.KIND_COMMA;
		case "||": return ExprNode.KIND_OR;
		case "&&": return ExprNode.KIND_AND;
		// Strict and loose comparison share a kind, so "===" builds the same node as "==".
		case "==": case "===": return ExprNode.KIND_EQ;
		case "!=": case "!==": return ExprNode.KIND_NE;
		case "<": return ExprNode.KIND_LT;
		case "<=": return ExprNode.KIND_LE;
		case ">": return ExprNode.KIND_GT;
		case ">=": return ExprNode.KIND_GE;
		case "+": return ExprNode.KIND_ADD;
		case "-": return ExprNode.KIND_SUB;
		case "*": return ExprNode.KIND_MUL;
		case "/": return ExprNode.KIND_DIV;
		case "%": return ExprNode.KIND_MOD;
		case "!": return ExprNode.KIND_NOT;
		case ".": return ExprNode.KIND_MEMBER;
		default: return 0;
		}
	}

	/**
	 * Binary precedence of an operator kind, 0 when it is no binary operator.
	 */
	private static int binaryLevel(int kind) {
		// A higher level binds tighter; levels run from 1 for ',' to 7 for '*', '/' and '%'.
		switch (kind) {
		case ExprNode.KIND_COMMA: return 1;
		case ExprNode.KIND_OR: return 2;
		case ExprNode.KIND_AND: return 3;
		case ExprNode.KIND_EQ: case ExprNode.KIND_NE: return 4;
		case ExprNode.KIND_LT: case ExprNode.KIND_LE: case ExprNode.KIND_GT: case ExprNode.KIND_GE: return 5;
		case ExprNode.KIND_ADD: case ExprNode.KIND_SUB: return 6;
		case ExprNode.KIND_MUL: case ExprNode.KIND_DIV: case ExprNode.KIND_MOD: return 7;
		default: return 0;
		}
	}

	/**
	 * Unary and postfix levels sit above all binary levels, and list and object literals one
	 * higher still.
	 */
	static final int UNARY_LEVEL = 8;
	static final int POSTFIX_LEVEL = 9;

	/**
	 * The level of a node in the precedence table, -1 for a leaf.
	 */
	static int precedence(ExprNode node) {
		if (node.getType() == ExprNode.TYPE_LEAF) return -1;
		switch (node.getKind()) {
		case ExprNode.KIND_NOT: case ExprNode.KIND_NEG: case ExprNode.KIND_POS: return UNARY_LEVEL;
		case ExprNode.KIND_MEMBER: case ExprNode.KIND_INDEX: case ExprNode.KIND_CALL: return POSTFIX_LEVEL;
		case ExprNode.KIND_LIST: case ExprNode.KIND_OBJECT: return POSTFIX_LEVEL + 1;
		default: return binaryLevel(node.getKind());
		}
	}

	// ------------------------------------------------------------------ parser

	private QueryException error(Token t) {
		// A null token means the text ended where more was needed, as in "a +".
		if (t == null) {
			return new QueryException(text, " : 表达式语法错误, 表达式不完整");
		}
		return new QueryException(text, " : 表达式语法错误, 第" + (offsetOf(t) + 1) + "个字符 '" + t.getLabel() + "'");
	}

	private Token peek() {
		return pos < tokens.size() ? tokens.get(pos) : null;
	}

	private boolean peekIs(String label) {
		Token t = peek();
		return t != null && t.getLabel().equals(label);
	}

	/**
	 * Consumes the token only when its label matches; otherwise the error names the token found,
	 * or the incomplete text at the end.
	 */
	private Token expect(String label) {
		Token t = peek();
		if (t == null || !t.getLabel().equals(label)) {
			throw error(t);
		}
		pos++;
		return t;
	}

	/**
	 * Precedence climbing: for "a - b - c", the right side is parsed at level 7, so it takes only
	 * b and stops at the second '-', giving ((a-b)-c); for "a + b * c" the right side takes b * c,
	 * since '*' is level 7.
	 */
	private ExprNode parseExpr(int minLevel) {
		ExprNode left = parseUnary();
		while (true) {
			Token t = peek();
			if (t == null || t.getKind() != Token.KIND_OPERATOR) break;
			ExprNode op = t.getNode();
			int level = binaryLevel(op.getKind());
			// Operators of level 0, such as '!', end the loop, so "a ! b" stops before '!' and
			// parse reports it as leftover.
			if (level == 0 || level < minLevel) break;
			pos++;
			ExprNode right = parseExpr(level + 1);
			op.setLeft(left);
			op.setRight(right);
			left = op;
		}
		return left;
	}

	private ExprNode parseUnary() {
		Token t = peek();
		if (t != null && t.getKind() == Token.KIND_OPERATOR) {
			ExprNode op = t.getNode();
			int kind = op.getKind();
			// Prefix '-' and '+' become NEG and POS on the token's own node, whose operand goes in
			// left; since the operand comes from parseUnary, "-a.b" negates a.b.
			if (kind == ExprNode.KIND_NOT || kind == ExprNode.KIND_SUB || kind == ExprNode.KIND_ADD) {
				pos++;
				if (kind == ExprNode.KIND_SUB) op.setKind(ExprNode.KIND_NEG);
				else if (kind == ExprNode.KIND_ADD) op.setKind(ExprNode.KIND_POS);
				op.setLeft(parseUnary());
				return op;
			}
		}
		return parsePostfix(parsePrimary());
	}

	private ExprNode parsePrimary() {
		Token t = peek();
		if (t == null) throw error(null);
		pos++;
		if (t.getKind() == Token.KIND_OPERAND) {
			return t.getNode();
		}
		String label = t.getLabel();
		// Parentheses only group: the inner tree is returned with no node of its own, and inside
		// them commas form comma nodes again.
		if (label.equals("(")) {
			ExprNode inner = parseExpr(1);
			expect(")");
			return inner;
		}
		if (label.equals("[")) {
			ExprNode list = new ExprNode(ExprNode.TYPE_LITERAL, ExprNode.KIND_LIST, null);
			list.setArgs(parseList("]"));
			t.addNode(list);
			return list;
		}
		if (label.equals("{")) {
			ExprNode obj = new ExprNode(ExprNode.TYPE_LITERAL, ExprNode.KIND_OBJECT, null);
			List<ExprNode> items = new ArrayList<ExprNode>();
			if (!peekIs("}")) {
				while (true) {
					Token k = peek();
					// A key must be one operand token, a name, string or number, and is stored as
					// text, so {1: x} has the key "1"; items alternate key and value.
					if (k == null || k.getKind() != Token.KIND_OPERAND) throw error(k);
					pos++;
					ExprNode key = k.getNode();
					Object keyValue = key.getValue();
					items.add(new ExprNode(ExprNode.TYPE_LEAF, ExprNode.KIND_VALUE, keyValue != null ? keyValue.toString() : null));
					expect(":");
					// Level 2 makes a comma end the value rather than become a comma node.
					items.add(parseExpr(2));
					if (peekIs(",")) {
						literalComma();
						continue;
					}
					break;
				}
			}
			expect("}");
			obj.setArgs(items);
			t.addNode(obj);
			return obj;
		}
		// Any other token, such as ')' or '*', cannot start an operand; pos is stepped back before
		// it is reported.
		pos--;
		throw error(t);
	}

	/**
	 * Items are parsed at level 2 so commas separate them; an argument comma keeps its comma node,
	 * a literal comma loses it.
	 */
	private List<ExprNode> parseList(String closer) {
		List<ExprNode> items = new ArrayList<ExprNode>();
		if (!peekIs(closer)) {
			while (true) {
				items.add(parseExpr(2));
				if (peekIs(",")) {
					if (closer.equals(")")) {
						pos++;
					} else {
						literalComma();
					}
					continue;
				}
				break;
			}
		}
		expect(closer);
		return items;
	}

	/**
	 * A comma between the items of a list or object literal is punctuation: only argument commas
	 * keep the comma node, at which ExprKit.splitArguments splits.
	 */
	private void literalComma() {
		// Removes the comma node the lexer stored, leaving plain punctuation.
		Token t = tokens.get(pos++);
		t.clearNodes();
		t.setKind(Token.KIND_PUNCTUATION);
	}

	/**
	 * Loops so a chain nests leftwards: "a.b[0](x)" gives a call on the index of the member a.b.
	 */
	private ExprNode parsePostfix(ExprNode node) {
		while (true) {
			Token t = peek();
			if (t == null) return node;
			String label = t.getLabel();
			if (label.equals(".")) {
				pos++;
				Token nameToken = peek();
				// A member name must be a name token, so "a.'x'" and a trailing "a." are errors.
				if (nameToken == null || nameToken.getNode() == null || !nameToken.getNode().isName()) {
					throw error(nameToken);
				}
				pos++;
				ExprNode member = t.getNode();
				member.setLeft(node);
				member.setRight(nameToken.getNode());
				node = member;
			} else if (label.equals("[")) {
				pos++;
				ExprNode index = new ExprNode(ExprNode.TYPE_OPERATOR, ExprNode.KIND_INDEX, "[]");
				index.setLeft(node);
				// The index is parsed at level 1, so a comma inside the brackets forms a comma
				// node.
				index.setRight(parseExpr(1));
				expect("]");
				t.addNode(index);
				node = index;
			} else if (label.equals("(")) {
				// After parseList, pos is just past ')', so the loop covers the tokens strictly
				// between the parentheses; inner calls finish first, so in "f(g(x))" x gets the g
				// call, then the f call.
				int open = pos++;
				ExprNode call = new ExprNode(ExprNode.TYPE_CALL, ExprNode.KIND_CALL, "()");
				call.setLeft(node);
				call.setArgs(parseList(")"));
				t.addNode(call);
				node = call;
				// A name token in the arguments gets the calls around it, innermost first, for
				// EvalContext.shouldSkip.
				for (int i = open + 1; i < pos - 1; i++) {
					Token arg = tokens.get(i);
					if (arg.getKind() == Token.KIND_OPERAND && arg.getNode().isName()) {
						if (arg.getArguments() == null) {
							arg.setArguments(new LinkedList<ExprNode>());
						}
						arg.getArguments().add(call);
					}
				}
			} else {
				return node;
			}
		}
	}

	/**
	 * Sums the full lengths of the earlier tokens plus this token's leading text, giving the
	 * 0-based offset of its label; error adds 1 to it.
	 */
	private int offsetOf(Token t) {
		int offset = 0;
		for (Token x : tokens) {
			if (x == t) break;
			offset += x.totalLength();
		}
		return offset + t.getLeadingText().length();
	}
}
