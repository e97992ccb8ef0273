/*
 * Implements row(). It returns the 1-based row number of the Cell or RowNode bound to "this" in
 * the nearest SheetGrid scope. With no sheet or any other element, it throws.
 */
package meldevex.core.grid;

import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.expr.ScriptContext;

/**
 * 取单元格行号函数
 */
@QueryDoc(
        group = "grid",
        description = "取行号函数",
        syntax = "row()"
)
public class RowFunction extends Function {

    @Override
    public Object call(Object... fields) {
        SheetGrid sheet = ScriptContext.getCurrent().findScope(SheetGrid.class, true);
        if(sheet != null) {
            Object el = sheet.getOwn("this");
            if(el instanceof Cell) {
                // Indexes are 0-based, so row index 0 yields 1.
                return ((Cell)el).getRowIndex() + 1;
            } else if(el instanceof RowNode) {
                return ((RowNode)el).getIndex() + 1;
            }
        }
        throw new RuntimeException(getName()+"()函数只能在逻辑矩阵的单元格或行上使用");
    }
    @Override
    public String getName() {
        return "row";
    }
}
