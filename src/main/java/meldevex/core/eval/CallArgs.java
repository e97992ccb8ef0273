/*
 * Wraps a call's argument nodes together with an evaluator and bindings, and evaluates an argument
 * only when its value is asked for. The first put pushes a new binding scope; close pops it, so
 * any caller that uses put must call close afterward to restore the outer scope.
 */
package meldevex.core.eval;

import java.util.List;

public class CallArgs
{
	private List<ExprNode> items;
	private Evaluator evaluator;
	private Bindings bindings;
	private boolean opened = false;
	
	CallArgs(List<ExprNode> items, Evaluator evaluator, Bindings bindings)
	{
		this.items = items;
		this.evaluator = evaluator;
		this.bindings = bindings;
	}
	
	public int size()
    {
    	return items.size();
    }
    
    public Object getValue(int i)
    {
    	return evaluator.eval(items.get(i), bindings);
    }
    
    public boolean isEmptyAt(int i)
    {
    	// An index past the end counts as an empty argument, as does a leaf node whose value is
    	// null.
    	if(i >= items.size())
    		return true;
    	ExprNode arg = items.get(i);
    	return arg.getType() == ExprNode.TYPE_LEAF && arg.getValue() == null;
    }
    
    public ExprNode getNode(int i)
    {
    	return items.get(i);
    }
    
    public CallArgs getSub(int i)
    {
    	// Evaluates the argument at i as a nested argument list, sharing the same bindings.
    	return evaluator.evalArgs(items.get(i), bindings);
    }
    
    public void put(Object key, Object value)
    {
    	//首次写入时打开作用域
    	if(!opened)
		{
			bindings.push();
			opened = true;
		}
    	bindings.put(key, value);
    }
    
    public void close()
    {
    	// Pops only if put opened a scope, so calling close twice, or without any put, leaves the
    	// bindings unchanged.
    	if(opened)
		{
			bindings.pop();
			opened = false;
		}
    }

	public <T extends Bindings> T getHandler()
    {
		return (T)bindings;
    }
}
