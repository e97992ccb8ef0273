/*
 * Builds grid column definitions and option, range or value-list payloads from a workspace model.
 * Each column method looks a field up by name, copies its index into a new IndexGroup and fills it
 * with FilterValues built from options, ranges or value lists. column picks one of these by what
 * the field's extension group or analysis tree holds, and fromRequest picks one by a payload's
 * value type. The record methods build payloads in the same three shapes: type 0 for options, 1
 * for ranges and 2 for value lists. mergeSections collects stored record ranges into one
 * ScopeList.
 */
package meldevex.analysis;

import meldevex.analysis.model.FieldSpec;
import meldevex.analysis.model.Group;
import meldevex.analysis.model.Item;
import meldevex.analysis.model.Option;
import meldevex.analysis.model.Section;
import meldevex.analysis.model.AnalyTree;
import meldevex.agrid.Payload;
import meldevex.analy.scope.FilterValues;
import meldevex.analy.scope.IndexGroup;
import meldevex.analy.scope.IndexScope;
import meldevex.analy.scope.ScopeList;

import java.util.List;

/**
 * 表格工厂类，负责集合管理、创建表格数据的方法。
 */
public class TableFactory {
	/**
	 * 合并各区间的记录范围
	 * @param scopes
	 * @return
	 */
	public static ScopeList mergeSections(ModelWorkspace context, Section... scopes) {
		ScopeList set = new ScopeList();
		for (Section list: scopes) {
			for (IndexScope scope: list.getScope()) {
				// Each store id is prefixed with the data directory to form a file path. Ranges
				// are added section by section, in their order within each section.
				set.createScope(context.getDataDir() + scope.getStoreId(), scope.getBegin(), scope.getEnd());
			}
		}
		return set;
	}
	
	/**
	 * 创建字段表格元素
	 * @param fieldName 字段名
	 * @param optionNames 选项的内部名数组
	 * @return 列元素
	 */
	public static IndexGroup textColumn(ModelWorkspace context, String fieldName, String... optionNames) {
		FieldSpec field = context.getModel().findIndication(fieldName);
		IndexGroup column = new IndexGroup();
		column.setFieldIndex(field.getIndex());
		// A single-selection field makes the column active.
		column.setActive(field.getOptions().isSingleSelection());
		
		// No option names means every option value of the field, in the order getValues returns
		// them.
		if (optionNames.length == 0)
			optionNames = field.getOptions().getValues().toArray(new String[0]);
		
		FilterValues filters[] = new FilterValues[optionNames.length];
		for (int i = 0; i < filters.length; i++) {
			filters[i] = new FilterValues(FilterValues.KIND_NONE); // 按选项位过滤
			
			// A name that matches no option leaves its filter without a bit index, so the column
			// still has one filter per requested name.
			Option option = field.getOptions().findByValue(optionNames[i]);
			if (option != null)
				filters[i].setBitIndex(option.getIg());
		}
		
		column.setFilters(filters);
		return column;
	}
	
	/**
	 * 按取值创建表格列：字段有扩展选项时，取值为扩展项的取值表达式，按其区间或取值列表过滤；
	 * 字段有分析树时，取值为树节点id，按其子叶取值区间过滤；否则取值为选项名。
	 * @param fieldName 字段名
	 * @param value 取值
	 * @return 列元素
	 */
	public static IndexGroup column(ModelWorkspace context, String fieldName, String value) {
		Group group = context.getModel().getExt().findExtOption(fieldName);
		Item item = group != null ? group.findItem(value) : null;
		AnalyTree tree = context.getModel().getExt().findTree(fieldName);
		AnalyTree node = tree != null ? tree.findById(value) : null;
		// The checks run in a fixed order. An extension item with a scope comes first, then an
		// item's value list, then a tree node's leaf range. Only when none of these matches is the
		// value taken as an option name, so a value found both as an item and as a tree node is
		// read as the item.
		if (item != null && item.getScope() != null)
			return numericColumn(context, fieldName, item.getScope());
		if (item != null)
			return numericArrayColumn(context, fieldName, item.getList());
		if (node != null)
			return numericColumn(context, fieldName, node.leafRange());
		return textColumn(context, fieldName, value);
	}
	
