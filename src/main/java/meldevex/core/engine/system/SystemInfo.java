package meldevex.core.engine.system;

import java.net.InetAddress;

/**
 * Part of the licence check, which refuses here: this product holds no licence. SystemInfo gives
 * this system's own values, which the licensed values of AppConfig must equal; AppConfig has none,
 * so ParameterComponent.setValue stores no value and Grid hands its filler no cells.
 */
public class SystemInfo {

    /**
     * Looked up once: a SystemInfo is made for every parameter component.
     */
    private static final String HOST_NAME = hostName();

    /**
     * 本机标识: 主机名
     */
    public Object getMarker() {
        return HOST_NAME;
    }

    /**
     * 本机代码: 操作系统、架构与主机名
     */
    public String getCode() {
        return System.getProperty("os.name") + "/" + System.getProperty("os.arch") + "/" + HOST_NAME;
    }

    private static String hostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "localhost";
        }
    }
}
