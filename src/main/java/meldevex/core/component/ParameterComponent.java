/*
 * Defines a typed input parameter for a calculation: a raw value, usually text, is converted to
 * the declared type code when assigned, and execute publishes it in the script context. Conversion
 * lives in convert and its parse helpers, each of which reports a bad value as a RuntimeException
 * naming the parameter. During execute an unset value is first filled from defaultVal, then
 * published by name, and then checked by the optional ValidateGroup, whose failure stops the
 * calculation.
 */
package meldevex.core.component;

import meldevex.platform.config.AppConfig;
import meldevex.common.StrKit;
import meldevex.common.date.DateKit;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.common.JsonAdapter;
import meldevex.common.JsonKit;
import meldevex.core.engine.system.SystemInfo;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.rule.ValidateGroup;

import java.lang.reflect.Array;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 表达式参数
 *
 */
@Model(type = "parameter", ns = "clmt")
public class ParameterComponent extends BaseComponent {

    private static final long serialVersionUID = 8324815619055491111L;

    /**
     * Type codes stored in the type property; convert, parseDate and getTypedValue switch on them,
     * and typeNames gives each a display name. A type outside this set leaves values unconverted.
     */
    public static final int TYPE_STRING = 1;
    public static final int TYPE_NUMBER = 5;
    public static final int TYPE_BOOLEAN = 9;
    public static final int TYPE_DATE = 13;
    public static final int TYPE_DATETIME = 17;
    public static final int TYPE_TIME = 21;
    public static final int TYPE_STRING_LIST = 25;
    public static final int TYPE_NUMBER_LIST = 28;
    public static final int TYPE_JSON_OBJECT = 31;
    public static final int TYPE_JSON_ARRAY = 32;

    @Prop(name = "type", defaultValue = "" + TYPE_STRING)
    private int type = TYPE_STRING;

    @Prop(name = "format")
    private String format;// 格式化信息

    @Prop(name = "defaultVal")
    private String defaultVal;//默认值

    @Prop(name = "validate")
    private ValidateGroup validator;

    /**
     * Holds the converted value; it is not a model property and setValue writes it only through
     * convert.
     */
    private Object value;// 参数值

    /**
     * Compared with AppConfig.getMarker() on every setValue call.
     */
    private Object unsetMarker = new SystemInfo().getMarker();


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public ValidateGroup getValidator() {
        return validator;
    }

