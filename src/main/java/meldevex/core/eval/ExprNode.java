package meldevex.core.eval;

import meldevex.common.grid.ExcelId;
import meldevex.core.eval.template.ExprWriter;

import java.util.List;

/**
 * A node of an expression's syntax tree.
 * <p>Type -1 is a leaf (a literal, or a name when isName), 0 an operator, 96 a call, 97 a list
 * or object literal. The kind tells the operator; 64 is ','.
 */
public class ExprNode {
	public static final int TYPE_LEAF = -1;
	public static final int TYPE_OPERATOR = 0;
	public static final int TYPE_CALL = 96;
	public static final int TYPE_LITERAL = 97;

	public static final int KIND_VALUE = -1;
	public static final int KIND_NAME = -2;
	public static final int KIND_COMMA = 64;
	public static final int KIND_OR = 65;
	public static final int KIND_AND = 66;
	public static final int KIND_EQ = 68;
	public static final int KIND_NE = 69;
	public static final int KIND_LT = 76;
	public static final int KIND_LE = 77;
	public static final int KIND_GT = 78;
	public static final int KIND_GE = 79;
	public static final int KIND_ADD = 80;
	public static final int KIND_SUB = 81;
	public static final int KIND_MUL = 84;
	public static final int KIND_DIV = 85;
	public static final int KIND_MOD = 82;
	public static final int KIND_NOT = 88;
	public static final int KIND_NEG = 89;
	public static final int KIND_POS = 90;
	public static final int KIND_MEMBER = 28;
	public static final int KIND_INDEX = 29;
	public static final int KIND_CALL = 96;
	public static final int KIND_LIST = 30;
	public static final int KIND_OBJECT = 31;

	/** 名称用作变量 */
	public static final int FLAG_VARIABLE = 1;
	/** 名称用作函数名 */
	public static final int FLAG_FUNCTION = 2;

	private int type;
	private int kind;
	private Object value;
	private int flags;
	private ExprNode left;
	private ExprNode right;
	/**
	 * Call arguments, list items, or object keys and values in turn.
	 */
	private List<ExprNode> args;

	public ExprNode(int type, int kind, Object value) {
		this.type = type;
		this.kind = kind;
		this.value = value;
	}

	ExprNode copy() {
		ExprNode n = new ExprNode(type, kind, value);
		n.flags = flags;
		return n;
	}

	public int getType() {
		return type;
	}

	public int getKind() {
		return kind;
	}

	void setKind(int kind) {
		this.kind = kind;
	}

	public Object getValue() {
		return value;
	}

	public ExprNode getLeft() {
		return left;
	}

	void setLeft(ExprNode left) {
		this.left = left;
	}

	public ExprNode getRight() {
		return right;
	}

	void setRight(ExprNode right) {
		this.right = right;
	}

	public List<ExprNode> getArgs() {
		return args;
	}

	void setArgs(List<ExprNode> args) {
		this.args = args;
	}

	/**
	 * 调用节点的被调用部分
	 */
	public ExprNode getCall() {
		return type == TYPE_CALL ? left : null;
	}

	/**
	 * The name or value a call or member chain starts from; a leaf is itself.
	 */
	public ExprNode unwrap() {
		if (type == TYPE_CALL || kind == KIND_MEMBER || kind == KIND_INDEX) {
			return left.unwrap();
		}
		return this;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	void addFlag(int flag) {
		flags |= flag;
	}

	public boolean isName() {
		return type == TYPE_LEAF && kind == KIND_NAME;
	}

	/**
	 * 引用变量的名称
	 */
	public boolean isVariable() {
		return isName() && hasFlag(FLAG_VARIABLE);
	}

	/**
	 * 函数名称
	 */
	public boolean isFunctionName() {
		return isName() && hasFlag(FLAG_FUNCTION);
	}

	/**
	 * A cell coordinate name, such as A1
	 */
	public boolean isCellRef() {
		return isVariable() && ExcelId.isExcelId((String) value);
	}

	/**
	 * The operator's level in the precedence table; -1 for a leaf.
	 */
	public int getPosition() {
		return Parser.precedence(this);
	}

	@Override
	public String toString() {
		ExprWriter writer = new ExprWriter();
		writer.write(this, null, null);
		return writer.build();
	}
}
