/*
 * Base type for the logging adapters: the five level methods with and without a Throwable,
 * setLevel, and a tempOff switch; JdkLog and Log4jLog both check it first and discard the message
 * while it is true.
 */
package meldevex.core.log;

/**
 * Log.
 */
public abstract class Log {

    /**
     * Per instance: setTempOff(true) mutes only this Log object, not other Log objects over the
     * same underlying logger.
     */
    private boolean tempOff = false;

    public abstract void debug(String message);

    public abstract void debug(String message, Throwable t);

    public abstract void info(String message);

    public abstract void info(String message, Throwable t);

    public abstract void warn(String message);

    public abstract void warn(String message, Throwable t);

    public abstract void error(String message);

    public abstract void error(String message, Throwable t);

    public abstract void fatal(String message);

    public abstract void fatal(String message, Throwable t);

    public abstract void setLevel(String level);

    public void setTempOff(boolean tempOff) {
        this.tempOff = tempOff;
    }

    public boolean isTempOff() {
        return tempOff;
    }

}
