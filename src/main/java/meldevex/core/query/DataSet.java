/*
 * Wraps a list of records as DataRow objects and exposes script query functions over them: list,
 * first, group, count, select, get, sum, avg, max, min, addCol and field access. Each function
 * walks the rows and calls bindRow, which sets current and binds the record into the
 * ScriptContext, so the filter, sort and field expressions read through args.getValue see that
 * row. enterQuery and exitQuery bracket this work with a pushed record scope, and exitQuery also
 * clears current. While group is set, the list, first, group, count, select, selectFirst,
 * selectDistinct, get, sum, avg, max, min and field-access methods hand the call to that
 * GroupDataSet. pushGroup and popGroup manage group as a stack.
 */
package meldevex.core.query;

import meldevex.common.JsonKit;
import meldevex.common.JsonSerializer;
import meldevex.common.StrKit;
import meldevex.core.eval.CallArgs;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;
import meldevex.core.eval.QueryMeta;
import meldevex.core.eval.ValueOps;
import meldevex.core.expr.ScriptContext;
import meldevex.core.db.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@QueryMeta(type="DataSet")
public class DataSet implements JsonSerializer {
	/**
	 * Used as the prefix of QueryException messages and as the flag key that isExecuted looks up
	 * in the ScriptContext.
	 */
	protected String name;
	/**
	 * Set in the constructor and never null afterwards; the query methods read it in its original
	 * order and do not sort it.
	 */
	protected List<DataRow> rows;
	/**
	 * Set by bindRow during a pass over the rows and cleared by exitQuery; getField and
	 * currentRows read it.
	 */
	private DataRow current;
	/**
	 * When non-null, most query methods delegate to it instead of evaluating over rows.
	 */
	private GroupDataSet group;
	/**
	 * Holds outer groups saved by pushGroup so that popGroup can restore them.
	 */
	private LinkedList<GroupDataSet> groupStack=new LinkedList<GroupDataSet>();
	
	/**
	 * Each Record is wrapped in a DataRow that refers back to this set, and input order is kept. A
	 * null list gives an empty row list, so later methods need no null check on rows.
	 */
	public DataSet(String name, List<? extends Record> list){
		this.name=name;
		if(list!=null){
			rows=new ArrayList<DataRow>(list.size());
			for(Record rs : list){
				rows.add(new DataRow(rs, this));
			}
		}else{
			rows=new ArrayList<DataRow>();
		}
	}
	
	public String getName() {
		return name;
	}

	public List<DataRow> getRows() {
		return rows;
	}

	public GroupDataSet getGroup() {
		return group;
	}

	public void setGroup(GroupDataSet group) {
		this.group = group;
	}

	/**
	 * The previous group is saved only when it is non-null. Example: starting from null, push(A)
	 * leaves the stack empty; push(B) stacks A; pop restores A; a second pop sets null.
	 */
	public void pushGroup(GroupDataSet group) {
		if(this.group!=null){
			groupStack.push(this.group);
		}
		this.group = group;
	}

	public void popGroup() {
		if(groupStack.size()>0){
			this.group = groupStack.pop();
		}else{
			this.group = null;
		}
	}
	
	public DataRow getCurrent() {
		return current;
	}
	
	public void setCurrent(DataRow row) {
		this.current=row;
	}

	/**
	 * Both steps are needed: current serves getField and currentRows, and the context binding is
	 * what argument expressions evaluate against.
	 */
	private void bindRow(DataRow row, ScriptContext context) {
		this.current = row;
		context.bindRecord(row.getRecord());
	}
	
	/**
	 * With containsParent true, the saved outer group is restored from the stack. With false,
	 * group is dropped and any stacked groups stay on the stack.
	 */
	public void clearState(boolean containsParent){
		if(this.group!=null){
			if(containsParent){
				this.popGroup();
			}else{
				this.setGroup(null);
			}
		}
		if(this.current!=null){
			this.setCurrent(null);
		}
	}

	private void enterQuery(ScriptContext context) {
		context.pushRecordScope();
	}
	
	/**
	 * Must be called once for each enterQuery so that the record scope pushed for the query is
	 * popped again.
	 */
	private void exitQuery(ScriptContext context) {
		this.current = null;
		context.popRecordScope();
	}

