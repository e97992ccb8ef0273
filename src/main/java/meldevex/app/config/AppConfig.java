package meldevex.app.config;

/**
 * Part of the licence check, which refuses here: this product holds no licence, so the licensed
 * code is empty and equals no SystemInfo code. Grid therefore hands its filler no cells.
 */
public class AppConfig {

    /**
     * 许可的系统代码; 没有许可时为空串
     */
    public static String getCode() {
        return "";
    }
}
