package meldevex.platform.config;

/**
 * Part of the licence check, which refuses here: this product holds no licence, so the licensed
 * marker is empty and equals no SystemInfo marker. ParameterComponent.setValue therefore stores no
 * value.
 */
public class AppConfig {

    /**
     * 许可的系统标识; 没有许可时为空串
     */
    public static Object getMarker() {
        return "";
    }
}
