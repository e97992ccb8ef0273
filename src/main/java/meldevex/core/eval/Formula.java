/*
 * Wraps a parsed expression tree and its token list together with the Evaluator that runs it. bind
 * replaces the root with NodeBinder's result, and evaluate and render then work on whatever root
 * is current. Each entry point swaps a null Bindings for an empty one. collectNodes walks the
 * tokens, not the tree, to list the variable nodes the expression references, and asks an
 * EvalContext whether to skip each one.
 */
package meldevex.core.eval;

import meldevex.core.eval.template.ExprWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 表达式
 * 
 */
public class Formula {
	/**
	 * 管理表达式运行环境
	 */
	protected Evaluator evaluator;
	/**
	 * 表达式模板
	 */
	protected ExprNode root;
	protected java.util.List<Token> tokens;
	
    public Formula(ParseResult res, Evaluator eval){
        root = res.getRoot();
        tokens = res.getTokens();
		evaluator = eval;
    }
    
    /**
     * 绑定变量和函数.
     */
	public void bind(Bindings bindings){
		if( bindings == null )
			bindings = new Bindings();
        // Only root is replaced here; the tokens list is left as it is.
        root = NodeBinder.bind(root,bindings, evaluator);
	}
	
	public Object evaluate(Bindings bindings){
		if( bindings == null )
			bindings = new Bindings();
		return evaluator.evaluate(root, bindings);
	}
	
	/**
	 * 返回模板节点树根
	 */
	public ExprNode getRoot(){
        return root;
    }
	
	/**
	 * 使用模板生成文本.<br>
	 * 对生成的字符串不能用==判断是否相等,应该使用equals.
	 */
    public String render(Bindings bindings, ExprWriter writer){
		if( bindings == null )
			bindings = new Bindings();
        if (writer == null) {
            writer = new ExprWriter();
        }
        writer.write(root,bindings,evaluator);
		return writer.build();
	}
    
	public String renderText(Bindings binding){
		return render(binding, null);
	}
	
	/**
	 * 返回模板解析后的Token序列
	 */
	public List<Token> getTokens(){
		return tokens;
	}
	
	/**
	 * Fallback used when no context is passed and the thread has none set; its shouldSkip answers
	 * false.
	 */
	private static EvalContext defaultContext = new NullEvalContext();
	/**
	 * 返回表达式中引用的某个或某些数据.从Token序列中提取节点.
	 */
	public List<ExprNode> collectNodes(EvalContext context, boolean merge){
		// A formula without tokens gives null, not an empty list. The context is chosen from the
		// argument first, then the thread's current context, then the fallback.
		if( tokens == null ) return null;
		if (context == null) {
			context = EvalContext.getCurrent();
		}
		if (context == null) {
			context = defaultContext;
		}
		List<ExprNode> buffer = new ArrayList<ExprNode>();
		for(Iterator ts = tokens.iterator();ts.hasNext();){
			Token t = (Token)ts.next();
            if (t.isVariable()) {
				// A variable token is dropped only when three things hold: its node lacks flag 4,
				// it has an argument list, and the context asks to skip it.
				if (!t.getNode().hasFlag(4) && 
						t.getArguments() != null && 
						context.shouldSkip(t.getNode(), t.getArguments()))
				continue;
				buffer.add(t.getNode());
            }else if (merge) {
				ExprNode node = t.getNode();
				if (node != null && node.getType() == ExprNode.TYPE_CALL) {
					ExprNode inner = node.getCall();
					// Suppose variable node V was collected earlier and a later call token's node
					// C unwraps to V. V's slot then holds C. When nothing matches, nothing is
					// added.
					if (!inner.isFunctionName()) {
						// 用当前节点替换其unwrap()所指的已收集节点
						for (int i = buffer.size() - 1; i >= 0; i--) {
							if (buffer.get(i) == node.unwrap()) {
								buffer.set(i, node);
								break;
							}
						}
					}
				}
			}
		}
		return buffer;
	}
	
	@Override
	public String toString() {
        if(tokens != null){
			StringBuilder buffer = new StringBuilder();
			for(Iterator ts = tokens.iterator();ts.hasNext();){
				Token t = (Token)ts.next();
				buffer.append(t.toString());
			}
			return buffer.toString();
		}else{
			// Without tokens, the tree's own text is used.
			return root.toString();
		}
	}
}
