/*
 * Base for model nodes whose properties may hold expressions, evaluated by a PropExpressions
 * handler created lazily from the script context. fetchProp computes one property only when the
 * handler says it needs it, then returns the stored value, while process evaluates them all.
 * accept runs a template resolver over every string-valued original property, then calls the
 * subclass hook. The static helpers let subclasses build name and default arrays that begin with
 * those of the nearest ancestor field marked PropNames or DefaultValues.
 */
package meldevex.core.model;

import meldevex.common.JsonKit;
import meldevex.common.model.Prop;
import meldevex.common.props.PropsHolder;
import meldevex.core.comment.CommentOwner;
import meldevex.core.expr.ResolveListener;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

/**
 * <p>
 * 提供模型节点表达式属性及数据处理能力。
 * 
 */
public abstract class ModelBase extends PropsHolder implements CommentOwner, ResolveListener, Serializable {
	@Prop(name = "comment_id", filters = 10)
	private String commentId;

	// 属性表达式处理器
	private PropExpressions handler;

	public ModelBase() {
	}

	@Override
	public String getId() {
		return commentId;
	}
	@Override
	public void setId(String id) {
		this.commentId = id;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String[] propNames() {
		return EMPTY_PROPS;
	}

	@Override
	public Object[] defaultProps() {
		return null;
	}

	/**
	 * 获取属性值， 如果属性值未计算，需要进行计算
	 */
	public Object fetchProp(int index, ScriptContext scope) {
		ensureHandler(scope);
		// The EMPTY handler means there are no expressions, so the stored value is returned as is.
		if (handler != PropExpressions.EMPTY && handler.needsEvaluation(this, index)) {
			applyProp(index, scope);//在内部进行计算并存储
		}
		return getProp(index);
	}

	/**
	 * CalcNode overrides this to add cycle checks and data set state handling around the same
	 * call.
	 */
	protected void applyProp(int index, ScriptContext scope) {
		handler.evaluateProp(this, index, scope);
	}
	
	/**
	 * 计算所有属性表达式
	 */
	public void process(ScriptContext scope) {
		ensureHandler(scope);
		if (handler != PropExpressions.EMPTY) {
			handler.evaluateAll(this, scope);
		}
	}
	
	/**
	 * 确保表达式处理器已初始化
	 */
	protected void ensureHandler(ScriptContext scope) {
		// Built once and reused; a later call with another scope keeps the first handler.
		if (handler == null) {
			handler = PropExpressions.create(this, scope);
		}
	}
	
	/**
	 *  替换所有表达式中的条件引用
	 */
	@Override
	public void accept(TemplateResolver replacer) {
		// Works on original values rather than computed ones; a null from resolve leaves the
		// property as it was.
		for (int i = 0; i < propNames().length; i++) {
			Object propObj = getOriginProp(i);
			if (propObj instanceof String) {
				String newObj = replacer.resolve((String) propObj, this);
				if (newObj != null) {
					setOriginProp(i, newObj);
				}
			}
		}
		replaceRefsHook(replacer);
	}

	/**
	 * 替换子类中所有表达式中的条件引用
	 */
	protected abstract void replaceRefsHook(TemplateResolver replacer);
	
	/**
	 * 把属性转换为json字符串，跳过空值及指定索引的属性
	 * 
	 * @param skip
	 * @return
	 */
	public String toPropsJson(int... skip) {
		StringBuilder builder = new StringBuilder();
		String[] pns = propNames();
		boolean first = true;
		for (int i = 0; i < pns.length; i++) {
			//判断是否需要略过
			if (skip.length > 0)
			{
				boolean pass = false;
				for (int j : skip) {
					if (j == i)
					{
						pass = true;
						break;
					}
				}
				if (pass)//属性索引在过滤之列，不进行输出
					continue;
			}
			Object prop = this.getProp(i);
			// Nulls and empty strings are left out along with skipped indexes; e.g. for a RowNode
			// with skip 1 where only height holds a value, just the height pair is written, with
			// no braces.
			if (prop == null || (prop instanceof String && ((String) prop).length() == 0)) {
				continue;
			}
			if (first) {
				first = false;
			} else {
				builder.append(',');
			}
			JsonKit.appendKey(pns[i], builder).append(':');
			JsonKit.appendVal(prop, builder);
		}
		return builder.toString();
	}

	/**
	 * 获取当前属性名列表，与父属性名列表合并
	 * 
	 * @param clazz
	 * @return
	 */
	protected static String[] collectPropNames(Class<?> clazz, String... curNames) {
		// Finds the nearest ancestor below ModelBase that declares a PropNames field and puts its
		// names before curNames, e.g. [a, b] and [c] give [a, b, c]; without such an ancestor,
		// curNames is returned unchanged.
		while (true) {
			Class<?> parent = clazz.getSuperclass();
			// 1.到达没有父类的根节点，返回
			if (parent == null || parent == ModelBase.class)
				return curNames;
			// 2.如果未找到，向上查找
			Field f = findAnnotatedField(parent, PropNames.class);
			if(f == null) {
				clazz = parent;
				continue;
			}
			
			String[] prevNames = null;
			try {
				prevNames = (String[]) f.get(null);
			} catch (IllegalArgumentException | IllegalAccessException e) {
			}
			if (prevNames == null || prevNames.length == 0) {
				return curNames;
			}
			String[] totalNames = new String[prevNames.length + curNames.length];
			System.arraycopy(prevNames, 0, totalNames, 0, prevNames.length);
			System.arraycopy(curNames, 0, totalNames, prevNames.length, curNames.length);
			return totalNames;
		}
	}

	/**
	 * 获取当前属性默认值列表，与父属性默认值列表合并
	 * 
	 * @param clazz
	 * @return
	 */
	protected static Object[] collectDefaults(Class<?> clazz, Object... curDefs) {
		// A null array becomes a single null default.
		if (curDefs == null)
			curDefs = new Object[] { null };
		while (true) {
			Class<?> parent = clazz.getSuperclass();
			// 1.到达没有父类的根节点，返回
			if (parent == null || parent == ModelBase.class) {
				return curDefs;
			}
			// 2.如果未找到，向上查找
			Field f = findAnnotatedField(parent, DefaultValues.class);
			if(f == null)
			{
				clazz = parent;
				continue;
			}
			
			Object[] prevDefs = null;
			try {
				prevDefs = (Object[]) f.get(null);
			} catch (IllegalArgumentException | IllegalAccessException e) {
			}
			if (prevDefs == null || prevDefs.length == 0) {
				return curDefs;
			}
			Object[] totalDefs = new Object[prevDefs.length + curDefs.length];
			System.arraycopy(prevDefs, 0, totalDefs, 0, prevDefs.length);
			System.arraycopy(curDefs, 0, totalDefs, prevDefs.length, curDefs.length);
			return totalDefs;
		}
	}

	/**
	 * 获取父类属性名个数
	 * 
	 * @param clazz
	 * @return
	 */
	protected static int countPropNames(Class<?> clazz) {
		// Counts only the nearest PropNames ancestor's names, which is the offset where a
		// subclass's own names start in the merged array.
		while (true) {
			Class<?> parent = clazz.getSuperclass();
			// 到达没有父类的根节点，返回
			if (parent == null || parent == ModelBase.class) {
				return 0;
			}
			Field f = findAnnotatedField(parent, PropNames.class);
			
			if(f == null)
			{
				clazz = parent;
				continue;
			}
			String[] prevNames = null;
			try {
				prevNames = (String[]) f.get(null);
			} catch (IllegalArgumentException | IllegalAccessException e) {
			}
			return prevNames != null ? prevNames.length : 0;
		}
	}
	
	/**
	 * 查找声明了指定注解的字段
	 * @param clazz 查找类
	 * @param annclass 要查找的注解类
	 * @return 找到返回字段，否则返回空
	 */
	private static Field findAnnotatedField(Class<?> clazz, Class<? extends Annotation> annclass)
	{
		// Only fields declared on this class are checked, and the first one carrying the
		// annotation wins; callers read it with get(null), so it must be static.
		Field[] fs = clazz.getDeclaredFields();
		for(Field f : fs)
		{
			if(f.isAnnotationPresent(annclass))
			{
			    f.setAccessible(true);
				return f;
			}
		}
		return null;
	}
}
