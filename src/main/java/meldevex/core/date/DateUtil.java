/*
 * Builds the name-to-function table for the date toolset and converts Dates to Calendars through
 * the shared factory, so date functions use the script context's calendar when one is present.
 */
package meldevex.core.date;

import meldevex.common.IFactory;
import meldevex.core.eval.Function;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class DateUtil
{
	public static final String DATE_UTIL_NAME = "DateUtil";
	public static final String DISPLAY_NAME = "日期工具集";
	
	public static IFactory<Calendar> CALENDAR_FACTORY = new CalendarFactory();
	
	public static Map<String, Function> getFunctions()
	{
		// LinkedHashMap keeps the registration order.
		Map<String, Function> map = new LinkedHashMap<String, Function>();
		
		register(new SqlConvertFunction(SqlConvertFunction.TYPE_SQL_DATE), map);
		register(new SqlConvertFunction(SqlConvertFunction.TYPE_SQL_TIME), map);
		register(new SqlConvertFunction(SqlConvertFunction.TYPE_SQL_TIMESTAMP), map);
		
		register(new DayStartFunction(), map);
		
		return map;
	}
	
	private static void register(Function fun, Map<String, Function> map)
	{
		// Keyed by each function's own name; a repeated name would replace the earlier entry.
		map.put(fun.getName(), fun);
	}
	
	protected static Calendar toCalendar(Date date)
	{
		Calendar c = CALENDAR_FACTORY.genetate();
		c.setTime(date);
		return c;
	}
}
