/*
 * Component that evaluates a Grid, then runs its named RegionOutput entries in order, then
 * registers itself under its name as a function in the script context. Expression code reaches its
 * data through cells, region and rowDatas, which hand the grid or its evaluator to helper
 * collectors. The '.' lookup prefers an output result over a cell value. Outputs also serve as its
 * tree children, and filterOutputs drops any with a blank name or content. visit and resolveBody
 * pass straight to the grid, so grid must be set before any of these run.
 */
package meldevex.core.grid;

import meldevex.common.JsonKit;
import meldevex.common.JsonSerializer;
import meldevex.common.StrKit;
import meldevex.common.model.DefaultValueAdapter;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.common.tree.ITreeNode;
import meldevex.core.api.ElementVisitor;
import meldevex.core.component.ConditionalComponent;
import meldevex.core.query.DataSet;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryMeta;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * 逻辑矩阵
 *
 */
@Model(ns = "clmt", type = "logic_grid")
@QueryMeta(type="LogicGrid")
public class LogicGrid extends ConditionalComponent implements JsonSerializer, ITreeNode, ElementVisitor
{

	private static final long serialVersionUID = -2582323113735776902L;
	@Prop(name = "grid")
    private Grid grid;
    @Prop(name = "output")
    private List<RegionOutput> output;
    
    public LogicGrid()
    {
        super();
    }

    public Grid getGrid()
    {
        return grid;
    }

    public void setGrid(Grid grid)
    {
        this.grid = grid;
    }
    
    public List<RegionOutput> getOutput()
    {
        return output;
    }

    public void setOutput(List<RegionOutput> output)
    {
        this.output = output;
    }

    /**
     * 确保矩阵已处理
     */
    @Override
    public void visit(ScriptContext scope)
    {
        // Throws NullPointerException if no grid was set.
        grid.visit(scope);
    }

    @Override
    protected boolean executeBody(ScriptContext scope)
    {
        // Each run gets a fresh grid level and an empty condition list. Both are removed after the
        // outputs run, or when the grid or an output fails, so they do not leak into the
        // enclosing scope.
        scope.pushScope(new SheetGrid());
        scope.setConditions(new ArrayList<DataSet>());
        // If the grid or an output throws, the scope is still restored but the function
        // registration below is skipped.
        try
        {
            grid.evaluate(scope);//计算矩阵
            // Outputs run in list order, after the whole grid is computed.
            if(output != null)
            {
                for(RegionOutput region: output)
                {
                    region.execute(scope);
                }
            }
        }
        finally
        {
            scope.pop();
            scope.setConditions(null);
        }
        //以逻辑矩阵名称注册为函数
        scope.addFunction(name, this);
        return true;
    }

    @Override
    protected void resolveBody(TemplateResolver replacer)
    {
        grid.accept(replacer);
    }

    @QueryDoc(description = "获取矩阵中的单元格，返回列表格式", 
            syntax = "cells(id1, id2, ... [, filter])",  
            params = {"id1, id2, ...", "filter"}, 
            paramDescs = {"1个或多个单元格ID", "过滤条件表达式"}, 
            examples = {"cells(A3)", "cells(A3, A4, this>0)"})
    @QueryMeta(name="cells", cacheable=false)
    public Object cells(CallArgs args)
    {
        // Delegates to the collector over the grid's evaluator, passing the flag and a label built
        // from this component's name unchanged.
        return CellsFunction.collectCells(args, grid.getEvaluator(), false, getName() + ".cells()");
    }

    @QueryDoc(description = "获取矩阵中指定范围的所有单元格，返回列表格式", 
            syntax = "region(idFrom, idTo [, filter])",  
            params = {"idFrom", "idTo", "filter"}, 
            paramDescs = {"左上角单元格坐标", "右下角坐标", "过滤条件表达式"}, 
            examples = {"region(A3, B5)", "region(A3, B4, this>0)"})
    @QueryMeta(name="region", cacheable=false)
    public Object region(CallArgs args)
    {
        return RegionFunction.collectRegion(args, grid.getEvaluator(), false, getName() + ".region()");
    }

    @QueryDoc(description = "把矩阵中指定范围的单元格转换为行结构的json数据", 
            syntax = "rowDatas(idFrom, idTo)",  
            params = {"idFrom", "idTo"}, 
            paramDescs = {"左上角单元格坐标", "右下角坐标"}, 
            examples = {"rowDatas(A3, B5)"})
    @QueryMeta(name="rowDatas", cacheable=false)
    public Object rowDatas(CallArgs args)
    {
        return RangeTable.collectRows(args, grid, getName() + ".rowDatas()");
    }

    @QueryMeta(name=".", cacheable=false)
    public Object lookupValue(String name)
    {
        //优先采用逻辑矩阵输出中的内容；否则，返回单元格中的内容
        Object res = findOutput(name);
        // An output whose result is null counts as missing, so the cell of the same name is
        // returned instead.
        if(res == null)
        {
            res = grid.getEvaluator().getOwn(name);
        }
        return res;
    }

    public Object findOutput(String name)
    {
        // Returns the first output whose name matches exactly; a null name throws
        // NullPointerException when any output exists.
        if(output != null)
        {
            for(RegionOutput ou : output)
            {
                if(name.equals(ou.getName()))
                {
                    return ou.getResult();
                }
            }
        }
        return null;
    }
    
    @DefaultValueAdapter(propName = "output", filters = 2)
    protected Object filterOutputs(List<RegionOutput> output)
    {
        // Default-value adapter for the output property: edits the list in place and returns the
        // same list, or null for null.
        if(output == null) return null;
        for(int i = 0; i < output.size(); i++)
        {
            RegionOutput ou = output.get(i);
            if(StrKit.isBlank(ou.getName()) || StrKit.isBlank(ou.getContent()))
            {
                // Stepping i back re-checks the slot the next element shifts into; e.g. removing
                // index 1 of [a, b, c] moves c to index 1.
                output.remove(i--);
            }
        }
        return output;
    }
    
    /**
     * 移除名称或内容为空的输出
     */
    public void refreshOutputs()
    {
        filterOutputs(output);
    }

    @Override
    public List<? extends ITreeNode> getChildren()
    {
        // Outputs act as the tree children; the list may be null, which hasChildren reports as
        // false.
        return this.output;
    }

    @Override
    public boolean hasChildren()
    {
        return output != null && output.size() > 0;
    }

    @Override
    public ITreeNode getParent()
    {
        // Always a root in the tree: it has no parent, and setParent ignores its argument.
        return null;
    }

    @Override
    public void setParent(ITreeNode parent)
    {}

    @Override
    public String toJson(StringBuilder sb)
    {
        // Same contract as the other toJson methods here: append to sb and return null, or return
        // a new string.
        StringBuilder builder = sb != null ? sb : new StringBuilder();
        builder.append('{');
        JsonKit.appendKey("name", builder).append(':');
        JsonKit.appendVal(name, builder).append(',');
        grid.toJson(builder);
        builder.append('}');
        return sb != null ? null : builder.toString();
    }

}
