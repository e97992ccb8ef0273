/*
 * Extends TransFilter with hooks ModelTrans calls for extra entries, leftover parsed keys and key
 * renaming.
 */
package meldevex.common.model;

import java.util.Map;

public interface TransAdapter extends TransFilter {
	Map<String, Object> additionSerialize(Object model);
	void additionParse(Object model, Object value, String key);
	
	String toSerializedKey(String modelProp, Class<?> modelCls);
	
	String toModelProp(String serializedKey, Class<?> modelCls);
	
}
