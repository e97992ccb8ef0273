/*
 * Supplies Calendar instances for the date functions, preferring the one held by the current
 * script context.
 */
package meldevex.core.date;

import meldevex.common.IFactory;
import meldevex.core.expr.ScriptContext;

import java.util.Calendar;

final class CalendarFactory implements IFactory
{
	//创建日期对象，优先从脚本执行上下文找，找不到再采用Calendar默认获取
	public Calendar createCalendar(Object...args)
	{
		ScriptContext context = ScriptContext.getCurrent();
		// Without a current script context, this falls back to the JVM default time zone and
		// locale.
		if(context != null)
			return context.getCalendar();
		else
			return Calendar.getInstance();
	}

	@Override
	public Object genetate(Object[] args)
	{
		return createCalendar(args);
	}
}
