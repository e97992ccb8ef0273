/*
 * The backend built on Joda. Parsing uses the cached DateTimeFormatter. Formatting passes the
 * pattern straight to DateTime.toString and never uses the cache.
 */
package meldevex.common.date;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

class JodaDate extends DateKit {

	@Override
	Date doParse(String dateStr, String dateFormat) {
		DateTimeFormatter f = (DateTimeFormatter) getFormatter(dateFormat);
		// On a mismatch parseDateTime throws IllegalArgumentException, which the tryParse methods
		// catch.
		return f.parseDateTime(dateStr).toDate();
	}

	@Override
	String doFormat(Date date, String dateFormat) {
		return new DateTime(date).toString(dateFormat);
	}

	@Override
	Object newFormatter(String dateFormat) {
		return DateTimeFormat.forPattern(dateFormat);
	}
}
