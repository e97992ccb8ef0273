/*
 * Turns a cell range into a list of row maps. The two names from the call arguments fix the first
 * and last row and column. Each bound widens to the whole group of its axis node. Every existing
 * cell in the resulting rectangle adds one label-to-value entry to its row's map.
 */
package meldevex.core.grid;

import meldevex.common.StrKit;
import meldevex.common.grid.ExcelId;
import meldevex.core.eval.CallArgs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RangeTable {

    public static List<Map<String, Object>> collectRows(CallArgs ca, Grid grid, String funcName) {
        SheetGrid sheet = grid.getEvaluator();
        List<String> names = CellsFunction.collectNames(ca, sheet, funcName, 2);

        String start = names.get(0);
        String end = names.get(1);

        Cell c = sheet.getCell(start);
        GridNode[] ax = sheet.getCellAxes(c);
        // startX is the start cell's row node and startY its column node.
        GridNode startX = ax[0], startY = ax[1];

        Cell endCell = sheet.getCell(end);
        GridNode lastX, lastY;
        if (endCell != null) {
            GridNode[] ax2 = sheet.getCellAxes(endCell);
            lastX = ax2[0];
            lastY = ax2[1];
        } else {
            int[] startCoords = ExcelId.toPoint(start);
            int[] endCoords = ExcelId.toPoint(end);


            // With no cell under the end name, the rectangle between both names is scanned. The
            // cell with the largest first coordinate supplies the last row; the one with the
            // largest second coordinate supplies the last column. Ties keep the earliest cell
            // found. If nothing lies beyond the start, the start cell serves for both.
            Cell x = c, y = c;
            int xY = startCoords[0], xX = startCoords[1];
            for (int i = startCoords[0]; i <= endCoords[0]; i++)
                for (int j = startCoords[1]; j <= endCoords[1]; j++) {
                    Cell n = sheet.getCell(ExcelId.toExcelId(i, j));
                    if (n != null) {
                        if (i > xY) {
                            xY = i;
                            y = n;
                        }
                        if (j > xX) {
                            xX = j;
                            x = n;
                        }
                    }
                }


            GridNode[] ax2 = sheet.getCellAxes(y);
            lastX = ax2[0];


            ax2 = sheet.getCellAxes(x);
            lastY = ax2[1];
        }

        // Bounds cover whole groups: if the start row's group is 4..6 and the end row's group is
        // 9..10, rows 4 to 10 are read.
        int xS = startX.getGroup().getFirst().getIndex();
        int yS = startY.getGroup().getFirst().getIndex();

        int xE = lastX.getGroup().getLast().getIndex();
        int yE = lastY.getGroup().getLast().getIndex();

        List<Map<String, Object>> res = new ArrayList<Map<String, Object>>();

        for (int y = xS; y <= xE; y++) {
            Map<String, Object> row = new LinkedHashMap<String, Object>();
            res.add(row);

            for (int x = yS; x <= yE; x++) {
                Cell n = grid.getCellAt(y, x);

                if (n != null) {
                    // Property 2 is the label, falling back to the cell name when blank. Equal
                    // labels within a row keep the first key's position but take the later cell's
                    // value.
                    String label = n.getPropStr(2);
                    if (StrKit.isBlank(label)) label = n.getName();
                    row.put(label, n.getValue());
                }
            }

        }

        return res;
    }
}