	// 对当前语句块中rows进行排序
	private void sortRows(List<DataRow> rowList, CallArgs args, int fieldIdx, boolean isDesc){
		// Sorts the given list in place, so callers pass a copy whenever rows itself must keep its
		// order. Collections.sort is stable, so rows with equal keys keep their relative order.
		Collections.sort(rowList, new RowComparator(this, args, fieldIdx, isDesc));
	}
	
	// 对当前语句块中rows进行过滤
	private ArrayList<DataRow> filterRows(List<DataRow> rowList, CallArgs args, int fieldIdx, RowVisitor<?> visitor){
		ScriptContext context = (ScriptContext)args.getHandler();
		ArrayList<DataRow> filterList = new ArrayList<DataRow>();
		for(DataRow row : rowList){
			bindRow(row, context);
			// 获取表达式的值，测试是否返回true
			if(!Boolean.TRUE.equals(args.getValue(fieldIdx))){
				if(visitor!=null){
					visitor.visit(false, row);
				}
				continue;
			}
			filterList.add(row);
			if(visitor!=null){
				// A visitor returning false for a matched row ends the scan, and that row is
				// already in the result. The visitor's return value for rejected rows is ignored.
				if(!visitor.visit(true, row)){
					break;
				}
			}
		}
		return filterList;
	}
	
	protected DataSet self(){
		return this;
	}
	
	@QueryDoc(
		desc = "列表函数，返回查询中的数据行",
		usage = "query.list(filter, orderField, isDesc)",
		params = {"filter", "orderField", "isDesc"},
		paramDescs = {"过滤条件", "排序依据字段", "排序时是否倒序，缺省为false"},
		examples = {
		"query.list()",
		"query.list(age >= 18)"
	})
	@QueryMeta(name = "list", isStatic = false)
	public Object queryList(CallArgs args){
		if(group!=null)return group.queryList(args);
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		ArrayList<DataRow> rowList;
		// 第一个参数存储过滤条件
		if(!args.isEmptyAt(0)){
			// Both branches yield a fresh list, so the later sort and trimToSize never touch rows.
			rowList = filterRows(rows, args, 0, null);
		}else{
			rowList = new ArrayList<DataRow>(rows);
		}
		// 第二个参数为排序字段
		if(args.size()>1){
			boolean desc = false;
			if(args.size() > 2){
				// Descending order applies only when the third argument evaluates to Boolean.TRUE.
				desc = Boolean.TRUE.equals(args.getValue(2));
			}
			this.sortRows(rowList, args, 1, desc);
		}
		rowList.trimToSize();
		
		exitQuery(context);
		// The context's current is set to this set after the scope is popped. An empty result
		// additionally calls restoreCurrent.
		context.setCurrent(this.self());
		// 结果为空时还原当前上下文
		if(rowList.size()==0){
			context.restoreCurrent(this.self());
		}
		// Example: for rows with ages 20, 15 and 30, list(age >= 18) returns the rows with ages 20
		// and 30, in original order.
		return rowList;
	}
	
	@QueryDoc(
		desc = "取查询结果中的第一条记录",
		usage = "query.first(filter, orderField, isDesc)",
		params = {"filter", "orderField", "isDesc"},
		paramDescs = {"过滤条件", "排序依据字段", "排序时是否倒序，缺省为false"},
		examples = {
		"query.first()",
		"query.first(age >= 18)"
	})
	@QueryMeta(name = "first", isStatic = false)
	public Object queryFirst(CallArgs args){
		if(group!=null){ return group.queryFirst(args); }
		// Returns before enterQuery, so an empty set pushes no scope.
		if(rows.size()==0){ return null; }
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		
		boolean hasFilter = !args.isEmptyAt(0);
		boolean hasOrder = args.size()>1;
		
		List<DataRow> rowList;
		if(hasFilter){
			// A FirstFinder visitor is passed only when there is no ordering. With ordering, every
			// match must be collected before the sort picks the first one.
			FirstFinder finder = hasOrder ? null : new FirstFinder(this);
			rowList = filterRows(rows, args, 0, finder);
		}else{
			// rows is used directly when it will only be read, and copied when it will be sorted.
			rowList = hasOrder ? new ArrayList<DataRow>(rows) : rows;
		}
		// 第二个参数为排序字段
		if(hasOrder){
		    boolean desc = false;
            if(args.size() > 2){
                desc = Boolean.TRUE.equals(args.getValue(2));
            }
            this.sortRows(rowList, args, 1, desc);
		}
		
		exitQuery(context);
		context.setCurrent(this.self());
		// 结果为空时还原当前上下文
		if(rowList.size()==0){
			context.restoreCurrent(this.self());
		}
		return rowList.size()>0 ? rowList.get(0) : null;
	}
	
