/*
 * The backend built on SimpleDateFormat. Each cached formatter is shared between callers and is
 * not thread-safe, so every use locks it. A ParseException is rethrown unchecked, and the tryParse
 * methods catch it.
 */
package meldevex.common.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class JdkDate extends DateKit {

	@Override
	Date doParse(String dateStr, String dateFormat) {
		SimpleDateFormat f = (SimpleDateFormat) getFormatter(dateFormat);
		synchronized (f) {
			try {
				return f.parse(dateStr);
			} catch (ParseException e) {
				throw new RuntimeException(e.getMessage());
			}
		}
	}

	@Override
	String doFormat(Date date, String dateFormat) {
		SimpleDateFormat f = (SimpleDateFormat) getFormatter(dateFormat);
		synchronized (f) {
			return f.format(date);
		}
	}

	@Override
	Object newFormatter(String dateFormat) {
		return new SimpleDateFormat(dateFormat);
	}
}
