/*
 * The constructor configures log4j: root gets the configured level and appenders using a pattern
 * with thread and caller location. The sys and sql loggers get their own appenders with a short
 * pattern, and their additivity is turned off. getLog wraps loggers in Log4jLog and gives the
 * default log MeldevexLog as its caller boundary.
 */
package meldevex.core.log;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Log4jLogFactory.
 */
public class Log4jLogFactory implements ILogFactory {

    Log4jLogFactory(LogConfig config) {
        Level l = Log4jLog.toLog4jLevel(config.getLevel());
        String file = config.getFile();
        Boolean console = config.getConsole();
        if (console == null)
            console = true;

        // %-d{...} is the timestamp, %p the level, %t the thread and %C.%M() the caller's class
        // and method; printer leaves out thread and location.
        String normalPattern = "%-d{yyyy-MM-dd HH:mm:ss}%n[%p]-[Thread: %t]-[%C.%M()]: %m%n%n";
        String printer = "%-d{yyyy-MM-dd HH:mm:ss}%n[%p]: %m%n%n";

        Logger root = Logger.getRootLogger();
        root.setLevel(l);
        configureAppender(root, normalPattern, console, file);

        Logger sysLogger = Logger.getLogger(MeldevexLog.sysLogName);
        // With additivity off, sys and sql messages are not also written through root's appenders
        // in the longer format.
        sysLogger.setAdditivity(false);
        sysLogger.setLevel(l);
        // Any appenders these loggers already have are cleared before new ones are added.
        sysLogger.removeAllAppenders();
        configureAppender(sysLogger, printer, console, file);

        Logger sqlLogger = Logger.getLogger(MeldevexLog.sqlLogName);
        sqlLogger.setAdditivity(false);
        sqlLogger.setLevel(l);
        sqlLogger.removeAllAppenders();
        configureAppender(sqlLogger, printer, console, file);
    }

    private void configureAppender(Logger root, String pattern, boolean console, String file) {
        PatternLayout layout = new PatternLayout(pattern);
        // Unless console is false, a console appender goes on the logger; a file appender is
        // attempted either way.
        if (console)
            root.addAppender(new ConsoleAppender(layout));
        try {
            // Opening the file in append mode can throw; when it does, the logger keeps only the
            // console appender.
            root.addAppender(new FileAppender(layout, file, true));
        } catch (Exception ex) {
        }
    }

    public Log getLog(Class<?> clazz) {
        return new Log4jLog(clazz);
    }

    public Log getLog(String name) {
        if (MeldevexLog.defaultLogName.equals(name)) {
            Log4jLog log = new Log4jLog("");
            // The caller class is set to MeldevexLog so %C.%M() shows the code that called
            // MeldevexLog.debug and the other static methods.
            log.setCallerFqcn(MeldevexLog.class.getName());
            return log;
        }

        Log4jLog log = new Log4jLog(name);
        // Raising the sql logger to INFO here overrides the configured level the constructor gave
        // it.
        if (MeldevexLog.sqlLogName.equals(name)) {
            log.setLevel(MeldevexLog.LEVEL_INFO);
        }
        return log;
    }

    public void setLevel(String level) {
        // Only root changes; the sys and sql loggers keep the levels set on them directly.
        Logger.getRootLogger().setLevel(Log4jLog.toLog4jLevel(level));
    }

}
