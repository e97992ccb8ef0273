/*
 * Holds the log settings: output file path, level name and console flag. Field initializers equal
 * the @Prop defaults, so a plain new LogConfig() matches an unconfigured one.
 */
package meldevex.core.log;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

/**
 * LogConfig.
 */
@Model(type="log")
public class LogConfig {

    @Prop(name="file", defaultValue = "./meldevex.log")
    private String file = "./meldevex.log";
    @Prop(name="level", defaultValue = MeldevexLog.LEVEL_WARN)
    private String level = MeldevexLog.LEVEL_WARN;
    /**
     * No default, so it starts null; both factories treat null as true, so console output stays on
     * unless set to false.
     */
    @Prop(name="console")
    private Boolean console;

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public Boolean getConsole() {
        return console;
    }

    public void setConsole(Boolean console) {
        this.console = console;
    }

}
