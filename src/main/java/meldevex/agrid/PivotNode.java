/*
 * Tree node for one pivot header. PivotBuilder builds template trees from these nodes and then
 * expands each node with a payload into one copy per payload entry. dataIndex picks a copy's
 * entry, copies and original link template and clone both ways, span counts the leaves below,
 * keyIndex numbers the leaves, and cellRef points at the grid cell drawn for the node.
 */
package meldevex.agrid;

import java.util.ArrayList;
import java.util.List;

public class PivotNode {

	private PivotNode parent;
	private List<PivotNode> children = new ArrayList<PivotNode>();
	private Payload data;
	/**
	 * -1 means no entry is chosen; getValue and getDrillLabel index the payload's lists with this
	 * value when a payload is set.
	 */
	private int dataIndex = -1;
	private int keyIndex = -1;
	private int span;
	private List<PivotNode> copies;
	private PivotNode original;
	private GridCell cellRef;

	public PivotNode() {

	}

	public PivotNode(Payload payload) {
		this.setData(payload);
	}

	public PivotNode getParent() {
		return parent;
	}

	public void setParent(PivotNode parent) {
		this.parent = parent;
	}

	public List<PivotNode> getChildren() {
		return children;
	}

	public void addChild(PivotNode child) {
		this.children.add(child);
		child.setParent(this);
	}

	public boolean hasChildren() {
		return children.size() > 0;
	}

	public Payload getData() {
		return data;
	}

	public void setData(Payload data) {
		// A payload with no entries is stored as null, so the node acts as payload-free: getValue
		// gives an empty string and expansion keeps the node unchanged.
		if (data != null && data.getCount() == 0) {
			data = null;
		}
		this.data = data;
	}

	public int getDataIndex() {
		return dataIndex;
	}

	public void setDataIndex(int dataIndex) {
		this.dataIndex = dataIndex;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public void setKeyIndex(int keyIndex) {
		this.keyIndex = keyIndex;
	}

	public int getSpan() {
		return span;
	}

	public void setSpan(int span) {
		this.span = span;
	}

	public String getValue() {
		return data != null ? data.getKeys().get(dataIndex) : "";
	}

	public String getDrillLabel() {
		if (data != null && data.getFlags() != null) {
			// Flags are indexed like labels, so each entry's flag must sit at the same position.
			boolean drillable = data.getFlags().get(dataIndex);
			if (drillable) {
				return data.getLabels().get(dataIndex);
			}
		}
		return null;
	}

	public void addCopy(PivotNode copy) {
		if (copies == null) {
			copies = new ArrayList<PivotNode>();
		}
		copies.add(copy);
		copy.setOriginal(this);
	}

	public List<PivotNode> getCopies() {
		return copies;
	}

	public void setOriginal(PivotNode orig) {
		original = orig;
	}

	public PivotNode getOriginal() {
		return original;
	}

	public GridCell getCellRef() {
		return cellRef;
	}

	public void setCellRef(GridCell cellRef) {
		this.cellRef = cellRef;
	}

}
