/*
 * Describes one button: a type code, text, tooltip, image reference and the action it triggers. A
 * button may also carry nested buttons as drop-down items, which forms a tree of ButtonModel
 * objects that the model layer fills through the Prop names.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.util.List;

@Model(description = "button")
public class ButtonModel {

    /**
     * Type codes run from 0 to 3; a new button starts as TYPE_FIRST.
     */
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public static final int TYPE_FOURTH = 3;

    @Prop(name = "type")
    private int type = TYPE_FIRST;

    @Prop(name = "text")
    private String text;

    @Prop(name = "tooltip")
    private String tooltip;

    @Prop(name = "image")
    private String image;

    @Prop(name = "action")
    private ButtonAction action;

    /**
     * This list has no initializer and no setter, so it stays null until the model layer fills it;
     * callers must check for null before iterating.
     */
    @Prop(name = "dropDownItems")
    private List<ButtonModel> dropDownItems;

    public ButtonModel() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTooltip() {
        return tooltip;
    }

    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ButtonAction getAction() {
        return action;
    }

    public void setAction(ButtonAction action) {
        this.action = action;
    }

    public List<ButtonModel> getDropDownItems() {
        return dropDownItems;
    }

}
