package meldevex.core.builtin;

import meldevex.common.date.DateKit;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryDoc;
import meldevex.core.eval.QueryException;

import java.util.Date;

@QueryDoc(
		name = "date",
		description = "创建日期",
		signature = "Date([dateValue [, datePattern]])",
		paramNames = { "dateValue", "datePattern" },
		paramDescriptions = {
				"日期数据，为空时取当前系统时间",
				"如果dateValue为字符串，那么按照datePattern进行解析处理" },
		examples = { "Date()", "Date('20200801')", "Date('2020/08/01', 'yyyy/MM/dd')" }
)
class DateConstructor extends Function {
	@Override
	public String getName() {
		return "Date";
	}

	@Override
	public Object call(final Object... args) {
		if (args.length == 0) {
			return new Date();
		} else if (args.length == 1) {
			if (args[0] instanceof String) {
				// The parsers are tried in this order: datetime, then date, then time, and the
				// first non-null result wins; the date forms match a date prefix and would drop the
				// time. If all three fail, a QueryException is thrown.
				Date date = DateKit.tryParseDatetime((String) args[0]);
				if (date == null) {
					date = DateKit.tryParseDate((String) args[0]);
				}
				if (date == null) {
					date = DateKit.tryParseTime((String) args[0]);
				}
				if (date == null) {
					throw new QueryException(getName(), "解析日期失败: " + args[0]);
				}
				return date;
			} else if (args[0] instanceof Number) {
				// A number is read as epoch milliseconds, and any fraction is dropped.
				return new Date(((Number) args[0]).longValue());
			} else {
				throw new QueryException(getName(), "参数错误，唯一参数应为字符串或数值");
			}
		} else if (args.length == 2 && args[0] instanceof String && args[1] instanceof String) {
			try {
				return DateKit.parse((String) args[0], (String) args[1]);
			} catch (Exception e) {
				throw new QueryException(getName(), "解析日期失败: " + args[0] + " " + args[1]);
			}
		} else {
			// Covers every other combination, including three or more arguments.
			throw new QueryException(getName(), "参数错误");
		}
	}
}
