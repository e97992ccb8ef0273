/*
 * Parses and formats dates through one backend chosen once when the class loads: the Joda-based
 * one if org.joda.time.DateTime can be loaded, otherwise the SimpleDateFormat one. The static
 * parse and format calls go to that instance. It caches one formatter per pattern string, built by
 * the subclass's newFormatter the first time a pattern is used. The tryParse methods test loose
 * input against fixed regexes in a fixed order and turn a 'T' separator into the pattern's form.
 * They parse only the matched text and return null when nothing matches or parsing throws.
 */
package meldevex.common.date;

import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class DateKit {

	/**
	 * The single backend that every static call uses; it is assigned only in the static
	 * initializer.
	 */
	private static DateKit kit;

	static {
		try {
			// Loading the class is only a probe; a ClassNotFoundException selects the JDK backend
			// instead.
			Class.forName("org.joda.time.DateTime");
			kit = new JodaDate();
		} catch (ClassNotFoundException e) {
			kit = new JdkDate();
		}
	}

	/**
	 * Unlike the tryParse methods, this lets a parse failure propagate: a RuntimeException from
	 * the JDK backend or Joda's exception from the other.
	 */
	public static Date parse(String dateStr, String dateFormat) {
		return kit.doParse(dateStr, dateFormat);
	}

	public static String format(Date date, String dateFormat) {
		return kit.doFormat(date, dateFormat);
	}

	/**
	 * Keyed by pattern string; the value's type depends on the backend. It is a plain HashMap, so
	 * reads and writes go through the synchronized getFormatter.
	 */
	protected HashMap<String, Object> formatMap = new HashMap<String, Object>();

	abstract Date doParse(String dateStr, String dateFormat);

	abstract String doFormat(Date date, String dateFormat);

	/**
	 * Locks the shared backend instance, so concurrent first uses of one pattern create and store
	 * a single formatter that later calls reuse.
	 */
	protected synchronized Object getFormatter(String dateFormat) {
		Object formatter = formatMap.get(dateFormat);
		if (formatter == null) {
			formatter = newFormatter(dateFormat);
			formatMap.put(dateFormat, formatter);
		}
		return formatter;
	}

	/**
	 * Called only on a cache miss in getFormatter; the object it returns is cast back by the same
	 * subclass's doParse or doFormat.
	 */
	abstract Object newFormatter(String dateFormat);

	public static final String DATE_PATTERN1 = "yyyyMMdd";
	/**
	 * Anchored with ^ but not $, so find matches a prefix and any trailing text is ignored.
	 */
	private static Pattern ymdPattern = Pattern.compile("^\\d{4}\\d{2}\\d{2}");

	public static final String DATE_PATTERN2 = "yyyy-M-d";
	private static Pattern ymdDashPattern = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}");

	public static final String DATE_PATTERN3 = "yyyy/M/d";
	private static Pattern ymdSlashPattern = Pattern.compile("^\\d{4}/\\d{1,2}/\\d{1,2}");

	/**
	 * The compact form is tried first. For "2020-9-1 08:00", the eight-digit pattern fails, the
	 * dash pattern matches "2020-9-1", and that text is parsed with yyyy-M-d. A null argument
	 * makes matcher throw inside the try, so the result is null.
	 */
	public static Date tryParseDate(String dateStr) {
		try {
			Matcher m = ymdPattern.matcher(dateStr);
			if (m.find())
				return parse(m.group(0), DATE_PATTERN1);

			m = ymdDashPattern.matcher(dateStr);
			if (m.find())
				return parse(m.group(0), DATE_PATTERN2);

			m = ymdSlashPattern.matcher(dateStr);
			if (m.find())
				return parse(m.group(0), DATE_PATTERN3);

		} catch (Exception e) {
		}
		return null;
	}

	public static final String DATETIME_PATTERN1 = "yyyyMMddHHmmss";
	/**
	 * Fourteen leading digits. This is tested before the twelve-digit minute pattern, which would
	 * also match the first twelve digits of this input.
	 */
	private static Pattern compactDatetimeFullPattern = Pattern.compile("^\\d{4}\\d{2}\\d{2}\\d{2}\\d{2}\\d{2}");
	private static Pattern compactDatetimeTPattern = Pattern.compile("^\\d{4}\\d{2}\\d{2}T\\d{2}\\d{2}\\d{2}");

	public static final String DATETIME_PATTERN2 = "yyyy-M-d H:m:s";
	private static Pattern dashDatetimePattern = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2}");
	private static Pattern dashDatetimeTPattern = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}");

	public static final String DATETIME_PATTERN3 = "yyyy/M/d H:m:s";
	private static Pattern slashDatetimePattern = Pattern.compile("^\\d{4}/\\d{1,2}/\\d{1,2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2}");
	private static Pattern slashDatetimeTPattern = Pattern.compile("^\\d{4}/\\d{1,2}/\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}");

	public static final String DATETIME_PATTERN4 = "yyyyMMdd H:m:s";
	private static Pattern compactDateSpaceTimePattern = Pattern.compile("^\\d{4}\\d{2}\\d{2}\\s\\d{1,2}:\\d{1,2}:\\d{1,2}");
	private static Pattern compactDateTimeTPattern = Pattern.compile("^\\d{4}\\d{2}\\d{2}T\\d{1,2}:\\d{1,2}:\\d{1,2}");

	public static final String DATETIME_PATTERN5 = "yyyyMMddHHmm";
	private static Pattern compactDatetimeMinutePattern = Pattern.compile("^\\d{4}\\d{2}\\d{2}\\d{2}\\d{2}");

	/**
	 * Patterns are tried in declaration order and the first match wins. For "20200901
	 * 8:12:11.111Z", the compact, dash and slash forms all fail. The compact-date-space-time
	 * pattern matches "20200901 8:12:11", which is parsed with yyyyMMdd H:m:s, so the fraction and
	 * the Z are dropped.
	 */
	public static Date tryParseDatetime(String datetimeStr) {
		try {
			Matcher m = compactDatetimeFullPattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0), DATETIME_PATTERN1);

			m = compactDatetimeTPattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0).replaceFirst("T", ""), DATETIME_PATTERN1);

			m = dashDatetimePattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0), DATETIME_PATTERN2);

			m = dashDatetimeTPattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0).replace('T', ' '), DATETIME_PATTERN2);

			m = slashDatetimePattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0), DATETIME_PATTERN3);

			m = slashDatetimeTPattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0).replace('T', ' '), DATETIME_PATTERN3);

			m = compactDateSpaceTimePattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0), DATETIME_PATTERN4);

			m = compactDateTimeTPattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0).replace('T', ' '), DATETIME_PATTERN4);

			// Tested last because every fourteen-digit string also starts with twelve digits.
			m = compactDatetimeMinutePattern.matcher(datetimeStr);
			if (m.find())
				return parse(m.group(0), DATETIME_PATTERN5);

		} catch (Exception e) {
		}
		return null;
	}

	public static final String TIME_PATTERN1 = "H:m:s";
	/**
	 * Unanchored, so find picks the first H:m:s anywhere, e.g. "at 8:05:30" gives "8:05:30". It
	 * must run before shortTimePattern, which would match "8:05" alone.
	 */
	private static Pattern timePattern = Pattern.compile("\\d{1,2}:\\d{1,2}:\\d{1,2}");

	public static final String TIME_PATTERN2 = "H:m";
	private static Pattern shortTimePattern = Pattern.compile("\\d{1,2}:\\d{1,2}");

	/**
	 * Only the time fields come from the input; the date fields of the result keep the parser's
	 * defaults.
	 */
	public static Date tryParseTime(String timeStr) {
		try {
			Matcher m = timePattern.matcher(timeStr);
			if (m.find())
				return parse(m.group(0), TIME_PATTERN1);

			m = shortTimePattern.matcher(timeStr);
			if (m.find())
				return parse(m.group(0), TIME_PATTERN2);

		} catch (Exception e) {
		}
		return null;
	}

	public static void main(String[] args) {
		System.out.println(tryParseDatetime("20200901 8:12:11.111Z"));
	}
}
