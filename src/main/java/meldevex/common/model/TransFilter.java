/*
 * Supplies the active filter codes and per-class property exclusions that ModelTrans checks.
 */
package meldevex.common.model;

public interface TransFilter {
	
	final static int FILTER_JSON = 1; //json专用字段
	final static int FILTER_XML = 2;
	final static int FILTER_COPY = 3;
	
	int[] getFilters();
	boolean ignoreProp(Class<?> modelCls, String prop);
}
