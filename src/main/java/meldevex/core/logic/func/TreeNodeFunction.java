/*
 * Answers treeNode by searching a nested map tree depth-first, root by root, for the first map
 * whose idProp value equals nodeId. With includeSubNode the stored node itself is returned,
 * subtree included; otherwise a shallow copy without the childrenProp key is returned, leaving the
 * input untouched. No match gives null.
 */
package meldevex.core.logic.func;

import meldevex.common.ObjectKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 从树形结构数据中获取某一节点
 */
@QueryDoc(category = "logic", description = "从树形结构数据中获取某一个节点", usage = "treeNode(treeData, idProp, nodeId [, includeSubNode [, childrenProp]])")
public class TreeNodeFunction extends Function {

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
		// Only a Boolean fourth argument sets includeSubNode; null or other types leave it false.
		if (args.length > 3 && args[3] instanceof Boolean) {
			includeSubNode = (boolean) args[3];
		}
		String childrenProp = "children";
		if (args.length > 4 && args[4] != null) {
			childrenProp = args[4].toString();
		}

		for (Object o : treeData) {
			Map node = findNode(o, idProp, nodeId, childrenProp, includeSubNode);
			if (node != null) {
				return node;
			}
		}

		return null;
	}

	@SuppressWarnings("unchecked")
	private Map findNode(Object node, String idProp, Object nodeId,
			String childrenProp, boolean includeSubNode) {
		// Non-map roots or children are passed over, so the search continues with their siblings.
		if (node instanceof Map == false) {
			return null;
		}
		Map curr = (Map) node;
		// The id test comes before the descent, so a matching parent is returned ahead of any
		// descendant with the same id.
		if (ObjectKit.equals(nodeId, curr.get(idProp))) { // 找到
			if (!includeSubNode) {                        // 将子节点从curr中过滤
				Map clone = new HashMap(curr);
				clone.remove(childrenProp);
				curr = clone;
			}
			return curr;
		}
		List<Object> children = (List<Object>) curr.get(childrenProp);
		if (children != null) {
			for (Object child : children) {
				Map found = findNode(child, idProp, nodeId, childrenProp,
						includeSubNode);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return "treeNode";
	}

}
