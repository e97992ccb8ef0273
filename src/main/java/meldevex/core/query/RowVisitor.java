package meldevex.core.query;

/**
 * Sees each row a filter tests; returning false after a match stops the scan.
 */
public interface RowVisitor<T> {
	
	boolean visit(boolean matched, DataRow row);
	
}
