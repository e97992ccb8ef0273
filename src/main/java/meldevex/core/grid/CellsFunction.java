/*
 * Implements the cells() query function. Each leading argument that is a cell reference inside the
 * sheet's dimensions is kept as a name. The names are resolved to cell instances, and an optional
 * final argument is evaluated per cell as a boolean filter. collectNames, resolveCells and
 * applyFilter are static, so RegionFunction reuses them and adds its own range step between
 * collecting names and resolving them.
 */
package meldevex.core.grid;

import meldevex.common.grid.ExcelId;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.ExprNode;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.SingleArgFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 在逻辑行、列中选择有效的单元格集
 */
@QueryDoc(
        group = "grid",
        description = "取单元格列表函数",
        syntax = "cells(cellId... [,filter])"
)
public class CellsFunction extends SingleArgFunction {

    @Override
    public Object invoke(CallArgs cellIds) {
        // The sheet is the nearest SheetGrid scope of the caller. Passing true makes resolution
        // return every replicated instance of each named cell.
        SheetGrid sheet = cellIds.getHandler().findScope(SheetGrid.class, true);
        return collectCells(cellIds, sheet, true, getName());
    }
    @Override
    public String getName() {
        return "cells";
    }

    /**
     * Only the last argument may fail to be a cell name, and it is then left for the filter. An
     * earlier bad argument throws, and so does having fewer than minCount accepted names.
     */
    protected static List<String> collectNames(CallArgs cellIds, SheetGrid sheet, String funcName, int minCount) {
        List<String> names = new ArrayList<>();
        for(int i=0; i<cellIds.size(); i++) {
            String cellName = null;
            ExprNode expr = cellIds.getNode(i);
            // A literal name is read only from a cell-reference node or a node at position -1. Any
            // other expression leaves cellName null and takes the not-added path.
            if(expr.isCellRef() || expr.getPosition() == -1)
                cellName = expr.getValue().toString();
            boolean added = false;
            if(cellName != null)
                try {
                    int[] coord = ExcelId.toPoint(cellName);
                    // The row is checked against dims[0] and the column against dims[1]. A name
                    // that fails to parse also ends on the not-added path, because the exception
                    // is swallowed.
                    if(coord[0] < sheet.getDims()[0] && coord[1] < sheet.getDims()[1]) {
                        names.add(cellName);
                        added = true;
                    }
                } catch (Exception e) {

                }
            if(!added) {
                if(i == cellIds.size() - 1) // 最后一个参数被看作 filter 表达式
                    break;
                throw new QueryException(funcName+"()", "第" + (i+1) + "个参数错误: " + cellName);
            }
        }
        if(names.size() < minCount)
            throw new QueryException(funcName+"()", "缺少必要的参数");
        return names;
    }

    protected static List<Cell> collectCells(CallArgs cellIds, SheetGrid sheet, boolean replicated, String funcName) {
        List<String> names = collectNames(cellIds, sheet, funcName, 1);

        List<Cell> cells = resolveCells(names, sheet, replicated);

        // Having more arguments than accepted names means collectNames skipped the final argument,
        // so that argument becomes the filter. For example, cells(A1, B2, row()>1) has 3 arguments
        // and 2 names, so the filter is at index 2.
        if(cellIds.size() > names.size())
            cells = applyFilter(cells, cellIds, cellIds.size() - 1, sheet, replicated);
        return cells;
    }

    protected static List<Cell> resolveCells(List<String> names, SheetGrid sheet, boolean replicated) {
        List<Cell> cells = new ArrayList<>();
        for(String cellName : names) {
            // 单元格可能是合并单元格
            List<Cell> mergedCells;
            if(replicated) {
                // When replicated, lookup goes through findCells; otherwise it goes through
                // findCellsByName. A null result from either aborts with a runtime error.
                mergedCells = sheet.findCells(cellName);
            } else {
                mergedCells = sheet.findCellsByName(cellName);
            }
            if(mergedCells == null)
                throw new RuntimeException("无效的单元格坐标 " + cellName);
            cells.addAll(mergedCells);
        }
        return cells;
    }

    protected static List<Cell> applyFilter(List<Cell> cells, CallArgs filterExpr, int filterIndex, SheetGrid sheet, boolean replicated) {
        // When not replicated, the sheet is pushed as a scope for the filter and popped after the
        // loop, so the push and the pop must stay paired.
        if(!replicated)
            filterExpr.getHandler().pushScope(sheet);
        ArrayList<Cell> filtered = new ArrayList<>(cells.size());
        for(Cell cell : cells) {
            sheet.onPut(cell);     // 切换变量域到该单元格(变量域内可使用row()、col()函数取行列号)
            // Only an exact Boolean TRUE keeps a cell. False, null or a non-boolean result drops
            // it.
            if(Boolean.TRUE.equals(filterExpr.getValue(filterIndex)))
                filtered.add(cell);
            // Every switch to a cell is paired with a reset before the next cell.
            sheet.onReset();
        }
        if(!replicated)
            filterExpr.getHandler().pop();
        return filtered;
    }
}
