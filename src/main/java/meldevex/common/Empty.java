/*
 * Provides three distinct marker instances, NULL, DEFAULT and RAW. Tell them apart with ==,
 * because the class has no fields and no equals override.
 */
package meldevex.common;

import java.io.Serializable;

/**
  * <p><b>用途：</b></p><p>空占位符实体</p>
  */
public final class Empty implements Serializable{
	
	private static final long serialVersionUID = -4141962709055277421L;

	public static final Empty NULL = new Empty();
	
	public static final Empty DEFAULT = new Empty();
	
	public static final Empty RAW = new Empty();
}