	@QueryDoc(
		desc = "对查询结果进行分组操作，返回结果组列表",
		usage = "query.group(groupField, filter, isDesc)",
		params = {"groupField", "filter", "isDesc"},
		paramDescs = {"分组字段", "数据行过滤条件", "是否按分组字段倒序，缺省为false"},
		examples = {
		"query.group(type)",
		"query.group(type, state == '1')"
	})
	@QueryMeta(name = "group", isStatic = false)
	public Object queryGroup(CallArgs args){
		if(group!=null)return group.queryGroup(args);
		// Argument layout: 0 is the group key expression, 1 is the filter, and 2 is isDesc.
		if(args.size()<1)throw new QueryException(name+".group()", "缺少分组字段参数");
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		
		// 遍历所有行，获取查询时filter过滤后的rows
		List<DataRow> rowList;
		if(!args.isEmptyAt(1)){
			rowList = filterRows(rows, args, 1, null);
		}else{// 不能直接把rowList指向rows，否则后面进行排序就会影响原查询结果
			rowList = new ArrayList<DataRow>(rows);
		}
		boolean desc = false;
		if(args.size() > 2){
			desc = Boolean.TRUE.equals(args.getValue(2));
		}
		// Sorting by the group key is required because the loop below only compares each row with
		// the previous one. Unsorted keys a, b, a would yield three groups, while the sorted a, a,
		// b yields two.
		this.sortRows(rowList, args, 0, desc);
		// 根据分组字段对rows进行分组
		ArrayList<DataSet> groupList = new ArrayList<DataSet>();
		Object lastValue = null;
		GroupDataSet nowGroup = null;
		for(DataRow row : rowList){
			bindRow(row, context);
			// 获取分组字段的值
			Object value = args.getValue(0);
			// 如果和上次获取的值不同，则新建一个分组
			if(groupList.size()==0 || !ValueOps.equalValues(lastValue, value)){
				// Each group records its key value and this set as its parent; following rows with
				// an equal key are attached to it.
				nowGroup = new GroupDataSet(value, this.self());
				groupList.add(nowGroup);
			}
			// 把行加入到组
			nowGroup.attachRow(row);
			lastValue = value;
		}
		exitQuery(context);
		context.setCurrent(this.self());
		// 结果为空时还原当前上下文
		if(groupList.size()==0){
			context.restoreCurrent(this.self());
		}
		return groupList;
	}
	
	@QueryDoc(
		desc = "对查询结果进行行数统计",
		usage = "query.count(filter)",
		params = {"filter"},
		paramDescs = {"数据行过滤条件"},
		examples = {
		"query.count()",
		"query.count(type == '3')"
	})
	@QueryMeta(name = "count", isStatic = false)
	public Object queryCount(CallArgs args){
		if(group!=null){
			return group.queryCount(args);
		}
		int count=0;
		// With no filter, the count is taken without pushing a scope or evaluating any expression.
		if(args.isEmptyAt(0)){
			count = rows.size();
		}else{
			ScriptContext context = (ScriptContext)args.getHandler();
			
			enterQuery(context);
			for(DataRow row : rows){
				bindRow(row, context);
				// 获取表达式的值，测试是否返回true
				if(Boolean.TRUE.equals(args.getValue(0))){
					count++;
				}
			}
			exitQuery(context);
		}
		return count;
	}
	
	@QueryDoc(
		desc = "返回查询中的某一列数据，返回结果为数组格式",
		usage = "query.select(field, filter, isDesc, orderField)",
		params = {"field", "filter", "isDesc", "orderField"},
		paramDescs = {"选择的字段", "过滤条件", "是否倒序，缺省排序依据为field参数字段", "可以指定按照其他字段进行排序"},
		examples = {
		"query.select(name)",
		"query.select(name, age >= 18)"
	})
	@QueryMeta(name = "select", isStatic = false)
	public Object querySelect(CallArgs args){
		if(group!=null) return group.querySelect(args);
		if(args.size()<1)throw new QueryException(name+".select()", "缺少字段参数");
		// distinct false returns every selected value, including duplicates and nulls.
		return selectColumn(args, false);
	}
	