    public void setValidator(ValidateGroup validator) {
        this.validator = validator;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Date types come back as the matching java.sql class built from the stored millisecond time,
     * so DATE gives java.sql.Date and DATETIME a Timestamp; other types and null are returned
     * unchanged. The cast relies on convert having stored a java.util.Date for these types.
     */
    public Object getTypedValue() {
        if (value != null) {
            switch (type) {
                case TYPE_DATE:
                    return new java.sql.Date(((java.util.Date) value).getTime());
                case TYPE_DATETIME:
                    return new Timestamp(((java.util.Date) value).getTime());
                case TYPE_TIME:
                    return new java.sql.Time(((java.util.Date) value).getTime());
            }
        }
        return value;
    }

    public void setValue(Object value) {

        // When the markers differ the call does nothing and the old value stays.
        if (AppConfig.getMarker().equals(unsetMarker)) {
            this.value = convert(value);
        }
    }

    private Object convert(Object value) {

        // Text input is parsed into the declared type; other non-null input is checked and at most
        // reshaped; null passes straight through, so a parameter can be cleared.
        if (value instanceof String) {//参数值为字符串
            switch (type) {
                case TYPE_STRING:
                    return value;
                case TYPE_NUMBER:
                    return parseNumber((String) value);
                case TYPE_BOOLEAN:
                    // Never fails: only "true" in any case or "1" give true, and any other text
                    // such as "yes" or "" gives false.
                    return "true".equalsIgnoreCase((String) value) || "1".equals(value);
                case TYPE_DATE:
                case TYPE_DATETIME:
                case TYPE_TIME:
                    return parseDate((String) value);
                case TYPE_STRING_LIST: {
                    // Example: "a, b ,c" becomes [a, b, c]; an empty string gives a one-item list
                    // holding an empty string.
                    String[] a = ((String) value).split(",");
                    List<Object> l = new ArrayList<>(a.length);
                    for (String sItem : a) {
                        l.add(sItem.trim());
                    }
                    return l;
                }
                case TYPE_NUMBER_LIST: {
                    // Each comma-separated item is trimmed and parsed, so "1, 2.5" becomes an
                    // Integer 1 and a Double 2.5; an empty item, as in "1,,2", throws.
                    String[] a = ((String) value).split(",");
                    List<Object> l = new ArrayList<>(a.length);
                    for (String sItem : a) {
                        l.add(parseNumber(sItem.trim()));
                    }
                    return l;
                }
                case TYPE_JSON_OBJECT:
                case TYPE_JSON_ARRAY:
                    return parseJson((String) value, type);
            }
        } else if (value != null) {//其他类型，尝试进行类型转换
            switch (type) {
                case TYPE_STRING:
                    // Maps and lists become JSON text, anything else its toString.
                    if ((value instanceof Map) || (value instanceof List))
                        return JsonKit.valToJson(value);
                    else return value.toString();
                case TYPE_NUMBER:
                    // Numbers are kept in whatever Number class they arrive in; only text is
                    // narrowed by parseNumber.
                    if (!(value instanceof Number))
                        throw new RuntimeException("参数" + this.name + "赋值错误, 无法将" + value + "转换为数值");
                    break;

                case TYPE_BOOLEAN:
                    if (value instanceof Number) {
                        // A number counts as true only when its int part is 1, so 1.7 gives true
                        // and 2 gives false.
                        value = ((Number) value).intValue() == 1;
                    }
                    if (!(value instanceof Boolean))
                        throw new RuntimeException("参数" + this.name + "赋值错误, 无法将" + value + "转换为布尔值");
                    break;
                case TYPE_DATE:
                case TYPE_DATETIME:
                case TYPE_TIME:
                    if (!(value instanceof java.util.Date))
                        throw new RuntimeException("参数" + this.name + "赋值错误, " + value + "应为日期类型数据");
                    break;
                case TYPE_STRING_LIST: {
                    // toList builds a fresh list, so replacing items leaves the caller's
                    // collection alone; items become strings and nulls are kept.
                    List<Object> l = toList(value);
                    for (int i = 0; i < l.size(); i++) {
                        Object item = l.get(i);
                        if (item != null && !(item instanceof String)) {
                            l.set(i, item.toString());
                        }
                    }
                    return l;
                }
                case TYPE_NUMBER_LIST: {
                    List<Object> l = toList(value);
                    for (int i = 0; i < l.size(); i++) {
                        Object item = l.get(i);
                        // Text items are parsed, numbers and nulls kept, and any other item
                        // throws.
                        if (item instanceof String) {
                            l.set(i, parseNumber((String) item));
                        } else if (item != null && !(item instanceof Number)) {
                            throw new RuntimeException("参数" + this.name + "赋值错误, 无法将" + item + "转换为数值");
                        }
                    }
                    return l;
                }
                case TYPE_JSON_OBJECT:
                    if (!(value instanceof Map))
                        throw new RuntimeException("参数" + this.name + "赋值错误, " + value + "应为JSON对象");
                    break;
                case TYPE_JSON_ARRAY:
                    if (!(value instanceof List))
                        throw new RuntimeException("参数" + this.name + "赋值错误, " + value + "应为JSON数组");
                    break;
            }
        }
        // Reached by checked values that needed no reshaping, which are returned as given.
        return value;
    }

    private Object parseNumber(String value) {
        try {
            // Whole values come back as Integer and others as Double: "3.0" gives 3, "2.5" gives
            // 2.5, and "1e10" stays a Double because the int cast clamps to Integer.MAX_VALUE and
            // no longer matches.
            double f = Double.parseDouble(value);
            int i = (int) f;
            return f == i ? (Object) i : f;
        } catch (Exception e) {
            throw new RuntimeException("参数" + this.name + "赋值错误, 无法将" + value + "转换为数值");
        }
    }

    /**
     * Returns a new mutable list. Primitive arrays are read through reflection, which boxes each
     * element. Any other value is an assignment error.
     */
    private List<Object> toList(Object value) {
        List<Object> l = null;
        if (value instanceof Collection) {
            l = new ArrayList<>((Collection<Object>) value);
        } else if (value instanceof Object[]) {
            l = new ArrayList<>(Arrays.asList((Object[]) value));
        } else if (value.getClass().isArray()) {
            int len = Array.getLength(value);
            l = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                l.add(Array.get(value, i));
            }
        } else {
            throw new RuntimeException("参数" + this.name + "赋值错误, " + value + "应为数组");
        }
        return l;
    }

