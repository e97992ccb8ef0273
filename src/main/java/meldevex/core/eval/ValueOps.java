/*
 * Implements the evaluator's value rules: equality, ordering, flattening of lists, arrays and
 * ValueSupplier, text conversion, cached number and date formatting, and arithmetic. Arithmetic
 * first reduces each operand with firstValue, so a list contributes its first element. It then
 * takes the wider of the two numeric ranks and computes in that type. Each operation has its own
 * fixed result for null operands. The two format caches, the small Integer table and
 * useChineseCollator are static state shared by every caller and thread.
 */
package meldevex.core.eval;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 值运算工具.
 * 
 * 数值类型等级: INT为1,LONG为2,DOUBLE为3,BIG为4.
 * 
 */
public class ValueOps {
    /**
     * 字符串比较时是否使用中文排序规则
     */
    public static boolean useChineseCollator = true;
    
	/**
	 * 除数为0时返回的值
	 */
	public static final Double INFINITY = new Double(Double.POSITIVE_INFINITY);
	
	/**
	 * 除法运算时的精度
	 */
	public static final int DIVIDE_SCALE	 = 20;
	/**
	 * 四舍五入模式
	 */
	public static final int ROUNDING_MODE	= BigDecimal.ROUND_HALF_UP;

    /**
     * Pre-boxed Integers for 0 to 19999, filled once in the static block and handed out by boxInt.
     */
    private static Integer[]  smallIntegers = new Integer[20000];
    
    static {
        for (int i = 0; i < smallIntegers.length; i++) {
            smallIntegers[i] = new Integer(i);
        }
    }

	/**
	 * 当两个操作数皆为null时相等.
	 */
	public static boolean equalValues(Object x, Object y) {
        // Operands of the same class use equals, so BigDecimal 1.0 and 1.00 differ by scale. Mixed
        // classes go through compareValues, so Integer 1 equals Long 1. An unsupported mix such as
        // String and Integer throws instead of returning false.
        if (x == y) {
            return true;
        }
        if (x == null || y == null) {
            return false;
        }
        if (x.getClass() == y.getClass()) {
            return x.equals(y);
        }
		return compareValues(x, y) == 0;
	}

	/**
	 * 当一个操作数为null,其为小于另一
	 * 等价比较可使用equalValues
	 * 数值型比较只比较精度,不比较类型
	 */
	public static int compareValues(Object x, Object y) {
		if (x == null) {
			return (y == null) ? 0 : -1;
		} else if (y == null) {
			return 1;
		}
		// Both numbers are compared at the wider rank. For Integer 3 against Double 2.5 the rank
		// is 3, both become doubles, and the result is 1. A Number type outside the rank list
		// makes numericRank throw.
		if (x instanceof Number && y instanceof Number) {
			int r = commonRank(x, y);
			switch (r) {
			case NUMBER_INT:
				int a = ((Number) x).intValue();
				int b = ((Number) y).intValue();
				return compareInts(a, b);
			case NUMBER_LONG:
				long c = ((Number) x).longValue();
				long d = ((Number) y).longValue();
				return compareLongs(c, d);
			case NUMBER_DOUBLE:
				double e = ((Number) x).doubleValue();
				double f = ((Number) y).doubleValue();
				return compareDoubles(e, f);
			case NUMBER_BIG:
				return toBigDecimal(x).compareTo(toBigDecimal(y));
			}
		}
        
        if (x instanceof Boolean && y instanceof Boolean) {
			return compareBooleans(((Boolean) x).booleanValue(), ((Boolean) y).booleanValue());
		} else if (x instanceof Date && y instanceof Date) {
			return ((Date) x).compareTo((Date) y);
		} else if (x instanceof String && y instanceof String) {
            // A collator is fetched for each string comparison. With the flag off, the plain
            // String.compareTo order is used.
            if(useChineseCollator)
                return Collator.getInstance(Locale.CHINESE).compare(x, y);
			return ((String) x).compareTo((String) y);
		} else {
			// 排除Boolean/Date/String/Number以外,类型不同不允许比较
			throw new RuntimeException(typeName(x) + "类型与" + typeName(y) + "类型的数据不能比较");
		}
	}

