/*
 * Exposes Date getters to query scripts. Each getter reads one field from a Calendar set to the
 * given date. The Calendar comes from a static factory shared by all instances, so
 * setCalendarFactory changes the Calendar used by every later getter. createDateFunction hands out
 * the Date constructor function.
 */
package meldevex.core.builtin;

import meldevex.common.IFactory;
import meldevex.core.eval.BuiltinObject;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryMeta;

import java.util.Calendar;
import java.util.Date;

@QueryMeta(name = "Date", types = { Date.class })
public class DateBuiltin extends BuiltinObject {
	private static IFactory<Calendar> calendarFactory = new CalendarFactory();

	@QueryMeta(jsName = "getDate")
	public int getDayOfMonth(final Date obj) {
		return toCalendar(obj).get(Calendar.DAY_OF_MONTH);
	}

	@QueryMeta(jsName = "getDay")
	public int getDayOfWeek(final Date obj) {
		// Uses Calendar numbering, where Sunday is 1 and Saturday is 7.
		return toCalendar(obj).get(Calendar.DAY_OF_WEEK);
	}

	@QueryMeta(jsName = "getMonth")
	public int getMonthValue(final Date obj) {
		// Months count from 0, so January gives 0.
		return toCalendar(obj).get(Calendar.MONTH);
	}

	@QueryMeta(jsName = "getYear")
	public int getFullYear(final Date obj) {
		return toCalendar(obj).get(Calendar.YEAR);
	}

	@QueryMeta(jsName = "getHours")
	public int getHourOfDay(final Date obj) {
		return toCalendar(obj).get(Calendar.HOUR_OF_DAY);
	}

	@QueryMeta(jsName = "getMinutes")
	public int getMinuteValue(final Date obj) {
		return toCalendar(obj).get(Calendar.MINUTE);
	}

	@QueryMeta(jsName = "getSeconds")
	public int getSecondValue(final Date obj) {
		return toCalendar(obj).get(Calendar.SECOND);
	}

	@QueryMeta(jsName = "getMilliseconds")
	public int getMillisecondValue(final Date obj) {
		return toCalendar(obj).get(Calendar.MILLISECOND);
	}

	@QueryMeta(jsName = "getTime")
	public long getTimeValue(final Date obj) {
		return obj.getTime();
	}

	private Calendar toCalendar(final Date obj) {
		// A Calendar is fetched from the factory on every call and set to obj before any field is
		// read.
		final Calendar calendar = calendarFactory.genetate();
		calendar.setTime(obj);
		return calendar;
	}

	public static void setCalendarFactory(final IFactory<Calendar> factory) {
		DateBuiltin.calendarFactory = factory;
	}

	public static Function createDateFunction() {
		return new DateConstructor();
	}
}