	@QueryDoc(
		desc = "返回查询中的某一列数据的第一项",
		usage = "query.selectFirst(field, filter, isDesc, orderField)",
		params = {"field", "filter", "isDesc", "orderField"},
		paramDescs = {"选择的字段", "过滤条件", "是否倒序，缺省排序依据为field参数字段", "可以指定按照其他字段进行排序"},
		examples = {
		"query.selectFirst(name)",
		"query.selectFirst(name, age >= 18)"
	})
	@QueryMeta(name = "selectFirst", isStatic = false)
	public Object querySelectFirst(CallArgs args){
		if(group!=null) return group.querySelectFirst(args);
		if(args.size()<1)throw new QueryException(name+".selectFirst()", "缺少字段参数");
		return firstValue(args);
	}
	
	@QueryDoc(
		desc = "返回查询中的某一列数据，并去重",
		usage = "query.selectDistinct(field, filter, isDesc, orderField)",
		params = {"field", "filter", "isDesc", "orderField"},
		paramDescs = {"选择的字段", "过滤条件", "是否倒序，缺省排序依据为field参数字段", "可以指定按照其他字段进行排序"},
		examples = {
		"query.selectDistinct(name)",
		"query.selectDistinct(name, age >= 18)"
	})
	@QueryMeta(name = "selectDistinct", isStatic = false)
	public Object querySelectDistinct(CallArgs args){
		if(group!=null)return group.querySelectDistinct(args);
		if(args.size()<1)throw new QueryException(name+".selectDistinct()", "缺少字段参数");
		return selectColumn(args, true);
	}
	
	// query.select() query.selectDistinct()
	private List<Object> selectColumn(CallArgs args, boolean distinct){
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		
		// Argument layout: 0 is the selected field, 1 is the filter, 2 is isDesc, and 3 is an
		// optional sort field.
		boolean hasFilter = !args.isEmptyAt(1);
		// Ordering is enabled as soon as an isDesc argument is present, even when it evaluates to
		// false.
		boolean hasOrder = args.size()>2;
		
		// 遍历所有行，获取过滤后的rowList
		List<DataRow> rowList;
		if(hasFilter){
			rowList = filterRows(rows, args, 1, null);
		}else{
			rowList = hasOrder ? (new ArrayList<DataRow>(rows)) : rows;
		}
		// 根据排序字段对rows进行排序
		if(hasOrder && rowList.size()>1){
			boolean desc = false;
			if(args.size() > 2){
				desc = Boolean.TRUE.equals(args.getValue(2));
			}
			// Rows are sorted by argument 3 when it is given, otherwise by the selected field.
			// Example: select(name, null, true) sorts by name descending.
			this.sortRows(rowList, args, args.size()>3 ? 3 : 0, desc);
		}
		// 遍历过滤后的所有行，执行查询表达式，并把所有值保存到数组中
		ArrayList<Object> valueList = new ArrayList<Object>();
		for(DataRow row : rowList){
			bindRow(row, context);
			// 获取选择字段的值
			Object value = args.getValue(0);
			// 是否需要去重
			if(distinct && valueList.contains(value)){
				continue;
			}
			// 把值加入到列表中
			valueList.add(value);
		}
		exitQuery(context);
		return valueList;
	}
	
	@QueryDoc(
		desc = "返回查询中第一行的某一列数据",
		usage = "query.get(field, filter, isDesc, orderField)",
		params = {"field", "filter", "isDesc", "orderField"},
		paramDescs = {"选择的字段", "过滤条件", "是否倒序，缺省排序依据为field参数字段", "可以指定按照其他字段进行排序"},
		examples = {
		"query.get(name)",
		"query.get(name, age >= 18)"
	})
	@QueryMeta(name = "get", isStatic = false)
	public Object queryGet(CallArgs args){
		if(group!=null)return group.queryGet(args);
		if(args.size()<1)throw new QueryException(name+".get()", "缺少字段参数");
		return firstValue(args);
	}
	
