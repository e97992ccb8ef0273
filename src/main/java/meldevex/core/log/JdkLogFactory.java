/*
 * The constructor configures java.util.logging once: it sets the root logger's level, removes
 * every handler already on root, then adds a console handler and an appending file handler, both
 * using LogFormatter. Both handlers accept Level.ALL, so filtering depends only on logger levels.
 * getLog then creates JdkLog objects, with callerDepth and level set specially for the three
 * built-in log names.
 */
package meldevex.core.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * JdkLogFactory.
 */
public class JdkLogFactory implements ILogFactory {

    public JdkLogFactory(LogConfig config) {
        Level l = JdkLog.toJdkLevel(config.getLevel());
        String file = config.getFile();
        Boolean console = config.getConsole();
        // A console setting left unset counts as on.
        if (console == null)
            console = true;

        // clean
        Logger rootLogger = Logger.getLogger("");
        rootLogger.setLevel(l);
        rootLogger.setUseParentHandlers(false);
        // Clearing root's existing handlers, the JDK's default console handler among them, keeps a
        // message from being printed twice.
        Handler[] handlers = rootLogger.getHandlers();
        for (Handler handler : handlers) {
            rootLogger.removeHandler(handler);
        }

        if (console) {
            ConsoleHandler consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.ALL);
            consoleHandler.setFormatter(new LogFormatter());
            rootLogger.addHandler(consoleHandler);
        }

        try {
            // The second argument appends to an existing file; if the handler cannot be created,
            // logging goes on with only the handlers already attached.
            FileHandler fileHandler = new FileHandler(file, true);
            fileHandler.setLevel(Level.ALL);
            fileHandler.setFormatter(new LogFormatter());
            rootLogger.addHandler(fileHandler);
        } catch (Exception ex) {
        }

    }

    public Log getLog(Class<?> clazz) {
        return new JdkLog(clazz);
    }

    public Log getLog(String name) {
        if (MeldevexLog.defaultLogName.equals(name)) {
            // The default log is the root logger. Depth 1 skips the MeldevexLog static wrapper so the
            // real caller is recorded.
            JdkLog log = new JdkLog("");
            log.setCallerDepth(1);
            return log;
        } else if (MeldevexLog.sysLogName.equals(name)) {
            JdkLog log = new JdkLog(name);
            // The sys log records no source class or method.
            log.setCallerDepth(-1);
            return log;
        } else if (MeldevexLog.sqlLogName.equals(name)) {
            JdkLog log = new JdkLog(name);
            log.setCallerDepth(-1);
            // The sql logger gets its own INFO level, which overrides root's level, so SQL info
            // messages pass even while root is at WARNING.
            log.setLevel(MeldevexLog.LEVEL_INFO);
            return log;
        } else {
            return new JdkLog(name);
        }
    }

    public void setLevel(String level) {
        // Only root changes; a logger with its own level, such as the sql log, keeps it.
        Logger.getLogger("").setLevel(JdkLog.toJdkLevel(level));
    }

}
