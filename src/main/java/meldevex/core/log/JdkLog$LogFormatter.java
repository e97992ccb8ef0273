/*
 * Turns a JDK LogRecord into a date and time line, then a line with the level, the source class
 * and method when known, the message and any stack trace, followed by a blank line.
 */
package meldevex.core.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * JdkLog.LogFormatter
 */
class LogFormatter extends Formatter {
    /**
     * A single Date is reused on every call, which is why format is synchronized; concurrent calls
     * would otherwise overwrite each other's time.
     */
    private final Date date = new Date();
    /**
     * Format arguments are 1 date, 2 level name, 3 source, 4 message and 5 stack trace; the
     * without-source pattern simply skips argument 3.
     */
    private static String withSourcePattern = "%1$tF %1$tT%n[%2$s]-[%3$s]: %4$s %5$s %n%n";
    private static String withoutSourcePattern = "%1$tF %1$tT%n[%2$s]: %4$s %5$s %n%n";

    public synchronized String format(LogRecord logRecord) {
        date.setTime(logRecord.getMillis());

        // The source reads like "pkg.Foo.bar()", or just the class name when the method is absent;
        // it stays null when there is no class.
        String source = null;
        if (logRecord.getSourceClassName() != null) {
            source = logRecord.getSourceClassName();
            if (logRecord.getSourceMethodName() != null)
                source += "." + logRecord.getSourceMethodName() + "()";
        }

        String message = formatMessage(logRecord);

        String throwable = "";
        if (logRecord.getThrown() != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The leading println starts the trace on its own line, after the message.
            pw.println();
            logRecord.getThrown().printStackTrace(pw);
            pw.close();
            throwable = sw.toString();
        }

        return String.format(source != null ? withSourcePattern : withoutSourcePattern,
                date, logRecord.getLevel().getName(), source, message, throwable);
    }
}
