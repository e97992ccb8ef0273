/*
 * Turns a list of named cells into a nested result of maps and lists. The cells are sorted, and
 * each gets one tree node per direction. A node attaches to a merged-edge root it descends from,
 * or else joins the group of its row or column line. Removable row groups are then dropped, every
 * group head is expanded into its replicated instances, and buildResult walks the groups into the
 * value. All of this runs in the constructor; getResult only returns the stored value.
 */
package meldevex.core.grid;

import meldevex.common.StrKit;
import meldevex.core.replication.ReplicaExpander;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组装逻辑推理输出结果值
 */
public class ResultBuilder {

    /**
     * Package-visible so that LineGroup and TreeNode reach the sheet through their owner.
     */
    SheetGrid sheet;
    private List<String> cellNames;

    private List<LineGroup> rowGroups;  // 行组件列表
    private List<LineGroup> colGroups;  // 列组件列表

    /**
     * Roots are merged-edge nodes. They are inserted at the front, so attachNode tries the most
     * recently added root first.
     */
    private List<TreeNode> rowRoots = new ArrayList<>(); // 根单元格列表
    private List<TreeNode> colRoots = new ArrayList<>(); // 列根单元格列表

    private Object value;               // 输出结果

    public ResultBuilder(List<String> cellNames, SheetGrid sheet) {
        this.cellNames = cellNames;
        this.sheet = sheet;
        link();
    }

    private void link() {

        List<Cell> cells = new ArrayList<>(cellNames.size());

        for(String name : cellNames) {
            Cell cell = sheet.getCell(name);
            if(cell != null) {
                cells.add(cell);
            } else {
                throw new RuntimeException("无效的单元格坐标: " + name);
            }
        }
        // The row-major order fixes the order in which nodes join roots and groups, and therefore
        // the order of the output.
        Collections.sort(cells, new CellComparator(this));  // 保持结果集有序

        for(Cell cell : cells) {
            TreeNode node = new TreeNode(this, cell);

            GridNode[] lines = sheet.getCellAxes(cell);
            // When no direction-1 root claims the node, it joins the group of the cell's first
            // axis, lines[0].
            if(!attachNode(node, 1)) {
                LineGroup colGroup = groupFor(lines[0]);
                colGroup.addHead(node);
            }
            if(isMergedEdge(cell, true)) {
                rowRoots.add(0, node);      // 首行合并单元格
            }

            node = new TreeNode(this, cell);    // 两边都需要 TreeNode 双向链接
            if(!attachNode(node, 0)) {
                LineGroup group = groupFor(lines[1]);
                // groupFor returns null for a non-row line whose option property is blank, and the
                // node then joins no group.
                if(group != null)
                    group.addHead(node);
            }
            if(isMergedEdge(cell, false)) {
                colRoots.add(0, node);      // 第一列的合并单元格列表
            }
        }

        // Stepping i back after a removal keeps the next group from being skipped. With no cell
        // at all there are no groups.
        for(int i=0; rowGroups != null && i<rowGroups.size(); i++) {
            LineGroup group = rowGroups.get(i);
            if(group.canRemove()) {     // 去除可移除的组
                rowGroups.remove(group);
                i--;    // 移除后索引回退
            }
        }
        // An empty list is reset to null so the later null checks treat it as absent.
        if(rowGroups != null && rowGroups.size() == 0)
            rowGroups = null;
        // Expansion must follow group removal so that only kept groups are expanded. It must also
        // precede buildResult, which reads each head's expanded list.
        linkChildren(); // 链入关联的子单元格

        buildResult();  // 填充组件结构属性，装入结果集
    }

    /**
     * 把子节点链入组件结构树
     */
    private void linkChildren() {
        // 展开行、列组件集
        if(rowGroups != null) {
            for(LineGroup group : rowGroups) {
                // Row heads expand with listSide 1 and column heads with listSide 0.
                group.head.expand(1);
            }
        }
        if(colGroups != null) {
            for(LineGroup group : colGroups)
                group.head.expand(0);
        }
    }

