package meldevex.core.log;

/**
 * ILogFactory.
 */
public interface ILogFactory {

    /**
     * Both factories shown create a new Log on every call.
     */
    public Log getLog(Class<?> clazz);

    public Log getLog(String name);

    /**
     * 设置日志级别
     *
     * @param level 日志级别
     */
    public void setLevel(String level);

}
