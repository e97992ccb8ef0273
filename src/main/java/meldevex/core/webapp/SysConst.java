/*
 * Shared constants: the path separator, the "1" and "0" string flags, and a page attribute name
 * for the context path.
 */
package meldevex.core.webapp;

public class SysConst {
	
	public static final char SLASH = '/';
	public static final String TRUE = "1";
	public static final String FALSE = "0";
	public static final String PAGE_ATTR_CONTEXT_PATH = "contextPath";

}
