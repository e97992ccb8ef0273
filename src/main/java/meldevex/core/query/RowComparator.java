/*
 * Compares two rows by evaluating one argument with each row in turn made current.
 */
package meldevex.core.query;

import meldevex.core.eval.CallArgs;
import meldevex.core.eval.ValueOps;
import meldevex.core.expr.ScriptContext;

import java.util.Comparator;

/**
 * Orders rows by the value of one argument, evaluated with each row bound.
 */
public class RowComparator implements Comparator<DataRow> {
	final DataSet owner;
	private CallArgs args;
	private int fieldIdx;
	private boolean desc;
	
	public RowComparator(DataSet owner, CallArgs args, int fieldIdx, boolean desc) {
		this.owner = owner;
		this.args = args;
		this.fieldIdx = fieldIdx;
		this.desc = desc;
	}
	
	private Object valueOf(DataRow row) {
		// Making the row current on the owner and binding its record in the handler context before
		// reading the argument makes the argument see this row; the last row read stays bound
		// afterwards.
		owner.setCurrent(row);
		((ScriptContext) args.getHandler()).bindRecord(row.getRecord());
		return args.getValue(fieldIdx);
	}
	
	@Override
	public int compare(DataRow r1, DataRow r2) {
		int result = ValueOps.compareValues(valueOf(r1), valueOf(r2));
		return desc ? -result : result;
	}
	
}
