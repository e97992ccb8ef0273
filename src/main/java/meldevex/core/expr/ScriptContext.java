/*
 * Evaluation context for scripts: a Bindings whose root is a TemplateScope, with record and source
 * scopes pushed above it. It also carries per-run state: named parameter components, flags, a
 * pending view helper that is taken once, tracked condition data sets, registered functions and a
 * calendar. Each thread can have a current context held in a ThreadLocal, and ExprFunction.call
 * pushes its scope onto that context.
 */
package meldevex.core.expr;

import meldevex.core.db.Record;
import meldevex.core.eval.Bindings;
import meldevex.core.api.Component;
import meldevex.core.api.Scope;
import meldevex.core.api.Templet;
import meldevex.core.api.ValueLookup;
import meldevex.core.component.ParameterComponent;
import meldevex.core.query.DataSet;
import meldevex.core.model.ViewHelper;
import meldevex.core.clmt.ModuleRegistry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 脚本执行上下文
 */
public class ScriptContext extends Bindings {
	
	private Templet engine;
	
	/** 
	 * 参数命名组件。
	 */
	private HashMap<String, ParameterComponent> namedObjects = new HashMap<String, ParameterComponent>();
	private String label;
	private List<String> flags;
	
	private ViewHelper pending;
	
	private List<DataSet> conditions;
	private DataSet currentCondition;
	private DataSet previousCondition;
	
	private HashMap<String, Object> functions;
	
	private Calendar calendar;
	
	protected static ScriptContext sharedInstance;
	private static ThreadLocal<ScriptContext> current = new ThreadLocal<ScriptContext>();
	
	public ScriptContext() {
		super(new TemplateScope());
	}

	public Templet getEngine() {
		return engine;
	}

	public void setEngine(Templet engine) {
		this.engine = engine;
	}
	
	public void bindParams(Scope scope) {
		TemplateScope template = (TemplateScope)root;
		template.setTemplate(scope);
	}
	
	public void bindRecord(Record obj) {
		RecordScope scope = findScope(RecordScope.class, true);
		// Does nothing when no RecordScope is found.
		if (scope != null) {
			scope.setRecord(obj);
		}
	}
	
	/**
	 * Pair each push with popRecordScope, which pops whatever scope is on top at that moment.
	 */
	public void pushRecordScope() {
		this.pushScope(new RecordScope());
	}
	
	public void popRecordScope() {
		this.pop();
	}
	
	public void pushSourceScope(ValueLookup source) {
		this.pushScope(new SourceScope(source));
	}
	
	public ParameterComponent getNamedObject(String name) {
		return namedObjects.get(name);
	}
	
	public void addNamedObject(ParameterComponent obj) {
		// A later component with the same name replaces the earlier one.
		namedObjects.put(obj.getName(), obj);
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void addFlag(String flag) {
		if (flags == null) {
			flags = new ArrayList<String>();
		}
		// Duplicates are kept; hasFlag returns false until some flag has been added.
		flags.add(flag);
	}
	public boolean hasFlag(String flag) {
		return flags != null ? flags.contains(flag) : false;
	}
	
	public void setPending(ViewHelper pending) {
		this.pending = pending;
	}
	public ViewHelper takePending() {
		// Hands the helper out once; a second call gives null until setPending is called again.
		ViewHelper pending = this.pending;
		this.pending = null;
		return pending;
	}
	
	public void pushObject(Object obj) {
		scope.onPut(obj);
	}
	public void popScope() {
		scope.onReset();
	}
	
	public List<DataSet> getConditions() {
		return conditions;
	}
	public void setConditions(List<DataSet> conditions) {
		this.conditions = conditions;
	}
	public void addCondition(DataSet ds) {
		// Adds nothing while conditions is null, so setConditions must supply a list first; a set
		// already in the list is not added twice.
		if (conditions != null && !conditions.contains(ds)) {
			conditions.add(ds);
		}
	}
	
	public DataSet getCurrentCondition() {
		return currentCondition;
	}
	public void setCurrentCondition(DataSet ds) {
		currentCondition = ds;
	}
	
	/**
	 * A data set just queried becomes the current condition and joins the conditions.
	 */
	public void setCurrent(DataSet ds) {
		// Only one step of history is kept. After setCurrent(A) and then setCurrent(B),
		// restoreCurrent(B) makes A current again, and a second restoreCurrent(B) changes nothing.
		previousCondition = currentCondition;
		currentCondition = ds;
		addCondition(ds);
	}
	/**
	 * An empty result gives the current condition back to the set before it.
	 */
	public void restoreCurrent(DataSet ds) {
		// A set that is not current is ignored, and the set stays in conditions either way.
		if (currentCondition == ds) {
			currentCondition = previousCondition;
		}
	}
	
	public Component getFunction(String name) {
		Object obj = findFunction(name);
		// Entries that are not Components give null here; findFunction returns them as stored.
		return obj instanceof Component ? (Component) obj : null;
	}
	/**
	 * Whatever addFunction registered under the name, such as a logic grid.
	 */
	public Object findFunction(String name) {
		return functions != null ? functions.get(name) : null;
	}
	public void addFunction(String name, Object obj) {
		if (functions == null) {
			functions = new HashMap<String, Object>();
		}
		functions.put(name, obj);
	}
	
	public Calendar getCalendar() {
		// Created once per context, so changes one caller makes stay visible to later callers.
		if (calendar == null) {
			calendar = Calendar.getInstance();
		}
		return calendar;
	}
	
	/**
	 * 获取或创建上下文实例：
	 * <p> 并行度为 0 时新建实例并绑定到当前线程，否则返回共享实例。
	 */
	public static ScriptContext getOrCreateInstance() {
		// On the parallelism-0 path each call replaces the thread's earlier binding; the shared
		// path leaves the thread binding untouched.
		if (ModuleRegistry.getInstance().getParallelism() == 0) {
			ScriptContext context = new ScriptContext();
			current.set(context);
			return context;
		}
		return sharedInstance;
	}
	
	public static ScriptContext getCurrent() {
		return current.get();
	}
	public static void setCurrent(ScriptContext ctx) {
		current.set(ctx);
	}
	public static void clearCurrent() {
		// Removes the binding so a reused thread does not keep this context.
		current.remove();
	}
	
}
