/*
 * Base for grid header nodes such as rows. Each node keeps its position index, its Grid, a root
 * pointer and a group list, and stores size and style among its numbered properties. evaluate
 * computes every property expression through process, while visit only makes sure the expression
 * handler exists. Both rethrow any failure wrapped in a CalcException tied to this node. toJson
 * writes the index and every non-empty property except the one at STYLE_PROP.
 */
package meldevex.core.grid;

import meldevex.common.JsonKit;
import meldevex.common.JsonSerializer;
import meldevex.common.grid.IGrid;
import meldevex.common.grid.IGridHeader;
import meldevex.common.model.Prop;
import meldevex.core.api.ElementVisitor;
import meldevex.core.calc.CalcException;
import meldevex.core.calc.Evaluable;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.ModelBase;

import java.util.LinkedList;

/**
 * 矩阵表头节点的公共父类
 */
public abstract class GridNode extends ModelBase implements JsonSerializer, IGridHeader, Evaluable, ElementVisitor
{
    @Prop(name = "index")
    private int index;
    /**
     * 所在网格对象
     */
    private Grid grid;
    /**
     * 指向包含根节点
     */
    private GridNode root;
    /**
     * 归属分组节点
     */
    private LinkedList<GridNode> group;
    private boolean flag;
    
    /**
     * Property indexes into propNames; for a RowNode, index 0 is height.
     */
    public static int SIZE_PROP = 0;
    public static int STYLE_PROP = 1;
    public static int OPTION_PROP = 2;
    public static int FLAG_PROP = 3;
    
    protected void init()
    {
        // Until init runs, getRoot and getGroup return null.
        root = this;
        group = new LinkedList<GridNode>();
        group.add(root);
    }
    
    @Override
    public int getIndex()
    {
        return index;
    }

    @Override
    public void setIndex(int index)
    {
        this.index = index;
    }

    public Grid getRawGrid()
    {
        return grid;
    }

    @Override
    public void setGrid(IGrid grid)
    {
        this.grid = (Grid)grid;
    }
    
    /**
     * 改变行/列序号
     * @param offset
     */
    public void shiftIndex(int offset)
    {
        // Moves the position by offset, e.g. index 3 shifted by -1 becomes 2.
        index += offset;
    }

    @Override
    public int getSize()
    {
        // Reads the property at SIZE_PROP as an Integer, so a RowNode returns its height, which is
        // 25 unless set.
        return getPropNumber(SIZE_PROP, Integer.class);
    }

    public GridNode getRoot()
    {
        return root;
    }

    public boolean isFlag()
    {
        return flag;
    }

    public void setFlag(boolean flag)
    {
        this.flag = flag;
    }

    public LinkedList<GridNode> getGroup()
    {
        return group;
    }

    @Override
    public boolean evaluate(ScriptContext scope)
    {
        try
        {
            process(scope);
        }
        catch(Exception ex)
        {
            throw CalcException.wrap(ex, this);
        }
        return true;
    }

    /**
     * 确保属性表达式处理器已初始化
     */
    @Override
    public void visit(ScriptContext scope)
    {
        try
        {
            ensureHandler(scope);
        }
        catch(Exception ex)
        {
            throw CalcException.wrap(ex, this);
        }
    }

    @Override
    protected void replaceRefsHook(TemplateResolver replacer)
    {
    }

    @Override
    public String toJson(StringBuilder sb)
    {
        // With a non-null sb the JSON is appended to it and null is returned; otherwise the new
        // string is returned.
        StringBuilder builder = sb != null ? sb : new StringBuilder();
        builder.append('{');
        JsonKit.appendKey("index", builder).append(':').append(getIndex());
        String res = toPropsJson(STYLE_PROP);
        // An empty result means no property was written, so no comma follows the index.
        if(res.length() > 0)
        {
            builder.append(',').append(res);
        }
        builder.append('}');
        return sb != null ? null : builder.toString();
    }

    @Override
    public IGrid getGrid()
    {
        return getRawGrid();
    }

}
