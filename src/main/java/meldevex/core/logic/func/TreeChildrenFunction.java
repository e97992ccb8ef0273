/*
 * Answers treeChildren by searching a nested map tree depth-first, root by root, for the first
 * node whose idProp value equals nodeId, then returning a new list of that node's direct children.
 * Without includeSubNode, children that carry a childrenProp key are shallow-copied with that key
 * removed, so the caller sees one level while the input tree stays unchanged. A found node without
 * children yields an empty list; no match yields null.
 */
package meldevex.core.logic.func;

import meldevex.common.ObjectKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从树形结构数据中获取某一节点的子项列表
 */
@QueryDoc(category = "logic", description = "从树形结构数据中获取某一节点的子项列表", usage = "treeChildren(treeData, idProp, nodeId [, includeSubNode [, childrenProp]])")
public class TreeChildrenFunction extends Function {

	@SuppressWarnings("unchecked")
	@Override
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
		List treeData = (List) args[0];
		String idProp = (String) args[1];
		Object nodeId = args[2];
		boolean includeSubNode = false;
		// includeSubNode is taken only from a Boolean fourth argument; any other value leaves it
		// false.
		if (args.length > 3 && args[3] instanceof Boolean) {
			includeSubNode = (boolean) args[3];
		}
		String childrenProp = "children";
		if (args.length > 4 && args[4] != null) {
			childrenProp = args[4].toString();
		}

		for (Object o : treeData) {
			List<Map> children = findChildren(o, idProp, nodeId, childrenProp,
					includeSubNode);
			if (children != null) {
				return children;
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private List<Map> findChildren(Object node, String idProp, Object nodeId,
			String childrenProp, boolean includeSubNode) {
		// Non-map entries among the roots or in a children list are skipped rather than rejected.
		if (node instanceof Map == false) {
			return null;
		}
		Map curr = (Map) node;
		List<Object> children = (List<Object>) curr.get(childrenProp);
		// The search stops at the first hit in depth-first order, so a duplicate id further on is
		// never reached.
		if (ObjectKit.equals(nodeId, curr.get(idProp))) { // 找到
			return collectChildren(children, childrenProp, includeSubNode);
		} else if (children != null) {
			for (Object child : children) {
				List<Map> found = findChildren(child, idProp, nodeId,
						childrenProp, includeSubNode);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private List<Map> collectChildren(List<?> children, String childrenProp,
			boolean includeSubNode) {
		List<Map> list = new ArrayList<Map>();
		if (children != null) {
			for (Object child : children) {
				// Non-map children are dropped from the returned list.
				if (child instanceof Map) {
					if (includeSubNode || !((Map) child).containsKey(childrenProp)) { // 获取所有子节点（包括子节点的子节点）或该节点没有子节点时，直接添加该节点
						list.add((Map) child);
					} else { // 将子节点从child中过滤
						Map newChild = new HashMap((Map) child);
						newChild.remove(childrenProp);
						list.add(newChild);
					}
				}
			}
		}
		return list;
	}

	@Override
	public String getName() {
		return "treeChildren";
	}

}
