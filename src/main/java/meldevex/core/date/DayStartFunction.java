/*
 * Truncates a date-time to midnight of the same day, in the calendar supplied by DateUtil.
 */
package meldevex.core.date;

import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;

import java.util.Calendar;
import java.util.Date;

/**
 * 获取某天的开始时间(0时0分0秒)
 * 
 */
@QueryDoc(description="根据给定日期时间参数，返回某天的开始(0时0分0秒)",usage = "DateUtil.dayStart(date)",
             params={"date"},
			 paramDescriptions={"日期时间参数，为空时取当前系统时间"},
			 examples="DateUtil.dayStart(Date()), DateUtil.dayStart()")
public class DayStartFunction extends Function
{

	@Override
	public Object call(Object...params)
	{
		Date date = null;
		// With no argument the current time is used; a first argument that is not a Date (null
		// included) leaves date null, so the call returns null.
		if(params.length > 0) {
			if(params[0] instanceof Date)
				date = (Date)params[0];
		}else {
			date = new Date();
		}
		if(date != null) {
			Calendar calend = DateUtil.toCalendar(date);
			// For example, 14:30:12.345 becomes 00:00:00.000 on the same day.
			calend.set(Calendar.HOUR_OF_DAY, 0);
			calend.set(Calendar.MINUTE, 0);
			calend.set(Calendar.SECOND, 0);
			calend.set(Calendar.MILLISECOND, 0);
			return calend.getTime();
		}
		return null;
	}

	@Override
	public String getName()
	{
		return "dayStart";
	}

	@Override
	protected boolean isConstant()
	{
		return false;
	}
}
