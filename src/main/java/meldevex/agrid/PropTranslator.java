/*
 * Adjusts how grid models map to and from JSON. For GridCell, RowModel and ColumnModel it renames
 * rowIndex, colIndex, width and height to r, c, w and h. It also writes a cell's data under the
 * key d and reads it back from there.
 */
package meldevex.agrid;

import meldevex.common.BidirectionMap;
import meldevex.common.grid.GridElement;
import meldevex.common.props.PropTransAdapter;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class PropTranslator extends PropTransAdapter {

	private static BidirectionMap<String, String> propNameMap = new BidirectionMap<String, String>();

	static {
		propNameMap.put("rowIndex", "r");
		propNameMap.put("colIndex", "c");
		propNameMap.put("width", "w");
		propNameMap.put("height", "h");
	}

	private static final String propsField = "props";

	@Override
	public Map<String, Object> additionSerialize(Object bean) {
		Map<String, Object> result = super.additionSerialize(bean);
		if (bean instanceof GridElement) {
			if (bean instanceof GridCell) {
				GridCell cell = (GridCell) bean;
				Object d = cell.getData();
				if (d != null) {
					// The base result may be null; a map is made only when there is cell data to
					// add, so a cell with null data gets no d entry.
					if (result == null) {
						result = new HashMap<String, Object>();
					}
					result.put("d", d);
				}
			}
		}
		return result;
	}

	@Override
	public void additionParse(Object bean, Object jsonObj, String key) {
		super.additionParse(bean, jsonObj, key);
		if (bean instanceof GridCell) {
			GridCell cell = (GridCell) bean;
			if ("d".equals(key)) {
				cell.setData(jsonObj);
			}
		}

	}

	@Override
	public String toSerializedKey(String name, Class<?> beanClass) {
		// Compares exact classes, so a subclass of these models gets null here.
		if (beanClass == GridCell.class || beanClass == RowModel.class || beanClass == ColumnModel.class) {
			return propNameMap.get(name);
		} else {
			return null;
		}
	}

	@Override
	public String toModelProp(String name, Class<?> beanClass) {
		if (beanClass == GridCell.class || beanClass == RowModel.class || beanClass == ColumnModel.class) {
			return propNameMap.getByValue(name);
		} else {
			return null;
		}
	}

}
