/*
 * Walks a component's templates through TemplateResolver and collects, in first-seen order, the
 * variable names its expressions refer to, for CalcRunner to check. Plain values are scanned only
 * when they are expressions, marked values always, and SQL text through SqlTemplate. For a logic
 * grid or operation set, it also remembers the inner element where each name was first used, so
 * errors can point at it. Names that are cells of the grid or operations of the set are not
 * collected.
 */
package meldevex.core.calc;

import meldevex.common.VariableKit;
import meldevex.common.grid.ExcelId;
import meldevex.common.grid.IGridElement;
import meldevex.core.component.BaseComponent;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ResolveListener;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.grid.LogicGrid;
import meldevex.core.grid.RegionOutput;
import meldevex.core.io.SqlTemplate;
import meldevex.core.operation.TxOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class VariableCollector extends TemplateResolver{

    final CalcRunner owner;

    private BaseComponent node;
    private Object currentValue;
    
    /** 变量名与引用所在元素的映射 */
    HashMap<String, Object> valuesByName = new HashMap<String, Object>();

    ArrayList<String> names = new ArrayList<String>();
    
    public VariableCollector(CalcRunner owner, BaseComponent node) {
    	this.owner = owner;
        this.node = node;
    }

    @Override
    public boolean isActive() {
    	return false;
    }
    
    @Override
    protected String resolveValue(String key, Object value, ResolveListener listener) {
        // The text is scanned only when it still reads as an expression after its variables are
        // replaced.
        if(value == null) {
            String text = resolveVariables(key, listener);
            if(ExprKit.isExpression(text)) {
                recordVariables(text, listener);
            }
        }
        else if (value == VALUE_MARKER) {
            recordVariables(resolveVariables(key, listener), listener);
        }
        else if (value == TEXT_MARKER) {
        	List<String> vs = new SqlTemplate(key).collectVariables(null);
        	for(String name : vs) {
        		name = stripReference(name);
        		if(!names.contains(name)) {
        			names.add(name);
        		}
        	}
        }
    	
    	// Returns null for every kind of value, since only the collected names matter here.
    	return null;
    }
    
    private String stripReference(String name) {
    	int q = name.indexOf('.');
    	int p = name.charAt(0) == '@' ? 1 : 0;
    	if(q > 0 || p != 0) {
    		int begin = (p != 0)? 1 : 0;
    		int end = (q > 0)? q : name.length();
    		return name.substring(begin, end);
    	}
    	else {
    		return name;
    	}
    }
    
    private String resolveVariables(String expression, ResolveListener listener) {
        // replaceVariables calls back into VariableResolver for each variable it finds, and that
        // callback records the variable's names as well.
        return VariableKit.get(new VariableResolver(owner, this, listener)).replaceVariables(expression, null);
    }

    /**
     * 记录表达式内引用的所有其他变量
     * @param expression 表达式
     * @param listener 表达式所在的元素
     */
    final void recordVariables(String expression, ResolveListener listener) {
    	// The element in use is remembered only for inner elements of a logic grid or operation
    	// set; the component itself maps to no element.
    	if (node.isInstanceOf(LogicGrid.class)) {
            if(listener == node) {
                currentValue = null;
            }
    	    else if (listener instanceof IGridElement || listener instanceof RegionOutput) {
                currentValue = listener;
            }
        }
    	else if (node.isInstanceOf(TxOperation.class)) {
    		// 这里可能是操作集的目标项目(或循环内的目标项目副本)
    		if(listener == node) {
    			currentValue = null;
    		}
    		else {
    			currentValue = listener;
    		}
    	}
        else {
            currentValue = null;
        }
        
        // If compiling or listing fails, the names collected so far are kept and the rest of this
        // expression adds none.
        try {
	        List<String> names = ExprKit.listNames(ExprKit.compile(expression, true), owner.scope);
	        for(String name : names) {
	            // 过滤掉对单元格或操作的引用
	            if (!this.names.contains(name)
	            		&& (
	            				(node.isInstanceOf(LogicGrid.class) ?
	            				!ExcelId.isValidExcelId(name, node.resolveAs(LogicGrid.class).getGrid(), false)
	            				:
	            				(!node.isInstanceOf(TxOperation.class) || (node.resolveAs(TxOperation.class).findOperation(name) == null))
	            				)
	            		)
	            	) {
	                // Only a name's first sighting is mapped, so the error points at the element
	                // where the name was first used.
	                if(currentValue != null) {
	                    valuesByName.put(name, currentValue);
	                }
	                this.names.add(name);
	            }
	        }
        }catch(Exception ex){
            // 忽略
        }
    }
}
