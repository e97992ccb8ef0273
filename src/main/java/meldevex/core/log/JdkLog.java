/*
 * Adapts the Log API to java.util.logging, mapping debug to FINE, warn to WARNING and both error
 * and fatal to SEVERE. Every level method goes through log, which returns early while temporarily
 * off. Otherwise log looks up a stack frame to report as the source class and method, then calls
 * Logger.logp. callerDepth, set by JdkLogFactory, decides whether that lookup happens and which
 * frame it picks.
 */
package meldevex.core.log;

import meldevex.common.StrKit;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JdkLog.
 */
public class JdkLog extends Log {

    private Logger logger;
    /**
     * Set only by the Class constructor; when present, the caller frame is found by matching this
     * class name instead of by depth.
     */
    private String loggerName;
    /**
     * A negative value turns off the source lookup; 0 or more is the number of extra wrapper
     * frames to skip.
     */
    private int callerDepth = 0;

    JdkLog(Class<?> clazz) {
        logger = Logger.getLogger(clazz.getName());
        loggerName = clazz.getName();
    }

    JdkLog(String name) {
        // loggerName stays null here, so findCallerElement chooses the frame by callerDepth.
        logger = Logger.getLogger(name);
    }

    void setCallerDepth(int callerDepth) {
        this.callerDepth = callerDepth;
    }

    public void setLevel(String level) {
        logger.setLevel(toJdkLevel(level));
    }

    public void debug(String message) {
        log(Level.FINE, message, null);
    }

    public void debug(String message, Throwable t) {
        log(Level.FINE, message, t);
    }

    public void info(String message) {
        log(Level.INFO, message, null);
    }

    public void info(String message, Throwable t) {
        log(Level.INFO, message, t);
    }

    public void warn(String message) {
        log(Level.WARNING, message, null);
    }

    public void warn(String message, Throwable t) {
        log(Level.WARNING, message, t);
    }

    public void error(String message) {
        log(Level.SEVERE, message, null);
    }

    public void error(String message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    public void fatal(String message) {
        log(Level.SEVERE, message, null);
    }

    public void fatal(String message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    private void log(Level level, String message, Throwable t) {
        if (isTempOff()) {
            return;
        }

        String cName = null;
        String mName = null;
        // With callerDepth -1, as for the sys and sql logs, both names stay null and LogFormatter
        // uses its pattern without a source.
        if (callerDepth >= 0) {
            StackTraceElement element = findCallerElement();
            if (element != null) {
                cName = element.getClassName();
                mName = element.getMethodName();
            }
        }

        if (t == null) {
            logger.logp(level, cName, mName, message);
        } else {
            logger.logp(level, cName, mName, message, t);
        }
    }

    private StackTraceElement findCallerElement() {
        // The fresh Throwable's trace begins at findCallerElement itself.
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        if (loggerName != null) {
            // Returns the first frame belonging to the class the log was created for, which is its
            // call site; null if that class is not on the stack.
            for (StackTraceElement element : elements) {
                if (loggerName.equals(element.getClassName()))
                    return element;
            }
            return null;
        }

        // Frames 0 to 2 are findCallerElement, log and the public level method, so depth 0 lands
        // on the code that called this Log. Depth 1 lands on the caller of one more wrapper, such
        // as the code calling MeldevexLog.debug.
        int i = callerDepth + 3;
        if (elements.length > i) {
            return elements[i];
        } else {
            return null;
        }
    }

    static Level toJdkLevel(String level) {
        // "off, debug, info, warn, error, fatal"
        if (StrKit.notBlank(level)) {
            // The notBlank guard matters because a string switch on null throws
            // NullPointerException.
            switch (level) {
                case MeldevexLog.LEVEL_WARN:
                    return Level.WARNING;
                case MeldevexLog.LEVEL_ERROR:
                case MeldevexLog.LEVEL_FATAL:
                    return Level.SEVERE;
                case MeldevexLog.LEVEL_DEBUG:
                    return Level.FINE;
                case MeldevexLog.LEVEL_INFO:
                    return Level.INFO;
                case MeldevexLog.LEVEL_OFF:
                    return Level.OFF;
            }
        }

        // A blank or unrecognised name falls back to WARNING, the same as LogConfig's default
        // level.
        return Level.WARNING;
    }

}
