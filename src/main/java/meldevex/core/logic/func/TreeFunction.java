/*
 * Builds tree(dataList, idProp, parentProp [, childrenProp]) by first converting every element to
 * a map, then linking each element under every other element whose idProp value equals its
 * parentProp value. Elements with an id but no parent become the returned roots; an element whose
 * parent matches no id appears nowhere in the result. Children are appended, in input order, to a
 * list stored under childrenProp.
 */
package meldevex.core.logic.func;

import meldevex.core.db.QueryRecord;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.query.DataRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把列表数据转换为树形结构
 */
@QueryDoc(category = "logic", description = "把列表数据转换为树形结构", usage = "tree(dataList, idProp, parentProp [, childrenProp])")
public class TreeFunction extends Function {

	@Override
	@SuppressWarnings("unchecked")
	public Object call(Object... args) {
		if (args.length < 3) {
			throw new QueryException(getName() + "()", "缺少必要的参数");
		}
		if (args[0] instanceof List == false) {
			throw new QueryException(getName() + "()", "的第1个参数应该为列表或数组");
		}
		if (args[1] instanceof String == false) {
			throw new QueryException(getName() + "()", "的第2个参数应该为字符串");
		}
		if (args[2] instanceof String == false) {
			throw new QueryException(getName() + "()", "的第3个参数应该为字符串");
		}
		List dataList = (List) args[0];
		String idProp = (String) args[1];
		String parentProp = (String) args[2];
		String childrenProp = "children";
		if (args.length > 3 && args[3] != null) {
			childrenProp = args[3].toString();
		}

		// Conversion runs for every element before any linking, so one unsupported element fails
		// the whole call.
		List<Map> list = new ArrayList<Map>(dataList.size());
		for (Object object : dataList) {
			Map map = toMap(object);
			if (map == null) {
				throw new QueryException(getName() + "()", "的第1个参数的元素应该为对象或记录");
			}
			list.add(map);
		}

		List<Map> rtn = new ArrayList<Map>();
		for (int i = 0; i < list.size(); i++) {
			Map map = list.get(i);
			// An element without an id is never a root or a parent, though it can still be
			// attached as a child of another element.
			if (map.get(idProp) == null) { // 没有id，忽略
				continue;
			}
			if (map.get(parentProp) == null) { // 没有父级id，为根节点
				rtn.add(map);
			}
			// Every ordered pair is checked, so n elements take n*(n-1) comparisons; e.g.
			// [{id:1},{id:2,parent:1}] makes element 2 the only child of element 1.
			for (int j = 0; j < list.size(); j++) {
				if (i != j) {
					attachChild(map, list.get(j), idProp, parentProp,
							childrenProp);
				}
			}
		}

		return rtn;
	}

	@SuppressWarnings("unchecked")
	private void attachChild(Map node, Map child, String idProp,
			String parentProp, String childrenProp) {
		if (child.get(parentProp) == null) {
			return;
		}
		// equals is type-sensitive, so a parent value of Long 1 does not match an id of Integer 1.
		if (child.get(parentProp).equals(node.get(idProp))) {
			// 添加自己子节点
			List<Map> children = (List<Map>) node.get(childrenProp);
			if (children == null) {
				children = new ArrayList<Map>();
				node.put(childrenProp, children);
			}
			children.add(child);
		}
	}

	@SuppressWarnings("unchecked")
	private Map toMap(final Object object) {
		if (object instanceof DataRow) {
			meldevex.core.db.Record record = ((DataRow) object).getRecord();
			if (record instanceof QueryRecord) {
				return ((QueryRecord) record).getColumns();
			}
			if (record instanceof meldevex.core.db.Record) {
				return new HashMap<String, Object>(
						record.getColumns());
			}
		} else if (object instanceof Map) {
			return new HashMap<String, Object>((Map<String, Object>) object);
		}
		return null;
	}

	@Override
	public String getName() {
		return "tree";
	}

}
