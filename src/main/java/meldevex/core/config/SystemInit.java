/*
 * Lazily created singleton that runs the startup check once, on the first getInstance call. Any
 * Throwable from the check is caught and recorded as a nonzero error code. Its message goes to the
 * system log, or to standard output if logging itself throws. Warnings are stored and read only
 * through plain accessors.
 */
package meldevex.core.config;

import meldevex.core.log.MeldevexLog;
import meldevex.runtime.startup.StartupCheck;

import java.util.List;

public class SystemInit {
    private static SystemInit instance;

    private int errorCode;
    private String message;
    private List<String> warnings;

    public static SystemInit getInstance() {
        if (instance == null) {
            instance = new SystemInit();
        }
        return instance;
    }

    private SystemInit() {
        super();
        try {
            StartupCheck.run();
        } catch (Throwable e1) {
            errorCode = 15;
            try {
                MeldevexLog.sys().fatal(e1.getMessage());
            } catch (Throwable e2) {
                System.out.println(e1.getMessage());
            }
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<String> getWarnings() {
        return warnings;
    }

    public void setWarnings(List<String> warnings) {
        this.warnings = warnings;
    }

    public String getMessage() {
        return message;
    }
}
