package meldevex.core.query;

/**
 * Stops a filter at the first matching row, whose field get() and selectFirst() read.
 */
public class GetFinder extends FirstFinder {
	
	public GetFinder(DataSet owner) {
		super(owner);
	}
	
}