	// query.get() / query.selectFirst()
	private Object firstValue(CallArgs args){
		// Returns before enterQuery when the set has no rows.
		if(rows.size()==0) return null;
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		
		boolean hasFilter = !args.isEmptyAt(1);
		boolean hasOrder = args.size()>2;
		
		List<DataRow> rowList;
		// While a row is current, only that row is considered; otherwise all rows are.
		List<DataRow> currList = currentRows();
		if(hasFilter){
			// A GetFinder visitor is passed only when there is no ordering, the same as in
			// queryFirst.
			GetFinder finder = hasOrder ? null : new GetFinder(this);
			rowList = filterRows(currList, args, 1, finder);
		}else{
			rowList = hasOrder ? new ArrayList<DataRow>(currList) : currList;
		}
		// 按排序字段排序
		if(hasOrder){
			boolean desc = false;
			if(args.size() > 2){
				desc = Boolean.TRUE.equals(args.getValue(2));
			}
			this.sortRows(rowList, args, args.size()>3 ? 3 : 0, desc);
		}
		
		// process result
		Object result = null;
		if(rowList.size()>0){
			// The chosen row is bound again because the filter or sort may have left a different
			// row bound.
			bindRow(rowList.get(0), context);
			// The field expression is evaluated only for this first row.
			result = args.getValue(0);
		}
		exitQuery(context);
		return result;
	}
	
	@QueryDoc(
		desc = "对查询结果的某个字段进行汇总统计",
		usage = "query.sum(field, filter)",
		params = {"field", "filter"},
		paramDescs = {"要统计的字段", "数据行过滤条件"},
		examples = {
		"query.sum(count)",
		"query.sum(count, type == '3')"
	})
	@QueryMeta(name = "sum", isStatic = false)
	public Object querySum(CallArgs args){
		if(group!=null){
			return group.querySum(args);
		}
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		if(args.size()<1)throw new QueryException(name+".sum()", "缺少字段参数");
		// Values that are not Numbers are skipped. With no matching or numeric rows, the result is
		// 0.0 as a Double.
		double sum = 0.0;
		for(DataRow row : rows){
			bindRow(row, context);
			// 获取表达式的值，测试是否返回true
			if(args.size()<2 || Boolean.TRUE.equals(args.getValue(1))){
				Object value = args.getValue(0);
				if(value instanceof Number){
					sum += ((Number)value).doubleValue();
				}
			}
		}
		exitQuery(context);
		
		return sum;
	}
	
	@QueryDoc(
		desc = "对查询结果的某个字段进行求平均值统计",
		usage = "query.avg(field, filter)",
		params = {"field", "filter"},
		paramDescs = {"要统计的字段", "数据行过滤条件"},
		examples = {
		"query.avg(count)",
		"query.avg(count, type == '3')"
	})
	@QueryMeta(name = "avg", isStatic = false)
	public Object queryAvg(CallArgs args){
		if(group!=null){
			return group.queryAvg(args);
		}
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		if(args.size()<1)throw new QueryException(name+".avg()", "缺少字段参数");
		double sum = 0.0;
		int count = 0;
		for(DataRow row : rows){
			bindRow(row, context);
			// 获取表达式的值，测试是否返回true
			if(args.size()<2 || Boolean.TRUE.equals(args.getValue(1))){
				Object value = args.getValue(0);
				if(value instanceof Number){
					sum += ((Number)value).doubleValue();
				}
				// Every matched row is counted, including rows whose value is not a Number.
				// Example: values 10, "x" and 20 give sum 30 and count 3, so the average is 10.0.
				count++;
			}
		}
		exitQuery(context);
		
		if(count > 0){
			return sum / count;
		}
		// Null is returned only when no row matched.
		return null;
	}
	
	@QueryDoc(
		desc = "对查询结果的某个字段取最大值",
		usage = "query.max(field, filter)",
		params = {"field", "filter"},
		paramDescs = {"要统计的字段", "数据行过滤条件"},
		examples = {
		"query.max(count)",
		"query.max(count, type == '3')"
	})
	@QueryMeta(name = "max", isStatic = false)
	public Object queryMax(CallArgs args){
		if(group!=null){
			return group.queryMax(args);
		}
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		if(args.size()<1)throw new QueryException(name+".max()", "缺少字段参数");
		// Stays null when no matching row yields a Number; otherwise holds the largest value as a
		// double.
		Double max = null;
		for(DataRow row : rows){
			bindRow(row, context);
			// 获取表达式的值，测试是否返回true
			if(args.size()<2 || Boolean.TRUE.equals(args.getValue(1))){
				Object value = args.getValue(0);
				if(value instanceof Number){
					double num = ((Number)value).doubleValue();
					if(max == null || num > max){
						max = num;
					}
				}
			}
		}
		exitQuery(context);
		
		return max;
	}
	