	/**
	 * 把标量/集合/ValueSupplier/数组展开成标量队列.
	 */
	public static void flattenInto(List<Object> result, Object arg) {
		// Recurses through nested lists and arrays, including primitive arrays through reflection,
		// so [1,[2,3]] adds 1, 2 and 3. A ValueSupplier adds its get() result without flattening
		// it further, and null is added as an element.
		if (arg instanceof List) {
			List<Object> list = (List<Object>) arg;
			for (Iterator<Object> it = list.iterator(); it.hasNext();) {
				flattenInto(result, it.next());
			}
		} else if (arg != null && arg.getClass().isArray()) {// 也展开数组
			for (int i = 0, n = Array.getLength(arg); i < n; i++) {
				flattenInto(result, Array.get(arg, i));
			}
		} else if (arg instanceof ValueSupplier) {
			result.add(((ValueSupplier)arg).get());
		} else {
			result.add(arg);
		}
	}
	/**
	 * 把对象转换成BigDecimal类型
	 */
	public static BigDecimal toBigDecimal(Object a) {
		if (a instanceof BigDecimal) {
			return (BigDecimal) a;
		} else if (a instanceof BigInteger) {
			return new BigDecimal((BigInteger) a);
		} else if (a instanceof Long || a instanceof Integer || a instanceof Short || a instanceof Byte) {
			return BigDecimal.valueOf(toLong(a));
		} else {
			return BigDecimal.valueOf(toDouble(a));
		}
	}

	protected static int compareInts(int a, int b) {
		return (a > b) ? 1 : (a >= b) ? 0 : -1;
	}

	protected static int compareLongs(long a, long b) {
		return (a > b) ? 1 : (a >= b) ? 0 : -1;
	}

	/**
	 * Returns 1, 0 or -1. A NaN fails both tests, so it yields -1 whichever side it is on.
	 */
	protected static int compareDoubles(double a, double b) {
		return (a > b) ? 1 : (a >= b) ? 0 : -1;
	}

	/**
	 * false orders before true.
	 */
	protected static int compareBooleans(boolean a, boolean b) {
		return a ? b ? 0 : 1 : b ? -1 : 0;
	}
	
	/**
	 * Narrows with Number.intValue, so Long 4294967297 gives 1 and Double 2.9 gives 2.
	 */
	public static int toInt(Object a) {
		if (a instanceof Number) {
			return ((Number) a).intValue();
		} else {
			throw new RuntimeException(typeName(a) + "不能转换为Int");
		}
	}

	public static long toLong(Object a) {
		if (a instanceof Number) {
			return ((Number) a).longValue();
		} else {
			throw new RuntimeException(typeName(a) + "不能转换为Long");
		}
	}

	public static double toDouble(Object a) {
		if (a instanceof Number) {
			return ((Number) a).doubleValue();
		} else {
			throw new RuntimeException(typeName(a) + "不能转换为Double");
		}
	}

	// 数字运算相关////////////////////////////////////////////

	/**
	 * 数值类型等级.
	 */
	protected final static int NUMBER_INT = 1;

	protected final static int NUMBER_LONG = 2;

	protected final static int NUMBER_DOUBLE = 3;

	protected final static int NUMBER_BIG = 4;

