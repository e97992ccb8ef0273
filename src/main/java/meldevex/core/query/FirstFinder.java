package meldevex.core.query;

/**
 * Stops a filter at its first matching row (first()).
 */
public class FirstFinder implements RowVisitor<DataRow> {
	final DataSet owner;
	
	public FirstFinder(DataSet owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean visit(boolean matched, DataRow row) {
		return !matched;
	}
	
}
