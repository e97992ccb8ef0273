/*
 * Variable scope that resolves Excel-style names such as "A1", and the name "this", to cells of a
 * replicated grid. init indexes every template cell by name together with its row and column
 * nodes. Lookups then expand a template into its replicas: cells whose getSource() is the
 * template, found at the indexes listed in each axis node's group. With a foreach cursor set,
 * lookups pick the replicas tied to the cursor through shared link chains. Otherwise an origin row
 * or column narrows them through header cells. Writes are ignored.
 */
package meldevex.core.grid;

import meldevex.common.ListKit;
import meldevex.common.StackCurrentStore;
import meldevex.common.grid.ExcelId;
import meldevex.core.replication.ReplicaExpander;
import meldevex.core.replication.ReplicaVisitor;
import meldevex.core.eval.VariableScope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheetGrid extends VariableScope {

    /**
     * Package-visible, like cellsByName and cellAxes, because CellVisitor fills them during init.
     */
    Grid sheet;
    private GridFiller helper;
    /**
     * Row and column counts taken once in init.
     */
    private int[] dims;

    HashMap<String, Cell> cellsByName = new HashMap<String, Cell>();
    /**
     * Template cell to {row node, column node}; each node's group gives the indexes scanned for
     * replicas.
     */
    HashMap<Cell, GridNode[]> cellAxes = new HashMap<Cell, GridNode[]>();
    /**
     * Filled by markSpanned. axesOf and findAxisCell read it instead of the cell's own span when
     * the cell is merged, so a merged cell must have been registered during init.
     */
    private HashMap<Cell, Integer> spanCounts = new HashMap<Cell, Integer>();
    /**
     * Current foreach cell, set by onPut and cleared by onReset; when set, it takes priority over
     * origin.
     */
    private StackCurrentStore<Cell> cursor = new StackCurrentStore<Cell>();

    /**
     * Row or column node used to resolve names through header cells while no cursor cell is set.
     */
    private GridNode origin;

    /**
     * Must run before any lookup, since the name and axis maps stay empty until forEachCell has
     * visited the cells.
     */
    protected void init(Grid sheet, GridFiller helper) {
        this.sheet = sheet;
        this.helper = helper;
        this.dims = new int[]{sheet.getRowCount(), sheet.getColCount()};

        sheet.forEachCell(new CellVisitor(this));
    }

    // вызывается также из CellVisitor
    boolean isMerged(Cell n) {
        return ReplicaExpander.hasValues(n) && n.getConfig().getSpan() > 1;
    }

    // вызывается также из CellVisitor
    void markSpanned(Cell n) {
        // Flags consecutive rows when the dimension is 1, otherwise columns; for example, span 3
        // at row index 4 flags rows 4, 5 and 6.
        int count = n.getConfig().getSpan();
        for (int i = 0; i < count; i++) {
            if (n.getConfig().getDimension() == 1)
                sheet.getRowAt(n.getRowIndex() + i).setFlag(true);
            else
                sheet.getColumnAt(n.getColIndex() + i).setFlag(true);
        }
        spanCounts.put(n, count);
    }

    /**
     * вернет списки axes
     */
    public GridNode[] axesOf(Cell c) {
        // Returns the row nodes (dimension 1) or column nodes covered by c, starting at its own
        // index. The count is the row or column span, or the recorded span when merged.
        int d = c.getConfig().getDimension();
        boolean merged = isMerged(c);
        GridNode[] result;

        if (d == 1) {
            result = new GridNode[!merged ? c.getRowSpan() : spanCounts.get(c)];
            for (int i = 0; i < result.length; i++)
                result[i] = sheet.getRowAt(c.getRowIndex() + i);
        } else {
            result = new GridNode[!merged ? c.getColSpan() : spanCounts.get(c)];
            for (int i = 0; i < result.length; i++)
                result[i] = sheet.getColumnAt(c.getColIndex() + i);
        }

        return result;
    }

    public HashMap<Cell, Integer> getSpanCounts() {
        return spanCounts;
    }

    /**
     * First axis node covered by c whose root is axisNode, or null; the direction follows c's
     * dimension as in axesOf.
     */
    private GridNode findAxisCell(Cell c, GridNode axisNode) {
        int d = c.getConfig().getDimension();
        boolean merged = isMerged(c);

        // из осей cell выбираются по root, который обязан совпасть с axisNode
        if (d == 1) {
            int n = !merged ? c.getRowSpan() : spanCounts.get(c);
            for (int i = 0; i < n; i++) {
                GridNode n2 = sheet.getRowAt(c.getRowIndex() + i);
                if (n2.getRoot() == axisNode) return n2;
            }
        } else {
            int n = !merged ? c.getColSpan() : spanCounts.get(c);
            for (int i = 0; i < n; i++) {
                GridNode n2 = sheet.getColumnAt(c.getColIndex() + i);
                if (n2.getRoot() == axisNode) return n2;
            }
        }
        return null;
    }

    @Override
    public boolean hasOwn(Object id) {
        // "this" exists while a cursor cell or an origin is set; any other id must look like an
        // Excel id and name a template, case ignored.
        if ("this".equals(id))
            return cursor.getCurrent() != null || origin != null;

        return ExcelId.isExcelId((String)id) && cellsByName.containsKey(((String)id).toUpperCase());
    }

    @Override
    public Object getOwn(Object id) {
        if ("this".equals(id)) return
                cursor.getCurrent() != null ?
                cursor.getCurrent() :
                origin;

        if (ExcelId.isExcelId((String)id)) {
            Cell cell = cellsByName.get(((String)id).toUpperCase());
            if (cell != null) {
                refresh(cell);
                GridNode[] axes = cellAxes.get(cell);
                // An empty group on either axis means no replica exists, so the name resolves to
                // null.
                if (axes[0].getGroup().size() == 0 || axes[1].getGroup().size() == 0)
                    return null;

                Cell cur = this.cursor.getCurrent();

                if (cur != null) {

                    // Inside the cursor's own template, the cursor cell itself is the answer.
                    if (cur.getSource() == cell)
                        return refreshedCell(cur);

                    // cell ищется в грид по кусочкам, из всех out-ов которые не вне cur[i] (а также одинаковых)
                    Cell
                            h = commonLink(cell, (Cell) cur.getSource(), 1),
                            v = commonLink(cell, (Cell) cur.getSource(), 0);

                    // нужно найти кусочки с которыми связан cur.v (может это и есть cur)
                    if (h != null)
                        h = findOwnerAlong(cursor.getCurrent(), h, 1);
                    // h and v now hold the cells on the cursor's chains (directions 1 and 0) whose
                    // template is the shared link, or null when that chain has none.
                    if (v != null)
                        v = findOwnerAlong(cursor.getCurrent(), v, 0);


                    // раз связи с cur.v не нашли, то берется угловая ячейка cell
                    if (h == null && v == null)
                        return cornerCell(axes);


                    // h fixes the row through its axis under the template's row node. v fixes the
                    // column the same way; without v, the first column of the template's group is
                    // used. A missing axis gives null.
                    if (h != null) {
                        GridNode s1 = findAxisCell(h, axes[0]);
                        if (s1 == null) return null;

                        // нужно найти на оси h1 элемент на пересечении с axes[1]
                        if (v == null) {
                            GridNode s2 = axes[1].getGroup().get(0);
                            return refreshedCell(sheet.getCellAt(s1.getIndex(), s2.getIndex()));
                        }

                        GridNode s2 = findAxisCell(v, axes[1]);
                        if (s2 == null) return null;
                        return refreshedCell(sheet.getCellAt(s1.getIndex(), s2.getIndex()));
                    } else {
                        // Only v is known: its axis under the template's column node gives the
                        // column, and the first row of the template's group gives the row.
                        GridNode s1 = findAxisCell(v, axes[1]);
                        if (s1 == null) return null;
                        GridNode s2 = axes[0].getGroup().get(0);
                        return refreshedCell(sheet.getCellAt(s2.getIndex(), s1.getIndex()));
                    }

                } else if (origin != null) {
                    // поиск по заголовкам на origin
                    int[] p = headerIndexes(cell);
                    // No header relates to the template, so the template cell itself is returned.
                    if (p == null) return cell;

                    if (p.length == 1) {
                        // по одной оси пересечение с ячейкой индекса p
                        if (origin instanceof RowNode)
                            return sheet.getCellAt(p[0], cell.getColIndex());
                        return sheet.getCellAt(cell.getRowIndex(), p[0]);
                    }

                    if (p.length == 2) {
                        boolean b = origin instanceof RowNode;
                        // A header range: the first cell in it that is a replica wins. If none is,
                        // control falls through to cornerCell, which is also the result when there
                        // is neither cursor nor origin.
                        for (int i = p[0]; i <= p[1]; i++) {
                            Cell c = b ?
                                sheet.getCellAt(i, cell.getColIndex()) :
                                sheet.getCellAt(cell.getRowIndex(), i);

                            if (linksTo(c, cell)) return c;
                        }
                    }

                }
                return cornerCell(axes);
            }
        }

        return null;
    }

    /**
     * Row group [3, 4, 5] and column group [7, 8] give the cell at (3, 7).
     */
    private Cell cornerCell(GridNode[] axes) {
        return sheet.getCellAt(
            axes[0].getGroup().get(0).getIndex(),
            axes[1].getGroup().get(0).getIndex());
    }

    /**
     * Like getOwn, but collects every matching replica. Returns null for an unknown name and an
     * empty list when either group is empty.
     */
    protected List<Cell> findCells(String name) {
        Cell cell = cellsByName.get(name.toUpperCase());
        if (cell == null) return null;
        refresh(cell);

        ArrayList<Cell> result = new ArrayList<Cell>();
        GridNode[] axes = cellAxes.get(cell);
        if (axes[0].getGroup().size() == 0 || axes[1].getGroup().size() == 0)
            return result;

            Cell cur = this.cursor.getCurrent();

        if (cur != null) {

            if (cur.getSource() == cell) {
                result.add(refreshedCell(cur));
                return result;
            }

            // cell ищется в грид по кусочкам, из всех out-ов которые не вне cur[i] (а также одинаковых)
            Cell
                    h = commonLink(cell, (Cell) cur.getSource(), 1),
                    v = commonLink(cell, (Cell) cur.getSource(), 0);

            // нужно найти кусочки с которыми связан cur.v (может это и есть cur)
            if (h != null)
                h = findOwnerAlong(cursor.getCurrent(), h, 1);
            if (v != null)
                v = findOwnerAlong(cursor.getCurrent(), v, 0);


            // раз связи с cur.v не нашли, то находим cell по одному его заголовку
            // и по другому его заголовку, все совпадающие ячейки берутся
            if (h == null && v == null) {
                // No shared link with the cursor, so every replica across both template groups is
                // returned, refreshed.
                collectCells(cell, result, true);
            }

            else
                if (h != null) {

                    // Rows come from h's axes under the template's row node. Columns are the whole
                    // template column group, or with v, v's axes under the template's column node.
                    // Only cells linking back to the template are kept.
                    GridNode[] haxes = axesOf(h);
                    int[] vaxesIds;
                    if (v == null) {
                        vaxesIds = indexesOf(cell, false);
                    } else {
                        ArrayList<Integer> vaxesIds1 = new ArrayList<Integer>();
                        for (GridNode n: axesOf(v))
                            if (n.getRoot() == axes[1])
                                vaxesIds1.add(n.getIndex());
                        vaxesIds = ListKit.toArr(vaxesIds1);
                    }

                    for (GridNode ha: haxes) {
                        // берутся только оси шаблона cell
                        if (ha.getRoot() != axes[0]) continue;
                        for (int vi: vaxesIds) {
                            Cell n = sheet.getCellAt(ha.getIndex(), vi);
                            if (linksTo(n, cell)) result.add(refreshedCell(n));
                        }
                    }
                } else {

                    // Mirror case: columns come from v's axes under the template's column node,
                    // and rows from the whole row group.
                    GridNode[] vaxes = axesOf(v);
                    int[] haxesIds = indexesOf(cell, true);
                    for (GridNode va: vaxes) {
                        // берутся только оси шаблона cell
                        if (va.getRoot() != axes[1]) continue;
                        for (int hi: haxesIds) {
                            Cell n = sheet.getCellAt(hi, va.getIndex());
                            if (linksTo(n, cell)) result.add(refreshedCell(n));
                        }
                    }

                }

        } else if (origin != null) {
            // поиск по заголовкам на origin
            int[] p = headerIndexes(cell);
            if (p == null) {
                collectCells(cell, result, false);
                return result;
            }

            // A single header index becomes a one-element range: p = {2} scans index 2, while p =
            // {2, 4} scans 2 to 4.
            int i = p[0], j = p.length > 1 ? p[1] : i;
            // A row origin makes the header indexes rows, crossed with the template's column
            // group; otherwise they are columns crossed with its row group. These cells are not
            // refreshed.
            if (origin instanceof RowNode) {
                int[] vaxesIds = indexesOf(cell, false);
                for (int k = i; k <= j; k++)
                    for (int vi: vaxesIds) {
                        Cell n = sheet.getCellAt(k, vi);
                        if (linksTo(n, cell)) result.add(n);
                    }
            } else {
                int[] haxesIds = indexesOf(cell, true);
                for (int k = i; k <= j; k++)
                    for (int hi: haxesIds) {
                        Cell n = sheet.getCellAt(hi, k);
                        if (linksTo(n, cell)) result.add(n);
                    }
            }
        }

        return result;
    }

    /**
     * Crosses both template groups: rows [3, 4] and column [1] check (3, 1) and (4, 1).
     */
    private void collectCells(Cell cell, ArrayList<Cell> result, boolean refresh) {
        int[] hids = indexesOf(cell, true);
        int[] vids = indexesOf(cell, false);

        for (int hi: hids)
            for (int vi: vids) {
                Cell n = sheet.getCellAt(hi, vi);
                if (linksTo(n, cell)) result.add(refresh ? refreshedCell(n) : n);
            }
    }

    /**
     * Updates the cell and its direct links in directions 1 and 0, one step only rather than whole
     * chains.
     */
    private void refresh(Cell cell) {
        cell.update();

        Cell h = cell.getLink(1);
        if (h != null) h.update();

        Cell v = cell.getLink(0);
        if (v != null) v.update();
    }

    private boolean linksTo(Cell cell, Cell target) {
        return cell != null && cell.getSource() == target;
    }

    /**
     * true reads the row node's group and false the column node's; indexes keep group order.
     */
    private int[] indexesOf(Cell cell, boolean isHorizontal) {
        GridNode axNode = cellAxes.get(cell)[isHorizontal ? 0 : 1];
        int[] result = new int[axNode.getGroup().size()];
        int i = 0;
        for (GridNode n: axNode.getGroup()) result[i++] = n.getIndex();
        return result;
    }

    /**
     * Scans the header cells on origin up to the template's own column (or row). A header that is
     * a replica of the template returns {index} at once. Otherwise the result is {first, last}
     * covering the last header whose template lies on the template's link chain, or null.
     */
    private int[] headerIndexes(Cell cell) {
        GridNode[] axes = cellAxes.get(cell);

        if (origin instanceof RowNode) { // заголовки columns на origin, и он - row
            int[] indexes = null;
            // The step adds the header's column span: spans 2, 1, 3 from column 0 read columns 0,
            // 2 and 3. An empty position moves to lower rows, so a cell must exist at or above
            // origin's row.
            for (int i = 0, n; i <= cell.getColIndex(); i += n - 1, i++) {
                int k = origin.getIndex();
                Cell ci = sheet.getCellAt(k, i);
                while (ci == null)
                    ci = sheet.getCellAt(--k, i);

                if (ci.getSource() == cell) return new int[] {ci.getRowIndex()};
                n = ci.getColSpan();

                // A later match overwrites an earlier one, so the rightmost related header
                // decides.
                if (isLinkedAlong((Cell)ci.getSource(), cell, 1))
                    indexes = new int[] {ci.getRowIndex(), ci.getRowIndex() + ci.getRowSpan() - 1};
            }
            return indexes;
        } else { // заголовки rows на origin, и он - column

            int[] result = null;
            // Same scan transposed: rows are stepped by row span, the search moves to lower
            // columns, and links are followed in direction 0.
            for (int j = 0, n; j <= cell.getRowIndex(); j += n - 1, j++) {
                int k = origin.getIndex();
                Cell cj = sheet.getCellAt(j, k);
                while (cj == null)
                    cj = sheet.getCellAt(j, --k);

                if (cj.getSource() == cell) return new int[] {cj.getColIndex()};

                n = cj.getRowSpan();
                if (isLinkedAlong((Cell)cj.getSource(), cell, 0))
                    result = new int[] {cj.getColIndex(), cj.getColIndex() + cj.getColSpan() - 1};
            }
            return result;
        }
    }

    // идет по ссылкам от start в направлении i, не считая саму start
    private boolean isLinkedAlong(Cell link, Cell start, int i) {
        for (Cell c = start.getLink(i); c != null; c = c.getLink(i))
            if (c == link) return true;
        return false;
    }

    private Cell refreshedCell(Cell cell) {
        refresh(cell);
        return cell;
    }


    // первая общая ячейка в цепочках ссылок от start1 и start2 в направлении i
    public Cell commonLink(Cell start1, Cell start2, int i) {
        // Earliest cell on start1's chain (start1 included) that also lies on start2's; chains A,
        // B, C and D, B, C give B.
        for (Cell x1 = start1; x1 != null; x1 = x1.getLink(i))
            for (Cell x2 = start2; x2 != null; x2 = x2.getLink(i))
                if (x2 == x1) return x1;
        return null;
    }


    /**
     * Walks from x itself along direction i and returns the first cell whose template is vRef, or
     * null.
     */
    protected Cell findOwnerAlong(Cell x, Cell vRef, int i) {
        for (Cell x1 = x; x1 != null; x1 = x1.getLink(i))
            if (x1.getSource() == vRef) return x1;
        return null;
    }

    public Cell getCell(String excelId) {
        return cellsByName.get(excelId.toUpperCase());
    }

    /**
     * размер сетки [rows, cols ]
     */
    public int[] getDims() {
        return dims;
    }

    /**
     * возвращает оси для х ячейки
     */
    public GridNode[] getCellAxes(Cell x) {
        return cellAxes.get(x);
    }

    public Grid getSheet() {
        return sheet;
    }

    /**
     * ищет все ячейки шаблона excelId по всей сетке
     */
    public List<Cell> findCellsByName(String excelId) {
        return findCellsFrom(excelId, null);
    }

    /**
     * ищет ячейки шаблона excelId; если задан from, то только связанные с from
     */
    public List<Cell> findCellsFrom(String excelId, Cell from) {
        // Ignores cursor and origin and never refreshes cells.
        Cell cell = cellsByName.get(excelId.toUpperCase());
        if (cell == null) return null;

        GridNode[] axes = cellAxes.get(cell);
        if (axes[0].getGroup().size() == 0 || axes[1].getGroup().size() == 0)
            return new ArrayList<Cell>(0);

        if (from == null) {
            ArrayList<Cell> result = new ArrayList<Cell>();

            collectCells(cell, result, false);

            return result;
        }

        ArrayList<Cell> result = new ArrayList<Cell>();
        // A from cell without replica values yields only the corner cell.
        if (!ReplicaExpander.hasValues(from)) {
            result.add(cornerCell(axes));
            return result;
        }

        // A dimension other than 1 uses from's column axes under the template's column node,
        // crossed with the template's row group. Dimension 1 uses from's row axes under its row
        // node, crossed with the column group.
        if (from.getConfig().getDimension() != 1) {
            GridNode[] vaxes = axesOf(from);
            int[] haxesIds = indexesOf(cell, true);
            for (GridNode va: vaxes) {
                // cell ищется только в cell.root
                if (va.getRoot() != axes[1]) continue;
                for (int hi: haxesIds) {
                    Cell n = sheet.getCellAt(hi, va.getIndex());
                    if (linksTo(n, cell)) result.add(n);
                }
            }
        } else {
            GridNode[] haxes = axesOf(from);
            int[] vaxesIds = indexesOf(cell, false);
            for (GridNode ha: haxes) {
                // cell ищется только в cell.root
                if (ha.getRoot() != axes[0]) continue;
                for (int vi: vaxesIds) {
                    Cell n = sheet.getCellAt(ha.getIndex(), vi);
                    if (linksTo(n, cell)) result.add(n);
                }
            }

        }

        return result;
    }

    /**
     * Names resolve only from the grid; writes through this scope are dropped.
     */
    @Override
    public void putOwn(Object id, Object value) {}

    // положение foreach где стоит курсор
    @Override
    public void onPut(Object value) {
        // The value must be a Cell; it becomes the cursor that getOwn and findCells resolve
        // against.
        cursor.setCurrent((Cell) value);
    }

    @Override
    public void removeOwn(Object id) {}

    @Override
    public void onReset() {
        cursor.clearCurrent();
    }

    @Override
    public void putAll(Map<Object, Object> vars) {}

    public void setOrigin(GridNode node) {
        origin = node;
    }

    public ReplicaVisitor getHelper() {
        return helper;
    }

}
