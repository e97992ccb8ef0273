/*
 * Holds a record's fixed number of int words with its item; readFrom reads the item's values
 * first, then one int per word, and returns the same record.
 */
package meldevex.analysis;

import meldevex.api.analy.DataReader;
import meldevex.api.analy.IDataItem;

public class DataRecord implements Cloneable {

	private int[] values;
	private IDataItem item;

	public DataRecord(int capacity, IDataItem item) {
		values = new int[capacity];
		this.item = item;
	}

	public int[] getValues() {
		return values;
	}

	public IDataItem getItem() {
		return item;
	}

	public DataRecord readFrom(DataReader reader) {
		item.readVals(reader);

		for (int k = 0; k < values.length; k++) {
			getValues()[k] = reader.readInt();
		}
		return this;
	}
}