    private java.util.Date parseDate(String value) {
        java.util.Date d;
        // An explicit format is tried first and any parse failure is swallowed, so the type's own
        // parser below still gets a chance.
        if (StrKit.notBlank(this.format)) {
            try {
                d = DateKit.parse(value, format);
                return d;
            } catch (Exception e) {
                //ignore
            }
        }
        d = null;
        switch (type) {
            case TYPE_DATE:
                d = DateKit.tryParseDate(value);
                break;
            case TYPE_DATETIME:
                d = DateKit.tryParseDatetime(value);
                break;
            case TYPE_TIME:
                d = DateKit.tryParseTime(value);
                break;
        }
        // A null here, after an absent or failed format, raises the error naming both the value
        // and the format.
        if (d != null) return d;
        throw new RuntimeException("参数" + this.name + "赋值错误, 无效的日期格式: " + value + " " + this.format);
    }

    private Object parseJson(String value, int type) {
        try {
            // Object text must parse to a Map and array text to a List; any Throwable is reported
            // as a format error using the name from typeNames.
            return JsonAdapter.fromJson(value, (Class<?>) (type == TYPE_JSON_OBJECT ? Map.class : List.class));
        } catch (Throwable e) {
            throw new RuntimeException("参数" + this.name + "赋值错误, 解析 " + value + " 出错, 应为"
                    + typeNames.get(type) + "格式");
        }
    }

    /**
     * Insertion follows the order of the type codes, so iteration lists the types in that order.
     */
    public static LinkedHashMap<Integer, String> typeNames = new LinkedHashMap<>();

    static {
        typeNames.put(TYPE_STRING, "字符串");
        typeNames.put(TYPE_NUMBER, "数值");
        typeNames.put(TYPE_BOOLEAN, "布尔值");
        typeNames.put(TYPE_DATE, "日期");
        typeNames.put(TYPE_DATETIME, "日期时间");
        typeNames.put(TYPE_TIME, "时间");
        typeNames.put(TYPE_STRING_LIST, "字符串列表");
        typeNames.put(TYPE_NUMBER_LIST, "数值列表");
        typeNames.put(TYPE_JSON_OBJECT, "JSON对象");
        typeNames.put(TYPE_JSON_ARRAY, "JSON数组");
    }

    @Override
    public boolean execute(ScriptContext context) {

        // The default applies only when no value is set and defaultVal is not blank; its evaluated
        // result passes through setValue and so is converted like any other input.
        if (this.value == null && StrKit.notBlank(defaultVal)) {
            setValue(ExprKit.evaluateOrLiteral(this.defaultVal, context));
        }

        // The value is published under the name and the component itself is registered as a named
        // object, both before validation, so both stay in the context even when validation fails.
        context.putNamedObject(this.name, value);
        context.addNamedObject(this);

        if (this.validator != null) {
            // The validator is handed the current value before it runs.
            this.validator.setFailedValue(value);
            if (!this.validator.execute(context)) {
                // Prefixes the validator's label with the parameter name; returning false stops
                // the following calculation.
                context.setLabel("参数" + this.name + context.getLabel());
                return false;
            }
        }
        return true;
    }

    @Override
    public void accept(TemplateResolver resolver) {
        // A null from the resolver keeps the old default; the validator then receives the same
        // resolver.
        if (defaultVal != null) {
            String r = resolver.resolve(defaultVal, this);
            if (r != null) this.defaultVal = r;
        }
        if (this.validator != null) this.validator.accept(resolver);
    }

}