	/**
	 * Byte and Short rank as int, Float as double, and BigInteger and BigDecimal as big. Any other
	 * Number, such as AtomicLong, throws a RuntimeException with no message.
	 */
	protected static int numericRank(Object x) {
		if (x instanceof Integer) { return NUMBER_INT; }
		if (x instanceof Double) { return NUMBER_DOUBLE; }
        if (x instanceof BigInteger) { return NUMBER_BIG; }
		if (x instanceof BigDecimal) { return NUMBER_BIG; }
		if (x instanceof Long) { return NUMBER_LONG; }
		if (x instanceof Float) { return NUMBER_DOUBLE; }
		if (x instanceof Byte) { return NUMBER_INT; }
		if (x instanceof Short) { return NUMBER_INT; }
		throw new RuntimeException();
	}

	/**
	 * 返回两个数值中较高的类型等级
	 */
	protected static int commonRank(Object x, Object y) {
		int r1 = numericRank(x);
		int r2 = numericRank(y);
		return r1 < r2 ? r2 : r1;
	}

    /**
     * These names appear in error messages. BigInteger and all unlisted types fall through to the
     * fully qualified class name.
     */
    public static String typeName(Object obj) {
        if (obj == null) return "Null";
        if (obj instanceof String) return "String";
        if (obj instanceof Integer) return "Int";
        if (obj instanceof Double) return "Double";
        if (obj instanceof Long) return "Long";
        if (obj instanceof Float) return "Float";
        if (obj instanceof Boolean) return "Boolean";
        if (obj instanceof BigDecimal) return "BigDecimal";
        if (obj instanceof Short) return "Short";
        if (obj instanceof Date) return "Date";
        if (obj instanceof Byte) return "Byte";
        
        return obj.getClass().getName();
    }

    /**
     * Values from 0 to 19999 share the cached instance; others get a new Integer, so callers must
     * compare results with equals, not ==.
     */
    public static Integer boxInt(int n){
        if (n >= 0 && n < smallIntegers.length) {
            return smallIntegers[n];
        }
        return new Integer(n);
    }
    
    public static boolean isNumber(Object obj) {
        return obj instanceof Number;
    }
    
