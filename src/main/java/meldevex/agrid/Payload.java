/*
 * Describes one pivot dimension or measure: a name, a value type, parallel lists of display keys
 * and labels, optional drill flags and numeric series. PivotNode reads keys, labels and flags at
 * the same dataIndex, so entries added together must stay aligned. count decides how many header
 * copies PivotBuilder makes, and PivotNode.setData drops a payload whose count is 0.
 */
package meldevex.agrid;

import java.util.ArrayList;
import java.util.List;

public class Payload {

	private String name;
	private int valueType = 0;
	private List<String> labels = new ArrayList<String>();

	private List<Number[]> values = new ArrayList<Number[]>();

	private List<Number[]> otherValues = new ArrayList<Number[]>();

	private List<String> keys = new ArrayList<String>();
	private List<Boolean> flags;

	private int count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValueType() {
		return valueType;
	}

	public void setValueType(int valueType) {
		this.valueType = valueType;
	}

	public int getCount() {
		return count;
	}

	public void addEntry(String label, String key) {
		labels.add(label);
		keys.add(key);
		count = labels.size();
	}

	public void addValues(Number[] v, String dformat, String label) {
		values.add(v);
		keys.add(dformat);
		if (label != null) {
			labels.add(label);
		}
		// count tracks the list this method grew rather than labels; each add method resets it to
		// its own list's size.
		count = values.size();
	}

	public void addOtherValues(Number[] v, String dformat, String label) {
		otherValues.add(v);
		keys.add(dformat);
		if (label != null) {
			labels.add(label);
		}
		count = otherValues.size();
	}

	public void addFlag(boolean drillable) {
		if (flags == null) {
			flags = new ArrayList<Boolean>();
		}
		flags.add(drillable);
	}

	public List<Boolean> getFlags() {
		return flags;
	}

	public List<String> getLabels() {
		return labels;
	}

	public List<Number[]> getValues() {
		return values;
	}

	public List<Number[]> getOtherValues() {
		return otherValues;
	}

	public List<String> getKeys() {
		return keys;
	}

}
