/*
 * Wraps a java.util.Date as a java.sql.Date, Time or Timestamp, with one instance per target type
 * chosen by a type code; that code also decides the function's registered name and its help text.
 */
package meldevex.core.date;

import meldevex.core.eval.FunctionDoc;
import meldevex.core.eval.Function;
import meldevex.core.eval.QueryException;

import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * 转换日期Date类型为sql数据库类型
 * 
 */
public class SqlConvertFunction extends Function
{
	/**
	 * 数据库日期类型
	 */
	protected final static int TYPE_SQL_DATE = 1;
	/**
	 * 数据库时间类型(只有时分秒)
	 */
	protected final static int TYPE_SQL_TIME = 2;
	/**
	 * 数据库日期时间类型
	 */
	protected final static int TYPE_SQL_TIMESTAMP = 3;
	
	/**
	 * One of the three TYPE_ codes; the no-arg constructor leaves it at 0, which matches no switch
	 * case, so getName and call return null and getDoc returns an empty doc.
	 */
	private int type;
	
	public SqlConvertFunction()
	{
		
	}
	
	public SqlConvertFunction(int type)
	{
		this.type = type;
	}

	@Override
	public Object call(Object...params)
	{
		// A missing argument is an error, but a first argument that is not a Date only yields
		// null.
		if(params.length<1)
			throw new QueryException(getName()+"()", "缺少必要的参数");
		Object dateObj = params[0];
		if(dateObj instanceof Date) {
			switch (type)
			{
				case TYPE_SQL_DATE : {
					// All three conversions pass the same epoch milliseconds unchanged; no
					// time-of-day or date part is cleared here.
					return new java.sql.Date(((Date)dateObj).getTime());
				}
				case TYPE_SQL_TIME : {
					return new Time(((Date)dateObj).getTime());
				}
				case TYPE_SQL_TIMESTAMP : {
					return new Timestamp(((Date)dateObj).getTime());
				}
			}
		}
		return null;
	}

	@Override
	public String getName()
	{
		switch (type)
		{
			case TYPE_SQL_DATE : {
				return "toSqlDate";
			}
			case TYPE_SQL_TIME : {
				return "toSqlTime";
			}
			case TYPE_SQL_TIMESTAMP : {
				return "toSqlTimestamp";
			}
			default : {
				return null;
			}
		}
	}

	@Override
	protected boolean isConstant()
	{
		return false;
	}
	
	@Override
	public FunctionDoc getDoc()
	{
		FunctionDoc doc = new FunctionDoc();
		switch (type)
		{
			case TYPE_SQL_DATE : {
				doc.example = "DateUtil.toSqlDate(date)";
				doc.description = "把日期数据转换为相应的数据库类型: date";
				break;
			}
			case TYPE_SQL_TIME : {
				doc.example = "DateUtil.toSqlTime(date)";
				doc.description = "把日期数据转换为相应的数据库类型: time";
				break;
			}
			case TYPE_SQL_TIMESTAMP : {
				doc.example = "DateUtil.toSqlTimestamp(date)";
				doc.description = "把日期数据转换为相应的数据库类型: timestamp";
				break;
			}
		}
		return doc;
	}

}