    /**
     * 就地展开集合中的嵌套元素
     */
    public static Object resolveNested(Object object){
        // Recurses into nested lists and writes each element back with set. A list that does not
        // support set therefore throws. The same list object is returned.
        if (object instanceof List) {
            List list = (List) object;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, resolveNested(list.get(i)));
            }
            return list;
        }
        return object;
    }

    /**
     * A list is reduced to its first element, or to null when empty, and other values pass
     * through. The first element is not reduced again, so [[5]] gives the inner list [5].
     */
    public static Object firstValue(Object object){
        object = resolveNested(object);
        if (object instanceof List) {
            List list = (List) object;
            if (list.size() == 0) {
                object = null;
            } else {
                object = list.get(0);
            }
        }
        return object;
    }

    /**
     * Keeps first occurrences in order, tested with equals through contains, so Integer 1 and Long
     * 1 both stay. The contains scan makes this quadratic in the list size.
     */
    public static List distinct(List list) {
        List newList = new ArrayList();
        for (int i = 0, n = list.size(); i < n; i++) {
            Object v = resolveNested(list.get(i));
            if (!newList.contains(v)) {
                newList.add(v);
            }
        }
        return newList;
    }
    
    /**
     * null gives an empty string and an empty list gives "-". Elements are converted recursively
     * and joined by commas, so [1,[2,3]] gives "1,2,3".
     */
    public static String toText(Object object){
        object = resolveNested(object);
        if (object == null) {
            return "";
        } else if (object instanceof List) {
            List list = (List) object;
            int size = list.size();
            if (size == 0) {
                return "-";
            }
            StringBuffer sb = new StringBuffer(10 * size);
            for(int i=0;i<size;i++){
                if(i>0) sb.append(',');
                sb.append(toText(list.get(i)));
            }
            return sb.toString();
        } else {
            return object.toString();
        }
    }
    
    public static String format(Object target, String pattern){
        // Dates and numbers use a copy of the cached formatter for the pattern. Lists are
        // formatted element by element and joined with commas, so an empty list gives an empty
        // string here, not the "-" that toText gives.
        if (target instanceof Date) {
            return getDateFormat(pattern).format(target);
        } else if (ValueOps.isNumber(target)) {
            return getNumberFormat(pattern).format(target);
        } else if( target instanceof List){
			List list = (List)target;
            StringBuffer result = new StringBuffer();
            int len = list.size();
            for (int i = 0; i < len; i++) {
				if(i>0) result.append(',');
                Object element = list.get(i);
                result.append(format(element, pattern));
            }
            return result.toString();
        } else {
            // Strings, booleans and other values ignore the pattern.
            return toText(target);
        }
    }

    private static DecimalFormat getNumberFormat(String pattern){
        // On a cache miss, createNumberFormat checks again under the class lock, so one instance
        // is stored per pattern. Entries are never removed, so the cache grows with each distinct
        // pattern. Each caller gets its own copy, as a format is not safe across threads.
        Object object = numberFormatCache.get(pattern);
        if (object == null) {
            object = createNumberFormat(pattern);
        }
        return (DecimalFormat)((DecimalFormat)object).clone();
    }

    private synchronized static Object createNumberFormat(String pattern) {
        Object object = numberFormatCache.get(pattern);
        if (object == null) {
            object = new DecimalFormat(pattern);
            numberFormatCache.put(pattern, object);
        }
        return object;
    }
    /**
     * Maps each pattern to one shared DecimalFormat. A ConcurrentHashMap rejects null keys, so a
     * null pattern throws NullPointerException on the first get.
     */
    private static ConcurrentHashMap numberFormatCache = new ConcurrentHashMap(5000);
    
    /**
     * Caches per pattern the same way as getNumberFormat. Each stored SimpleDateFormat uses the
     * Chinese locale, so month and weekday names are rendered and parsed in Chinese.
     */
    private static SimpleDateFormat getDateFormat(String pattern){
        Object object = dateFormatCache.get(pattern);
        if (object == null) {
            object = createDateFormat(pattern);
        }
        return (SimpleDateFormat)((SimpleDateFormat)object).clone();
    }

    private synchronized static Object createDateFormat(String pattern) {
        Object object = dateFormatCache.get(pattern);
        if (object == null) {
            object = new SimpleDateFormat(pattern, Locale.CHINESE);
            dateFormatCache.put(pattern, object);
        }
        return object;
    }
    private static ConcurrentHashMap dateFormatCache = new ConcurrentHashMap(2000);
    
    
	/**
	 * If either side is null, the other operand is returned without a type check, so add(null, 5)
	 * is 5 and add(null, true) is true. Two numbers add at the common rank: Integer 2 plus Long 3
	 * gives Long 5. Int and long sums wrap, so Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE. A
	 * string and a number concatenate in operand order, so 1 and "a" give "1a". Any other mix
	 * throws.
	 */
	public static Object add(Object target1, Object target2){
		Object value1 = firstValue(target1);
		Object value2 = firstValue(target2);
		if( value1  == null){
			return value2;
		}else if( value2 == null){
			return value1;
		}
		if (isNumber(value1) && isNumber(value2)) {
			int r = commonRank(value1, value2);
			switch (r) {
				case NUMBER_INT:
					{
						return new Integer(toInt(value1)+toInt(value2));
					}
				case NUMBER_LONG:
					{
						return new Long(toLong(value1)+toLong(value2));
					}
				case NUMBER_DOUBLE:
					{
						return new Double(toDouble(value1) + toDouble(value2));
					}
				case NUMBER_BIG:
					{
						return toBigDecimal(value1).add(toBigDecimal(value2));
					}
			}
		} else if (value1 instanceof String && value2 instanceof String) {
			return String.valueOf((String)value1) + String.valueOf((String)value2);
		} else if ((value1 instanceof String && isNumber(value2)) || (isNumber(value1) && value2 instanceof String)) {
			return String.valueOf(value1.toString()) + String.valueOf(value2);
		}
		throw new RuntimeException(new StringBuffer(typeName(value1)).append("与").append(typeName(value2)).append("不能相加").toString());
	}
	
	/**
	 * A null left side returns the negated right side, so null - 4 gives -4, and null - "a" throws
	 * from negate. A null right side returns the left side. Otherwise only numbers are accepted.
	 */
	public static Object subtract(Object target1, Object target2){
		Object value1 = firstValue(target1);
		Object value2 = firstValue(target2);
		if( value1  == null){
			return negate(value2); // value1 is null
		}else if( value2 == null ){
			return value1; // value2 is null
		}
		if (isNumber(value1) && isNumber(value2)) {
			int r = commonRank(value1, value2);
			switch (r) {
				case NUMBER_INT:
					{
						return new Integer(toInt(value1)-toInt(value2));
					}
				case NUMBER_LONG:
					{
						return new Long(toLong(value1)-toLong(value2));
					}
				case NUMBER_DOUBLE:
					{
						return new Double(toDouble(value1) - toDouble(value2));
					}
				case NUMBER_BIG:
					{
						return toBigDecimal(value1).subtract(toBigDecimal(value2));
					}
			}
		}
		throw new RuntimeException(new StringBuffer(typeName(value1)).append("与").append(typeName(value2)).append("不能相减").toString());
	}

	/**
	 * Any null operand yields null, unlike add and subtract. Int products wrap: 65536 * 65536
	 * gives 0 at rank 1.
	 */
	public static Object multiply(Object target1, Object target2){
		Object value1 = firstValue(target1);
		Object value2 = firstValue(target2);
		if( value1 == null || value2 == null ){
			return null;
		}
		if( isNumber(value1) && isNumber(value2)){
			int r = commonRank(value1, value2);
			switch (r) {
				case NUMBER_INT:
					{
						return new Integer(toInt(value1)*toInt(value2));
					}
				case NUMBER_LONG:
					{
						return new Long(toLong(value1)*toLong(value2));
					}
				case NUMBER_DOUBLE:
					{
						return new Double(toDouble(value1) * toDouble(value2));
					}
				case NUMBER_BIG:
					{
						return toBigDecimal(value1).multiply(toBigDecimal(value2));
					}
			}
		}
		throw new RuntimeException(new StringBuffer(typeName(value1)).append("与").append(typeName(value2)).append("不能相乘").toString());
	}
	
	/**
	 * A zero divisor of any numeric type returns INFINITY before the rank is checked, so 5 / 0, -5
	 * / 0 and 0 / 0 all give positive infinity. Ranks 1 to 3 divide as doubles, so 7 / 2 gives
	 * Double 3.5. Rank 4 keeps 20 decimal places with half-up rounding. An ArithmeticException is
	 * rethrown as a RuntimeException carrying only its message.
	 */
	public static Object divide(Object target1, Object target2){
		Object value1 = firstValue(target1);
		Object value2 = firstValue(target2);
		if( value1 == null || value2 == null )
			return null;
		if( isNumber(value1) && isNumber(value2)){
			if (((Number)value2).doubleValue() == 0) {
				return INFINITY;
			}
			int r =  commonRank(value1, value2);
			try { 
				switch (r) {
				case ValueOps.NUMBER_INT:
				case ValueOps.NUMBER_LONG:
				case ValueOps.NUMBER_DOUBLE:
					{
						return new Double(toDouble(value1) / toDouble(value2));
					}
				case ValueOps.NUMBER_BIG:
					{
						return toBigDecimal(value1).divide(toBigDecimal(value2), DIVIDE_SCALE, ROUNDING_MODE);
					}
				}
			}catch(ArithmeticException ex){ throw new RuntimeException(ex.getMessage()); }
		}
		throw new RuntimeException(new StringBuffer(typeName(value1)).append("与").append(typeName(value2)).append("不能相除").toString());
	}
	
	/**
	 * Negates within the operand's own rank. Int and long overflow, so Integer.MIN_VALUE stays
	 * Integer.MIN_VALUE.
	 */
	public static Object negate(Object target1){
		Object value1 = firstValue(target1);
		if( value1 == null ){
			return null;
		}
		if( isNumber(value1) ){
			int r = numericRank(value1);
			switch (r) {
				case ValueOps.NUMBER_INT:
					{
						return new Integer(-toInt(value1));
					}
				case ValueOps.NUMBER_LONG:
					{
						return new Long(-toLong(value1));
					}
				case ValueOps.NUMBER_DOUBLE:
					{
						return new Double(-toDouble(value1));
					}
				case ValueOps.NUMBER_BIG:
					{
						return toBigDecimal(value1).negate();
					}
			}
		}
		throw new RuntimeException(typeName(value1)+"不能求负");
	}
	
	/**
	 * Int and long use Java's %, which takes the sign of the dividend: -7 % 3 gives -1. A zero int
	 * or long divisor throws ArithmeticException, while divide returns infinity. Rank 4 operands
	 * are computed as doubles, so BigDecimal inputs come back as Double.
	 */
	public static Object remainder(Object target1, Object target2){
		Object value1 = firstValue(target1);
		Object value2 = firstValue(target2);
		if( value1 == null || value2 == null )
			return null;
		if( isNumber(value1) && isNumber(value2)){
			int r =  commonRank(value1, value2);
			switch (r) {
			case ValueOps.NUMBER_INT:
				{
					return new Integer(toInt(value1) % toInt(value2));
				}
			case ValueOps.NUMBER_LONG:
				{
					return new Long(toLong(value1) % toLong(value2));
				}
			case ValueOps.NUMBER_DOUBLE:
			case ValueOps.NUMBER_BIG:
				{
					return new Double(toDouble(value1) % toDouble(value2));
				}
			}
		}
		throw new RuntimeException(new StringBuffer(typeName(value1)).append("与").append(typeName(value2)).append("不能求余").toString());
	}
	
	/**
	 * Math.abs of Integer.MIN_VALUE or Long.MIN_VALUE stays negative through overflow.
	 */
	public static Object absoluteValue(Object target1){
		Object value1 = firstValue(target1);
		if( value1 == null ){
			return null;
		}
		if( isNumber(value1) ){
			int r = numericRank(value1);
			switch (r) {
				case ValueOps.NUMBER_INT:
					{
						return new Integer(Math.abs(toInt(value1)));
					}
				case ValueOps.NUMBER_LONG:
					{
						return new Long(Math.abs(toLong(value1)));
					}
				case ValueOps.NUMBER_DOUBLE:
					{
						return new Double(Math.abs(toDouble(value1)));
					}
				case ValueOps.NUMBER_BIG:
					{
						return toBigDecimal(value1).abs();
					}
			}
		}
		throw new RuntimeException(typeName(value1)+"不能求绝对值");
	}

    public static Object parseDate(String val) {
        // Tries y-M-d H:m:s, then H:m:s, then y-M-d, and returns the first Date parsed, so a time
        // of day is not dropped by the date form. If none parses, the input string itself is
        // returned.
        Object result = null;
		try{
			// DateFormat.parse reads from the start of the string and ignores trailing characters.
			// The formats are lenient by default, so out-of-range fields roll over instead of
			// failing.
			result = getDateFormat("y-M-d H:m:s").parse(val);
		}catch(ParseException ex){
			try{
			result = getDateFormat("H:m:s").parse(val);
			}catch(ParseException ex1){
				try{
				result = getDateFormat("y-M-d").parse(val);
				}catch(ParseException ex2){
					// The caller receives either a Date or this unchanged String, so the result
					// type has to be checked.
					result = val;
				}
			}
		}
        return result;
    }
}
