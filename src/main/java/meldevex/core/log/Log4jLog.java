/*
 * Adapts Log to log4j 1.x with a one-to-one level mapping that includes fatal to FATAL. Every
 * level method goes through log, which returns early while temporarily off. Otherwise it calls
 * Logger.log with callerFqcn, so log4j can find the calling class and method for location
 * patterns.
 */
package meldevex.core.log;

import meldevex.common.StrKit;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Log4jLog.
 */
public class Log4jLog extends Log {

    /**
     * Log4j reports as caller (%C, %M) the frame just past the last frame of this class. The
     * default log replaces it with MeldevexLog so its static wrapper is skipped too.
     */
    private String callerFqcn = Log4jLog.class.getName();
    private Logger logger;

    Log4jLog(Class<?> clazz) {
        logger = Logger.getLogger(clazz);
    }

    Log4jLog(String name) {
        logger = Logger.getLogger(name);
    }

    void setCallerFqcn(String callerFqcn) {
        this.callerFqcn = callerFqcn;
    }

    public void debug(String message) {
        log(Level.DEBUG, message, null);
    }

    public void debug(String message, Throwable t) {
        log(Level.DEBUG, message, t);
    }

    public void info(String message) {
        log(Level.INFO, message, null);
    }

    public void info(String message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public void warn(String message) {
        log(Level.WARN, message, null);
    }

    public void warn(String message, Throwable t) {
        log(Level.WARN, message, t);
    }

    public void error(String message) {
        log(Level.ERROR, message, null);
    }

    public void error(String message, Throwable t) {
        log(Level.ERROR, message, t);
    }

    public void fatal(String message) {
        log(Level.FATAL, message, null);
    }

    public void fatal(String message, Throwable t) {
        log(Level.FATAL, message, t);
    }

    private void log(Level level, String message, Throwable t) {
        if (isTempOff()) {
            return;
        }

        // This overload takes the caller boundary class explicitly; a null Throwable logs the
        // message without a stack trace.
        logger.log(callerFqcn, level, message, t);
    }

    public void setLevel(String level) {
        logger.setLevel(toLog4jLevel(level));
    }

    /**
     * The notBlank check keeps null out of the string switch.
     */
    static Level toLog4jLevel(String level) {
        // "off, debug, info, warn, error, fatal"
        if (StrKit.notBlank(level)) {
            switch (level) {
                case MeldevexLog.LEVEL_DEBUG:
                    return Level.DEBUG;
                case MeldevexLog.LEVEL_INFO:
                    return Level.INFO;
                case MeldevexLog.LEVEL_WARN:
                    return Level.WARN;
                case MeldevexLog.LEVEL_ERROR:
                    return Level.ERROR;
                case MeldevexLog.LEVEL_FATAL:
                    return Level.FATAL;
                case MeldevexLog.LEVEL_OFF:
                    return Level.OFF;
            }
        }

        // A blank or unknown name falls back to WARN, matching JdkLog and LogConfig's default.
        return Level.WARN;
    }

}
