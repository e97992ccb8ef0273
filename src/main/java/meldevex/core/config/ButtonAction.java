/*
 * Plain model of a button action: an integer mode, the name of the action to run, and an optional
 * follow-up action of the same type. Callbacks can therefore chain into a list of any length. The
 * model layer reads and fills each field through its Prop name.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

@Model(description = "buttonAction")
public class ButtonAction {
    /**
     * The four mode values run from 0 to 3, and the field defaults to 0; setMode does not check
     * the range.
     */
    public static final int MODE_FIRST = 0;
    public static final int MODE_SECOND = 1;
    public static final int MODE_THIRD = 2;
    public static final int MODE_FOURTH = 3;

    @Prop(name = "mode")
    private int mode = MODE_FIRST;

    @Prop(name = "action")
    private String actionName;

    @Prop(name = "callback")
    private ButtonAction callback;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public ButtonAction getCallback() {
        return callback;
    }

    public void setCallback(ButtonAction callback) {
        this.callback = callback;
    }
}