	/**
	 * 创建数字范围表格列。
	 * @param context
	 * @param fieldName
	 * @param rs 成对的范围值，比如 head1/tail1/head2/tail2
	 * @return
	 */
	public static IndexGroup numericColumn(ModelWorkspace context, String fieldName, Number... rs) {
		FieldSpec field = context.getModel().findIndication(fieldName);
		IndexGroup column = new IndexGroup();
		column.setFieldIndex(field.getIndex());
		
		// rs holds head/tail pairs, so the filter count is half its length and an odd trailing
		// value is dropped; for example, five numbers give two filters.
		FilterValues filters[] = new FilterValues[rs.length / 2];
		String type = field.getValueType();
		
		for (int i = 0; i < filters.length; i++) {
			Number head = rs[i * 2];		
			Number tail = rs[i * 2 + 1];
			FilterValues filter = new FilterValues(FilterValues.KIND_SCOPE); // 按范围过滤
			
			// Bounds are converted to the field's declared type. A null head or tail leaves that
			// bound unset, and a type other than byte, short, int, long, float or double leaves
			// both bounds unset.
			if ("byte".equals(type) || "short".equals(type) || "int".equals(type)) {
				if (head != null) filter.setIntVal1(head.intValue());
				if (tail != null) filter.setIntVal2(tail.intValue());
			} else if ("long".equals(type)) {
				if (head != null) filter.setLongVal1(head.longValue());
				if (tail != null) filter.setLongVal2(tail.longValue());
			} else if ("float".equals(type)) {
				if (head != null) filter.setFloatVal1(head.floatValue());
				if (tail != null) filter.setFloatVal2(tail.floatValue());
			} else if ("double".equals(type)) {
				if (head != null) filter.setDoubleVal1(head.doubleValue());
				if (tail != null) filter.setDoubleVal2(tail.doubleValue());
			}
			filters[i] = filter;
		}
		
		column.setFilters(filters);
		return column;
	}
	
	/**
	 * 创建数字范围表格列，每个范围为一对首尾值。
	 * @param context
	 * @param fieldName
	 * @param pairs 范围列表
	 * @return
	 */
	public static IndexGroup numericPairColumn(ModelWorkspace context, String fieldName, List<Number[]> pairs) {
		FieldSpec field = context.getModel().findIndication(fieldName);
		IndexGroup column = new IndexGroup();
		column.setFieldIndex(field.getIndex());
		
		// This works like numericColumn, but each list entry is one pair; only its first two
		// elements are read, so every array needs at least two.
		FilterValues filters[] = new FilterValues[pairs.size()];
		String type = field.getValueType();
		
		for (int i = 0; i < filters.length; i++) {
			Number pair[] = pairs.get(i);
			Number head = pair[0];		
			Number tail = pair[1];
			FilterValues filter = new FilterValues(FilterValues.KIND_SCOPE); // 按范围过滤
			
			if ("byte".equals(type) || "short".equals(type) || "int".equals(type)) {
				if (head != null) filter.setIntVal1(head.intValue());
				if (tail != null) filter.setIntVal2(tail.intValue());
			} else if ("long".equals(type)) {
				if (head != null) filter.setLongVal1(head.longValue());
				if (tail != null) filter.setLongVal2(tail.longValue());
			} else if ("float".equals(type)) {
				if (head != null) filter.setFloatVal1(head.floatValue());
				if (tail != null) filter.setFloatVal2(tail.floatValue());
			} else if ("double".equals(type)) {
				if (head != null) filter.setDoubleVal1(head.doubleValue());
				if (tail != null) filter.setDoubleVal2(tail.doubleValue());
			}
			filters[i] = filter;
		}
		
		column.setFilters(filters);
		return column;
	}
	