	@QueryDoc(
		desc = "对查询结果的某个字段取最小值",
		usage = "query.min(field, filter)",
		params = {"field", "filter"},
		paramDescs = {"要统计的字段", "数据行过滤条件"},
		examples = {
		"query.min(count)",
		"query.min(count, type == '3')"
	})
	@QueryMeta(name = "min", isStatic = false)
	public Object queryMin(CallArgs args){
		if(group!=null){
			return group.queryMin(args);
		}
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		if(args.size()<1)throw new QueryException(name+".min()", "缺少字段参数");
		// Stays null when no matching row yields a Number; otherwise holds the smallest value as a
		// double.
		Double min = null;
		for(DataRow row : rows){
			bindRow(row, context);
			// 获取表达式的值，测试是否返回true
			if(args.size()<2 || Boolean.TRUE.equals(args.getValue(1))){
				Object value = args.getValue(0);
				if(value instanceof Number){
					double num = ((Number)value).doubleValue();
					if(min == null || num < min){
						min = num;
					}
				}
			}
		}
		exitQuery(context);
		
		return min;
	}
	
	@QueryDoc(desc = "判断该查询是否满足执行条件并完成执行", usage = "query.isExe()")
	@QueryMeta(name = "isExe", isStatic=false)
	public Object isExecuted(){
		// Reads the thread's ScriptContext through ScriptContext.getCurrent rather than from call
		// arguments. It returns true when that context has no flag under this set's name.
		return !ScriptContext.getCurrent().hasFlag(name);
	}
	
	@QueryDoc(desc = "在查询结果中增加一列或多列，如果列名已存在，会覆盖之前的数据", usage = "query.addCol(field, dataExpression) 或 ds.addCol(jsonObj)",
		params = {"field", "dataExpression", "jsonObj"}, 
		paramDescs = {"增加的列名称", "新增列数据的计算表达式", "json对象，可按找json的键值结构增加多列"},
		examples = {
			"query.addCol('type', 'org')",
			"query.addCol('type', if(parent_id==null, 'root', 'normal'))",
			"query.addCol({type: 'org', state: false})"
	})
	@QueryMeta(name = "addCol", isStatic=false)
	public Object addCol(CallArgs args) {
		if(args.size()<1)throw new QueryException(name+".addCol()", "缺少必要的参数");
		ScriptContext context = (ScriptContext)args.getHandler();
		
		enterQuery(context);
		// process 2 params
		if(args.size()==2){
			String field = StrKit.toStr(args.getValue(0), false);
			if(StrKit.isBlank(field)){
				throw new QueryException(name+".addCol()", "字段参数不能为空");
			}
			for(DataRow row : rows){
				bindRow(row, context);
				Object value = args.getValue(1);
				row.getRecord().addCol(field, value);
			}
		}else if(args.size()==1){// process 1 json param
			for(DataRow row : rows){
				bindRow(row, context);
				Object value = args.getValue(0);
				if( value instanceof Map ){
					@SuppressWarnings("rawtypes")
					Map map = (Map)value;
					for( Object entry : map.entrySet() ){
						Map.Entry<?, ?> con = (Map.Entry<?, ?>)entry;
						String field = StrKit.toStr(con.getKey(), false);
						if(StrKit.isBlank(field)){
					    	throw new QueryException(name+".addCol()", "字段参数不能为空");
					    }
						row.getRecord().addCol(field, con.getValue());
					}
				}else{
					throw new QueryException(name+".addCol()", "的参数不合法");
				}
			}
		}
		exitQuery(context);
		// Returns this set so further calls can be chained on it. Any other argument count leaves
		// the rows unchanged.
		return this;
	}

	@QueryMeta(name=".", isStatic=false)
	public Object getField(String field) {
		if(group!=null)return group.getField(field);
		if(this.self().current!=null){
			return this.self().current.getRecord().getData(field);
		}else{
			if(rows.size()>0){
				return rows.get(0).getRecord().getData(field);
			}
		}
		return null;
	}

	private List<DataRow> currentRows() {
		if(this.self().current==null){
			return rows;
		}else{
			// A one-element list holding the current row, so firstValue evaluates only that row.
			ArrayList<DataRow> currList = new ArrayList<DataRow>(1);
			currList.add(this.self().current);
			return currList;
		}
	}

	@Override
	public String toJson(StringBuilder sb) {
		// Given a builder, this writes into it and returns null. Given null, it builds and returns
		// the JSON string.
		StringBuilder tmp = sb!=null ? sb : new StringBuilder();
		JsonKit.listToJson(rows, tmp);
		return sb!=null ? null : tmp.toString();
	}
}