    /**
     * 把newNode作为一棵树来链接
     * @return 链入成功返回 true，否则返回 false
     */
    private boolean attachNode(TreeNode newNode, int direction) {
        // The first root whose cell is reached by walking neighbours from the new node's cell in
        // this direction takes the node.
        List<TreeNode> roots = (direction == 1) ? rowRoots : colRoots;

        for(TreeNode subTree : roots) {
            if(isAncestor(subTree.cell, newNode.cell, direction)) {
                subTree.addChild(newNode);
                return true;
            }
        }
        return false;
    }

    /**
     * The walk starts at subNode's neighbour, so a cell is never its own ancestor. It ends at a
     * null neighbour.
     */
    private boolean isAncestor(Cell rootNode, Cell subNode, int direction) {
        Cell cell = subNode;
        while(cell != null) {
            cell = cell.getNeighbor(direction);
            if(cell == rootNode) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the existing group on this exact line, or else creates one. A row line always gets a
     * group; a column line gets one only when its option property is non-blank. The group lists
     * are created lazily.
     */
    private LineGroup groupFor(GridNode line) {

        boolean isRow = line instanceof RowNode;
        List<LineGroup> groups = isRow ? rowGroups : colGroups;

        if(groups != null) {
            for(LineGroup group : groups)
                if(group.line == line)
                    return group;
        }
        // 列组件需要设置键名属性
        if(isRow || StrKit.notBlank(line.getPropStr(GridNode.OPTION_PROP))) {
            if(groups == null) {
                if(isRow)
                    groups = rowGroups = new ArrayList<>();
                else
                    groups = colGroups = new ArrayList<>();
            }
        } else
            return null;

        LineGroup group = new LineGroup(this, line);
        groups.add(group);
        return group;
    }

    private void buildResult() {
        // Keyed groups go into obj, and the data of unkeyed groups is appended to list.
        Map<String, Object> obj = new LinkedHashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();

        if(rowGroups != null) {
            // 行组件集与列组件集是合并到同一级结构下的
            collectGroups(rowGroups, obj, list);
        }
        if(colGroups != null) {
            collectGroups(colGroups, obj, list);
        }
        // When both exist, the unkeyed entries are kept under anonymous_data.
        if(obj.size() > 0 && list.size() > 0) {
            obj.put("anonymous_data", list);
        }

        if(obj.size() > 0) {
            // Object 类型的对象
            value = obj;
        } else {
            // List 数组或单个对象
            boolean oneObj = true;  // 是否单对象
            // With no keyed groups, a single entry is unwrapped to a lone object only when no
            // group expands into several values. Otherwise the list is returned, even if it is
            // empty.
            if(rowGroups != null) {
                for(LineGroup group : rowGroups) {
                    if(group.hasData()) {
                        oneObj = false;
                        break;
                    }
                }
            }
            if(oneObj && colGroups != null) {
                for(LineGroup group : colGroups) {
                    if(group.hasData()) {
                        oneObj = false;
                        break;
                    }
                }
            }
            if(oneObj && list.size() == 1) {
                value = list.get(0);
            } else {
                value = list;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void collectGroups(List<LineGroup> groups, Map<String, Object> targetObj, List<Map<String, Object>> results) {

        // Identity with rowGroups selects the direction passed to fillNode.
        boolean isRow = groups == rowGroups;

        for(LineGroup group : groups) {
            Object value;   // 从组件中收集的有效数据值：数组或对象
            // An expanding group collects into a list; any other group collects into a map.
            if(group.hasData()) {
                value = new ArrayList<>();
            } else {
                value = new LinkedHashMap<String, Object>();  // 相同键名的属性位置稳定
            }
            fillNode(group.head, isRow, value);

            String key = group.line.getPropStr(GridNode.OPTION_PROP);
            if(StrKit.isBlank(key)) {
                // 无键名对象类型的子列表集合分组数据（新行），制作成一组需要push到List的对象
                if(value instanceof List)
                    results.addAll((List) value);
                else
                    results.add((Map<String, Object>) value);
            } else {
                // 有键名对象类型的子列表集合分组数据
                targetObj.put(key, value);
            }
        }
    }

    /**
     * 填充树节点下的所有数据
     * @param node  树节点
     * @param isRow 是否横向
     */
    @SuppressWarnings("unchecked")
    private void fillNode(TreeNode node, boolean isRow, Object def) {
        List<Object> list = null;
        Map<String, Object> map = null;

        if(def instanceof ArrayList) {
            list = (List<Object>)def;
        } else {
            map = (Map<String, Object>)def;
        }

        // Cell property 2 serves as the output key alias when it is set.
        final String alias = node.cell.getPropStr(2);
        // A node is an edge only when its cell has no own value and is a merged edge in this
        // direction. An edge adds structure but no data.
        boolean isEdge = (node.cell.getOriginProp(Cell.VALUE) == null) && isMergedEdge(node.cell, isRow);

        // 合并单元格展开
        if(node.expanded != null && (isMergedEdge(node.cell, isRow) || node.expanded.size() > 1)) {

            // A sublist is built for a merged edge or for more than one expanded instance. An edge
            // with a non-blank alias is keyed by that alias; any other case is keyed by the cell
            // name.
            String nodeName = isEdge ? alias : null;
            if(StrKit.isBlank(nodeName))
                nodeName = node.cell.getName();

            List<Object> subList = new ArrayList<>();    // 结果在 subList 下链接
            if(list != null) {
                // In a list, an edge adds a one-entry map holding the sublist. A non-edge reuses
                // the parent list, so its instances are appended flat.
                if(isEdge) {
                    Map<String, Object> entry = new LinkedHashMap<>();
                    list.add(entry);
                    entry.put(nodeName, subList);
                } else {
                    list.addAll(subList);
                    subList = list;
                }
            } else {
                map.put(nodeName, subList);
            }

            for(Iterator<TreeNode> iter = node.expanded.iterator(); iter.hasNext(); ) {
                TreeNode subNode = iter.next();
                fillNode(subNode, isRow, subList);
            }
        } else {
            // With no expanded instances nothing is added; with exactly one, that instance stands
            // in for the node.
            if(node.expanded != null) {
                if(node.expanded.size() == 0)
                    return;     // 展开的是空节点
                node = node.expanded.get(0); // 展开列表集合只有一个子节点时，全部子节点下的数据应该由唯一的node承载
            }

            Map<String, Object> entry = map;    // 结果在 entry 下链接
            if(list != null) {
                entry = new LinkedHashMap<>();
                list.add(entry);
            }

            // Data goes under the alias if there is one. Otherwise a map value is merged in, and
            // any other value goes under the cell name. For example, data {a:1} with no alias adds
            // key a to the entry.
            if(!isEdge) {
                Object value =  node.cell.getData();
                if(alias != null) {
                    entry.put(alias, value);
                } else if(value instanceof Map) {
                    entry.putAll((Map<String, Object>)value);
                } else {
                    entry.put(node.cell.getName(), value);
                }
            }

            // Children fill the same entry, so their keys sit beside this cell's value.
            if(node.children != null) {
                // 处理子节点
                for(Iterator<TreeNode> iter = node.children.iterator(); iter.hasNext(); ) {
                    TreeNode subNode = iter.next();
                    fillNode(subNode, isRow, entry);
                }
            }
        }
    }

    public Object getResult() {
        return value;
    }

    /**
     * 是否合并单元格边缘处单元格
     */
    boolean isMergedEdge(Cell cell, boolean isRow) {
        // An edge is a cell that ReplicaExpander reports as having values and whose configured
        // dimension is 1 for rows or 0 for columns.
        return ReplicaExpander.hasValues(cell) && (cell.getConfig().getDimension() == (isRow ? 1 : 0));
    }
}
