/*
 * Supplies Calendar.getInstance() for each call; both methods ignore their arguments.
 */
package meldevex.core.builtin;

import meldevex.common.IFactory;

import java.util.Calendar;

final class CalendarFactory implements IFactory<Calendar>{
	public Calendar createCalendar(Object... args){
		return Calendar.getInstance();
	}

	@Override
	public Calendar genetate(Object[] args)
	{
		return createCalendar(args);
	}
}
