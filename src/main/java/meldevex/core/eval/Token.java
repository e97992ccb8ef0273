/*
 * Holds one lexical unit of a parsed expression: text before the label, the label, text after it,
 * a kind code, a primary ExprNode with any later nodes, and an optional argument list. appendChar
 * puts characters before or after the label depending on whether the label is set yet. So the
 * label has to be assigned between the two phases. isVariable, isLeaf, getLiteralValue and the
 * other node queries look only at the primary node, and only for KIND_OPERAND tokens. Formula
 * reads getNode, getArguments and toString from these tokens.
 */
package meldevex.core.eval;

import meldevex.common.Empty;

/**
 * 表达式单词.
 * 
 */
public class Token {
	public static final int KIND_NONE = 0;
	public static final int KIND_OPERAND = 1;
	public static final int KIND_OPERATOR = 2;
	public static final int KIND_PUNCTUATION = 3;
	
	private StringBuilder leadingText = new StringBuilder();
	private StringBuilder trailingText = new StringBuilder();
	private String label;
	private int kind = KIND_NONE;
	private ExprNode node;
	/**
	 * Nodes added after the first one; the list is created on the second addNode and is null again
	 * after clearNodes.
	 */
	private java.util.List<ExprNode> children;
	/**
	 * Argument nodes handed to EvalContext.shouldSkip; when this is null, Formula.collectNodes
	 * never skips the token.
	 */
	private java.util.LinkedList<ExprNode> arguments;

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}

	public int getKind() {
		return kind;
	}
	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * The first node becomes the primary node, and every later one is appended to children, so
	 * node order is kept.
	 */
	public void addNode(ExprNode node){
		if( this.node == null ){
			this.node = node;
		}else{
			if( children == null ){
				//default capacity is 10 ,if more than 10, then 15,10+10/2
				children = new java.util.ArrayList<ExprNode>();
			}
			children.add(node);
		}
	}
	/**
	 * Text, label, kind and arguments are left untouched.
	 */
	public void clearNodes(){
		node = null;
		children = null;
	}
	
	public ExprNode getNode() {
		return node;
	}
	public java.util.List<ExprNode> getChildren(){
		return children;
	}
	
	/**
	 * While the label is null, characters build the leading text; after setLabel, they go to the
	 * trailing text.
	 */
	public void appendChar(char ch){
		if( label == null ){
			leadingText.append(ch);
		}else{
			trailingText.append(ch);
		}
	}
	public StringBuilder getLeadingText(){
		return leadingText;
	}
	public StringBuilder getTrailingText(){
		return trailingText;
	}
    
    private int lengthOf(StringBuilder buffer){
        if (buffer.length() == 0) return 0;
        return buffer.length();
    }

	/**
	 * Sums the three parts. With leading " x", label "ab" and trailing " ", the result is 2 + 2 +
	 * 1 = 5.
	 */
	public int totalLength(){
        return lengthOf(leadingText) + (label != null ? label.length() : 0) + lengthOf(trailingText);
	}

	public boolean isVariable(){
		// Tokens of other kinds answer false without touching node. A KIND_OPERAND token must hold a
		// node.
		return kind == Token.KIND_OPERAND && node.isVariable();
	}
    
    public boolean isFunctionName(){
        return kind == Token.KIND_OPERAND && node.isFunctionName();
    }
    
    public boolean isName()
    {
        return kind == Token.KIND_OPERAND && node.isName();
    }
    /**
     * 节点类型是否为-1
     */
    public boolean isLeaf(){
        return kind==Token.KIND_OPERAND && node.getType() == ExprNode.TYPE_LEAF;
    }

    /**
     * 节点类型为-1且非isName时返回节点的值,值为null时返回Empty.NULL
     */
    public Object getLiteralValue() {
        // Empty.NULL lets a caller tell a literal null apart from the plain null returned for
        // names, non-leaf nodes and non-operand kinds.
        if (kind == Token.KIND_OPERAND) {
            ExprNode root = node;
            if (root.getType() == ExprNode.TYPE_LEAF && !root.isName()) {
                if (root.getValue() == null) {
                    return Empty.NULL;
                }
                return root.getValue();
            }
        }
        return null;
    }

	public java.util.LinkedList<ExprNode> getArguments(){
		return arguments;
	}
	public void setArguments(java.util.LinkedList<ExprNode> args){
		arguments = args;
	}
	
	/**
	 * 把arguments中的每个节点替换为其unwrap()的结果.
	 */
	protected void resolveArguments(){
		// The list is edited in place, so anyone holding the same list sees the unwrapped nodes.
		// Indexed get and set on a LinkedList make this quadratic in its length.
		java.util.LinkedList<ExprNode> args = arguments;
		if( args != null ){
			for(int i=0;i<args.size();i++){
				args.set(i, args.get(i).unwrap());
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(leadingText);
		// Trailing text is emitted only when a label exists. Formula.toString joins these strings
		// to rebuild the expression text.
		if( label != null ){
			buffer.append(label).append(trailingText);
		}
		return buffer.toString();
	}
}
