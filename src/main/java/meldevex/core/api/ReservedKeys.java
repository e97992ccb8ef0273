/*
 * Holds the key names the runtime keeps for itself, with RESERVED_KEYS collecting them for
 * membership checks.
 */
package meldevex.core.api;

import java.util.Arrays;
import java.util.List;

/**
 * 内部保留的key名称
 */
public class ReservedKeys {

    public final static String KEY_THIS = "this";
    public final static String KEY_FOR_RTN = "$for_rtn";
    public final static String KEY_FOR_ITEM = "$for_item";
    public final static String KEY_FOR_INDEX = "$for_index";
    public final static String KEY_HTTP_RTN = "$httpRtn";
    public final static String KEY_DISABLED = "$disabled";
    public final static String GENERATED_KEY = "generatedKey";
    public final static String KEY_PAGE_NUM = "$pageNum";
    public final static String KEY_PAGE_SIZE = "$pageSize";
    public final static String KEY_PAGE_COUNT = "$pageCount";
    public final static String KEY_TOTAL_COUNT = "$totalCount";

    /**
     * Arrays.asList gives a fixed-size list, so add and remove throw. GENERATED_KEY is left out,
     * and the literal "target", the key ApiDoc's example JSON uses, is included.
     */
    public static List<String> RESERVED_KEYS = Arrays.asList(KEY_THIS, KEY_FOR_RTN,
            KEY_FOR_ITEM, KEY_FOR_INDEX, KEY_HTTP_RTN, KEY_DISABLED, KEY_PAGE_NUM, KEY_PAGE_SIZE,
            KEY_PAGE_COUNT, KEY_TOTAL_COUNT, "target");

}
