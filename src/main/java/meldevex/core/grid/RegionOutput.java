/*
 * Tree leaf under a LogicGrid that, when executed, turns its content into a list of Excel ids
 * using the SheetGrid scope found in the script context. It stores what ResultBuilder makes of
 * those ids for getResult. Content is either a comma-separated id list or "region(first,last)",
 * which RegionFunction.rangeIds expands. accept lets a TemplateResolver rewrite content
 * beforehand.
 */
package meldevex.core.grid;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.common.tree.ITreeNode;
import meldevex.core.calc.CalcException;
import meldevex.core.component.BaseComponent;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.Arrays;
import java.util.List;

@Model(type = "grid_out", ns = "clmt")
public class RegionOutput extends BaseComponent implements ITreeNode {
    private static final long serialVersionUID = -1912679961015773702L;

    @Prop(name = "content")
    private String content;

    private LogicGrid owner;
    private Object result;

    @Override
    public boolean execute(ScriptContext sc) {
        SheetGrid sheet = sc.findScope(SheetGrid.class, true);

        try {
            List<String> excelIds;
            String prefix = "region(";
            // Only content starting exactly with "region(" takes the range path. Nothing is
            // trimmed, so "A1, B2" yields the ids "A1" and " B2".
            if (!content.startsWith(prefix)) {
                excelIds = Arrays.asList(content.split(","));
            }
            else {
                // The text between the prefix and the first ')' is split on commas, and only the
                // first two tokens are used. Fewer than two tokens throws, and the catch turns
                // that into a CalcException.
                String[] tokens = content.substring(prefix.length(), content.indexOf(')')).split(",");
                excelIds = RegionFunction.rangeIds(tokens[0], tokens[1], sheet);
            }


            result = new ResultBuilder(excelIds, sheet).getResult();
            return true;
        } catch (Exception e) {
            throw new CalcException(this, e.getMessage());
        }
    }

    @Override
    public void accept(TemplateResolver ctx) {
        String value = ctx.resolveActive(content, TemplateResolver.VALUE_MARKER, this);
        if (value != null) content = value;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public Object getResult() {
        return result;
    }

    public LogicGrid getOwner() {
        return owner;
    }

    @Override
    public void setParent(ITreeNode parent) {
        // The parent must be a LogicGrid for this cast to succeed.
        owner = (LogicGrid)parent;
    }

    @Override
    public List<? extends ITreeNode> getChildren() {
        return null;
    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    @Override
    public ITreeNode getParent() {
        return getOwner();
    }


}
