/*
 * Implements region(). The first two cell arguments are the corners of a rectangle, and every
 * existing cell name inside it is collected row by row. Those names are resolved to cell
 * instances, and an argument at index 2, if present, filters them per cell. The name collection,
 * resolution and filtering are reused from CellsFunction.
 */
package meldevex.core.grid;

import meldevex.common.grid.ExcelId;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.SingleArgFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * 在逻辑行、列中选择位于范围内的有效的单元格集
 */
@QueryDoc(
        group = "grid",
        description = "以类似Excel的单元格坐标范围方式，或取单元格列表",
        syntax = "region(cellId1, cellId2 [,filter])",
        example = "region(A1, C3)"
)
public class RegionFunction extends SingleArgFunction {

    @Override
    public Object invoke(CallArgs fields) {
        SheetGrid sheet = fields.getHandler().findScope(SheetGrid.class, true);
        return collectRegion(fields, sheet, true, getName());
    }

    @Override
    public String getName() {
        return "region";
    }

    protected static List<Cell> collectRegion(CallArgs fields, SheetGrid sheet, boolean replica, String funcName) {
        List<String> names = CellsFunction.collectNames(fields, sheet, funcName, 2);

        names = rangeIds(names.get(0), names.get(1), sheet);

        List<Cell> cells = CellsFunction.resolveCells(names, sheet, replica);

        // The filter is always read at argument index 2.
        if(fields.size() > 2)
            cells = CellsFunction.applyFilter(cells, fields, 2, sheet, replica);
        return cells;
    }

    protected static List<String> rangeIds(String startAddress, String endAddress, SheetGrid sheet) {
        int[] coord1 = ExcelId.toPoint(startAddress);
        int[] coord2 = ExcelId.toPoint(endAddress);

        List<String> cellIds = new ArrayList<>();
        // Both loops are inclusive and run from the first corner to the second, so the first
        // corner must be the top-left one. For example, A1 to B2 yields up to 4 names, and
        // reversed corners yield none. Names with no cell are left out.
        for(int row=coord1[0]; row<=coord2[0]; row++) {
            for(int col=coord1[1]; col<=coord2[1]; col++) {
                String cellName = ExcelId.toExcelId(row, col);
                if(sheet.getCell(cellName) != null)
                    cellIds.add(cellName);
            }
        }
        return cellIds;
    }
}