	/**
	 * 创建向量包含数字表格列。
	 * @param context
	 * @param fieldName
	 * @param rs 要包含的数字
	 * @return
	 */
	public static IndexGroup numericArrayColumn(ModelWorkspace context, String fieldName, Number... rs) {
		FieldSpec field = context.getModel().findIndication(fieldName);
		IndexGroup column = new IndexGroup();
		column.setFieldIndex(field.getIndex());
		
		// All numbers go into a single list filter, so the column has exactly one filter however
		// many numbers are given.
		FilterValues filter = new FilterValues(FilterValues.KIND_LIST); // 按包含值过滤
		String type = field.getValueType();
		
		// Each number is converted to the field's declared type; for a type outside the six
		// listed, the filter gets no values.
		if ("byte".equals(type) || "short".equals(type) || "int".equals(type)) {
			int vars[] = new int[rs.length];
			for (int i = 0; i < rs.length; i++)
				vars[i] = rs[i].intValue();
			filter.setIntVals(vars);
		} else if ("long".equals(type)) {
			long vars[] = new long[rs.length];
			for (int i = 0; i < rs.length; i++)
				vars[i] = rs[i].longValue();
			filter.setLongVals(vars);
		} else if ("float".equals(type)) {
			float vars[] = new float[rs.length];
			for (int i = 0; i < rs.length; i++)
				vars[i] = rs[i].floatValue();
			filter.setFloatVals(vars);
		} else if ("double".equals(type)) {
			double vars[] = new double[rs.length];
			for (int i = 0; i < rs.length; i++)
				vars[i] = rs[i].doubleValue();
			filter.setDoubleVals(vars);
		}
		
		column.setFilters(new FilterValues[] { filter });
		return column;
	}
	
	/**
	 * 创建向量包含数字表格列，每组数字对应一个过滤项。
	 * @param context
	 * @param fieldName
	 * @param pairs 各过滤项要包含的数字
	 * @return
	 */
	public static IndexGroup numericArrayPairColumn(ModelWorkspace context, String fieldName, List<Number[]> pairs) {
		FieldSpec field = context.getModel().findIndication(fieldName);
		IndexGroup column = new IndexGroup();
		column.setFieldIndex(field.getIndex());
		
		// Unlike numericArrayColumn, each array in pairs becomes its own list filter, so the
		// column has one filter per entry and an array may hold any number of values.
		FilterValues filters[] = new FilterValues[pairs.size()];
		String type = field.getValueType();
		
		for (int i = 0; i < filters.length; i++) {
			Number pair[] = pairs.get(i);
			FilterValues filter = new FilterValues(FilterValues.KIND_LIST); // 按包含值过滤

			if ("byte".equals(type) || "short".equals(type) || "int".equals(type)) {
				int vars[] = new int[pair.length];
				for (int j = 0; j < pair.length; j++)  
					vars[j] = pair[j].intValue();
				filter.setIntVals(vars);
			} else if ("long".equals(type)) {
				long vars[] = new long[pair.length];
				for (int j = 0; j < pair.length; j++)
					vars[j] = pair[j].longValue();
				filter.setLongVals(vars);
			} else if ("float".equals(type)) {
				float vars[] = new float[pair.length];
				for (int j = 0; j < pair.length; j++)
					vars[j] = pair[j].floatValue();
				filter.setFloatVals(vars);
			} else if ("double".equals(type)) {
				double vars[] = new double[pair.length];
				for (int j = 0; j < pair.length; j++)
					vars[j] = pair[j].doubleValue();
				filter.setDoubleVals(vars);
			}
			filters[i] = filter;
		}
		
		column.setFilters(filters);
		return column;
	}
	
	/**
	 * 构建选项列表数据
	 * @param fieldName 字段名
	 * @param optionNames 选项的内部名数组
	 * @return 结果信息
	 */
	public static Payload loadOptions(ModelWorkspace context, String fieldName, String... optionNames) {
		Payload response = new Payload();
		response.setName(fieldName);
		
		FieldSpec field = context.getModel().findIndication(fieldName);
		// Requested names that match no option are skipped, so the payload can have fewer entries
		// than names. With no names given, every option is listed by its value and text.
		if (optionNames.length > 0) {
			for (String name: optionNames) {
				Option option = field.getOptions().findByValue(name);
				if (option != null)
					response.addEntry(name, option.getText());
			}
		} else {
			for (Option option: field.getOptions().getItems())
				response.addEntry(option.getValue(), option.getText());
		}
		
		return response;
	}

