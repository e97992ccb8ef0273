/*
 * Holds one output row for RecordCollector: a map of values plus the Cell nodes that came from
 * list-valued entries. putToRows asks containsNode whether a value belongs here. A Cell belongs
 * when it is on the same grid as a recorded node and the link chains in mode 1 or mode 0 connect
 * them through the common link of their parents. Those common links are cached per mode inside the
 * row.
 */
package meldevex.core.operation;

import meldevex.common.SmartIdL;
import meldevex.core.grid.Cell;
import meldevex.core.grid.Grid;
import meldevex.core.eval.ValueSupplier;

import java.util.HashMap;
import java.util.Map;

class Row {
    final RecordCollector owner;

    Row(RecordCollector collector) {
        owner = collector;

        values = new HashMap<String, Object>();
        // Two slots, one per link mode 0 and 1, each created on first use by cachedMeet.
        nodeCaches = new HashMap[2];
    }

    public void putValue(String key, Object value, boolean isKey) {
        // A ValueSupplier is stored as its supplied result, while node tracking looks at the value
        // as passed in.
        values.put(key, value instanceof ValueSupplier ? ((ValueSupplier)value).get() : value);
        if(isKey && isNode(value))
            addNode(value);
    }

    public boolean hasKey(String key) {
        return values.containsKey(key);
    }

    public boolean containsNode(Object input) {
        // Rows built only from single values have no nodes and accept nothing.
        if(nodes == null)
            return false;
        for(Object node : nodes) {
            if(matchNodes(node, input))
                return true;
        }

        return false;
    }

    private boolean matchNodes(Object node, Object target) {
        if((node instanceof Cell) && (target instanceof Cell))
            return sameGraph((Cell)node, (Cell)target);
        else
            return false;
    }

    private boolean sameGraph(Cell g1, Cell g2) {
        // Cells on different grids never match; mode 1 is tried before mode 0.
        if(g1.getGrid() != g2.getGrid())
            return false;
        else
            return reachable(g1, g2, 1) || reachable(g1, g2, 0);
    }

    private boolean reachable(Cell g1, Cell g2, int mode) {
        // Walks up from g2 to the cell whose parent is the meet, then checks whether that cell
        // lies on g1's next(mode) chain.
        Cell jt = cachedMeet(g2, g1, mode);
        if(jt == null)
            return false;

        Cell jtParent = g2;
        while(jtParent.getParentNode() != jt) {
            jtParent = jtParent.getLink(mode);
        }
        while(g1 != null) {
            if(g1 == jtParent)
                return true;
            g1 = g1.getLink(mode);
        }
        return false;
    }

    // The meet of both parents is cached per mode, keyed by the parents' hash codes.
    private Cell cachedMeet(Cell v1, Cell v2, int mode) {
        if(nodeCaches[mode] == null) {
            nodeCaches[mode] = new HashMap<Long, Cell>();
        }
        long id = (new SmartIdL()).getId(v1.getParentNode().hashCode(), v2.getParentNode().hashCode());
        Cell jt;
        // containsKey is used so a null meet is cached as well and not computed again for the same
        // key.
        if(nodeCaches[mode].containsKey(id)) {
            jt = nodeCaches[mode].get(id);
        } else {
            jt = ((Grid) v1.getGrid()).getEvaluator().commonLink((Cell)v1.getParentNode(), (Cell)v2.getParentNode(), mode);
            nodeCaches[mode].put(id, jt);
        }
        return jt;
    }

    private boolean isNode(Object value) {
        return value instanceof Cell;
    }

    private void addNode(Object node) {
        // Keeps at most one node per grid: with A on grid G stored, adding B on G leaves only A.
        if(nodes == null) {
            nodes = (new Object[] {
                node
            });
        } else {
            for(Object n : nodes)
                if(sameNodeOrGraph(n, node))
                    return;

            Object newNodes[] = new Object[nodes.length + 1];
            System.arraycopy(nodes, 0, newNodes, 0, nodes.length);
            newNodes[newNodes.length - 1] = node;
            nodes = newNodes;
        }
    }

    private boolean sameNodeOrGraph(Object n1, Object n2) {
        if(n1 == n2)
            return true;
        if((n1 instanceof Cell) && (n2 instanceof Cell)) {
            Cell c1 = (Cell)n1;
            Cell c2 = (Cell)n2;
            if(c1.getGrid() == c2.getGrid())
                return true;
        }
        return false;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    private Map<String, Object> values;
    private Object nodes[];
    private HashMap<Long, Cell> nodeCaches[];
}
