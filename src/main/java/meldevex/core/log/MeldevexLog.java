/*
 * Static front for logging. init chooses log4j when its Logger class can be loaded and
 * java.util.logging otherwise, then creates three shared logs: default, sys and sql. The static
 * level methods forward to the default log. init must run first, because the factory and all three
 * logs stay null until it does.
 */
package meldevex.core.log;

/**
 * MeldevexLog.
 */
public class MeldevexLog {

    public static final String LEVEL_DEBUG = "debug";
    public static final String LEVEL_INFO = "info";
    public static final String LEVEL_WARN = "warn";
    public static final String LEVEL_ERROR = "error";
    public static final String LEVEL_FATAL = "fatal";
    public static final String LEVEL_OFF = "off";

    /**
     * The factories recognise these three names and configure the matching logs specially.
     */
    static final String defaultLogName = "meldevex_default_log";
    static final String sysLogName = "meldevex_sys_log";
    static final String sqlLogName = "meldevex_sql_log";

    static String charset = "UTF-8";

    private static ILogFactory factory;
    private static Log defaultLog;
    private static Log sysLog;
    private static Log sqlLog;

    /**
     * 初始化日志对象
     */
    public static void init() {
        init(new LogConfig());
    }


    /**
     * 初始化日志对象
     *
     * @param logConfig 日志配置
     */
    public static void init(LogConfig logConfig) {
        // Only the first init takes effect; later calls, even with a different config, change
        // nothing.
        if (factory == null) {
            if (logConfig == null)
                logConfig = new LogConfig();

            try {
                // If log4j is missing, or building its factory throws an Exception, the JDK
                // factory is used instead.
                Class.forName("org.apache.log4j.Logger");
                factory = new Log4jLogFactory(logConfig);
            } catch (Exception ex) {
                factory = new JdkLogFactory(logConfig);
            }

            // The factory must exist before these three logs can be created from it.
            defaultLog = factory.getLog(defaultLogName);
            sysLog = factory.getLog(sysLogName);
            sqlLog = factory.getLog(sqlLogName);
        }
    }

    /**
     * 获取日志对象
     *
     * @param clazz 类名
     * @return 日志对象
     */
    public static Log getLog(Class<?> clazz) {
        // Before init the factory is null, so this throws NullPointerException.
        return factory.getLog(clazz);
    }

    /**
     * 获取日志对象
     *
     * @param name 日志名
     * @return 日志对象
     */
    public static Log getLog(String name) {
        return factory.getLog(name);
    }

    /**
     * 获取系统日志
     */
    public static Log sys() {
        return sysLog;
    }

    /**
     * 获取SQL日志
     */
    public static Log sql() {
        return sqlLog;
    }

    /**
     * 调试
     */
    public static void debug(String message) {
        defaultLog.debug(message);
    }
    public static void debug(String message, Throwable t) {
        defaultLog.debug(message, t);
    }

    /**
     * 提示
     */
    public static void info(String message) {
        defaultLog.info(message);
    }
    public static void info(String message, Throwable t) {
        defaultLog.info(message, t);
    }

    /**
     * 警告
     */
    public static void warn(String message) {
        defaultLog.warn(message);
    }
    public static void warn(String message, Throwable t) {
        defaultLog.warn(message, t);
    }

    /**
     * 错误
     */
    public static void error(String message) {
        defaultLog.error(message);
    }
    public static void error(String message, Throwable t) {
        defaultLog.error(message, t);
    }

    /**
     * 致命错误
     */
    public static void fatal(String message) {
        defaultLog.fatal(message);
    }
    public static void fatal(String message, Throwable t) {
        defaultLog.fatal(message, t);
    }

    public static void setLevel(String level) {
        // The sys and default Log objects are set directly and the root logger through the
        // factory; the sql log keeps its own level.
        sysLog.setLevel(level);
        defaultLog.setLevel(level);
        factory.setLevel(level);
    }

}