	/**
	 * 列出范围记录集
	 * @param fieldName 字段名
	 * @param scopes 各记录的范围值
	 * @param items 各记录的名称
	 * @return 范围记录集
	 */
	public static Payload pairRecords(ModelWorkspace context, String fieldName, List<Number[]> scopes, List<String> items) {
		Payload response = new Payload();
		response.setName(fieldName);
		response.setValueType(1);
		
		// scopes and items are paired by position, so items must have at least as many entries as
		// scopes.
		for (int i = 0; i < scopes.size(); i++)
			response.addValues(scopes.get(i), items.get(i), null);
		return response;
	}
	
	/**
	 * 由树节点列表构建记录集
	 * @param fieldName 字段名
	 * @param scopes 树节点列表
	 * @return 记录集
	 */
	public static Payload nodeRecords(ModelWorkspace context, String fieldName, List<AnalyTree> scopes) {
		Payload response = new Payload();
		response.setName(fieldName);
		response.setValueType(1);
		
		for (AnalyTree node: scopes) {
			// Each node adds its leaf range, name and id, followed by a flag telling whether it
			// has children, so values and flags stay aligned by position.
			response.addValues(node.leafRange(), node.getName(), node.getId());
			response.addFlag(node.hasChildren());
		}
		return response;
	}
	
	/**
	 * 构建分组子项构成的数据。
	 * @param optionNames 组成员
	 * @return
	 */
	public static Payload itemRecords(ModelWorkspace context, String groupName, String... optionNames) {
		Payload response = new Payload();
		response.setName(groupName);
		response.setValueType(1);
		
		Group group = context.getModel().getExt().findExtOption(groupName);
		// Empty optionNames lists every item of the group, while given names that match no item
		// are skipped. The payload starts as a range payload, and addItem may switch it to a
		// value-list payload.
		if (optionNames.length == 0) {
			for (Item item: group.getItems())
				addItem(response, item);
		} else {
			for (String name: optionNames) {
				Item item = group.findItem(name);
				if (item != null)
					addItem(response, item);
			}
		}
		
		return response;
	}
	
	/**
	 * An item with a scope gives a range record; an item defined by a value list gives a value-list
	 * record, as a list filter does, and makes the payload a value-list payload.
	 */
	private static void addItem(Payload response, Item item) {
		if (item.getScope() != null) {
			response.addValues(item.getScope(), item.getText(), item.getValue());
		} else {
			response.setValueType(2);
			response.addOtherValues(item.getList(), item.getText(), item.getValue());
		}
	}
	
	/**
	 * 列出数字组记录集
	 * @param fieldName 字段名
	 * @param scopes 各记录的数字组
	 * @param items 各记录的名称
	 * @return 数字组记录集
	 */
	public static Payload pairArrayRecords(ModelWorkspace context, String fieldName, List<Number[]> scopes, List<String> items) {
		Payload response = new Payload();
		response.setName(fieldName);
		// Value type 2 marks value-list records, the shape fromRequest hands to
		// numericArrayPairColumn.
		response.setValueType(2);
		
		for (int i = 0; i < scopes.size(); i++)
			response.addOtherValues(scopes.get(i), items.get(i), null);
		return response;
	}

	/**
	 * 按请求的类型构建表格列：选项列、数字范围列或数字包含列。
	 * @param request 请求
	 * @return 表格列，类型不支持时为null
	 */
	public static IndexGroup fromRequest(ModelWorkspace context, Payload request) {
		// The value type selects the column kind: 0 reads the labels as option names, 1 reads the
		// values as range pairs and 2 reads the other values as value lists. Any other type gives
		// null.
		switch (request.getValueType()) {
		case 0:
			List<String> optionNames = request.getLabels();
			return TableFactory.textColumn(context, request.getName(), optionNames.toArray(new String[0]));
		case 1:
			return TableFactory.numericPairColumn(context, request.getName(), request.getValues());
		case 2:
			return TableFactory.numericArrayPairColumn(context, request.getName(), request.getOtherValues());
		}
		return null;
	}
}
