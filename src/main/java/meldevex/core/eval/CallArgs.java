package meldevex.core.eval;

import java.util.List;

public class CallArgs
{
	private List<ExprNode> items;
	private Evaluator adapter;
	private Bindings handler;
	private boolean opened = false;
	
	CallArgs(List<ExprNode> items, Evaluator adapter, Bindings handler)
	{
		this.items = items;
		this.adapter = adapter;
		this.handler = handler;
	}
	
	public int size()
    {
    	return items.size();
    }
    
    /**
     * Evaluates the node on every call. Nothing is cached.
     */
    public Object getValue(int i)
    {
    	return adapter.eval(items.get(i), handler);
    }
    
    /**
     * An index past the end, or a node of type -1 with no value, counts as empty.
     */
    public boolean isEmptyAt(int i)
    {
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
    	return adapter.evalArgs(items.get(i), handler);
    }
    
    /**
     * Pushes a scope once, on the first put. Every put after that lands in the same scope until
     * close.
     */
    public void put(Object key, Object value)
    {
    	//首次写入时打开作用域
    	if(!opened)
		{
			handler.push();
			opened = true;
		}
    	handler.put(key, value);
    }
    
    /**
     * Pops only if put opened a scope. A later put opens a new one.
     */
    public void close()
    {
    	if(opened)
		{
			handler.pop();
			opened = false;
		}
    }

	public <T extends Bindings> T getHandler()
    {
		return (T)handler;
    }
}
