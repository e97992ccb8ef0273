/*
 * Describes a view's size limits, alignment, padding and spacing as a mapped model with chainable
 * setters. Unset fields are marked by sentinels: -1 for padding and spacing, 0 for the min and max
 * sizes, and null for width, height and alignment. mergeDefaults fills a style's unset fields from
 * another style. subtract works the other way, clearing the fields that match another style so
 * only the differences remain. copy gives an independent clone, because every field is a primitive
 * or an immutable String.
 */
package meldevex.core.config;

import meldevex.common.ObjectKit;
import meldevex.common.StrKit;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.io.Serializable;

@Model(type = "view_style", ns = "clmt")
public class ViewStyle implements Serializable, Cloneable {

    private static final long serialVersionUID = -6964116485345457342L;

    /**
     * These are the values meant for align and valign; the setters do not check input against
     * them.
     */
    public static final String ALIGN_LEFT = "l";
    public static final String ALIGN_RIGHT = "r";
    public static final String ALIGN_CENTER = "c";
    public static final String ALIGN_TOP = "t";
    public static final String ALIGN_BOTTOM = "b";

    /**
     * Either a whole number or a percentage ending in %, as read by parseSize.
     */
    @Prop(name = "w")
    private String width;
    @Prop(name = "h")
    private String height;

    /**
     * 0 doubles as unset here, so mergeDefaults cannot tell an explicit 0 from a missing value.
     */
    @Prop(name = "minW", defaultValue = "0")
    private int minWidth;
    @Prop(name = "maxW", defaultValue = "0")
    private int maxWidth;
    @Prop(name = "minH", defaultValue = "0")
    private int minHeight;
    @Prop(name = "maxH", defaultValue = "0")
    private int maxHeight;

    @Prop(name = "align")
    private String align;
    @Prop(name = "valign")
    private String valign;

    /**
     * -1 marks unset, so 0 is a real padding value that mergeDefaults keeps.
     */
    @Prop(name = "pdL", defaultValue = "-1")
    private int paddingLeft = -1;
    @Prop(name = "pdR", defaultValue = "-1")
    private int paddingRight = -1;
    @Prop(name = "pdT", defaultValue = "-1")
    private int paddingTop = -1;
    @Prop(name = "pdB", defaultValue = "-1")
    private int paddingBottom = -1;

    @Prop(name = "hs", defaultValue = "-1")
    private int hSpace = -1;
    @Prop(name = "vs", defaultValue = "-1")
    private int vSpace = -1;

    public String getWidth() {
        return width;
    }

    public ViewStyle setWidth(String width) {
        this.width = width;
        return this;
    }

    public String getHeight() {
        return height;
    }

    public ViewStyle setHeight(String height) {
        this.height = height;
        return this;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public ViewStyle setMinWidth(int minWidth) {
        this.minWidth = minWidth;
        return this;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public ViewStyle setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public ViewStyle setMinHeight(int minHeight) {
        this.minHeight = minHeight;
        return this;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public ViewStyle setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public String getAlign() {
        return align;
    }

    public ViewStyle setAlign(String align) {
        this.align = align;
        return this;
    }

    public String getValign() {
        return valign;
    }

    public ViewStyle setValign(String valign) {
        this.valign = valign;
        return this;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public ViewStyle setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public ViewStyle setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public ViewStyle setPaddingTop(int paddingTop) {
        this.paddingTop = paddingTop;
        return this;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public ViewStyle setPaddingBottom(int paddingBottom) {
        this.paddingBottom = paddingBottom;
        return this;
    }

    /**
     * Sets left and right to the same value, as setPaddingVertical does for top and bottom.
     */
    public ViewStyle setPaddingHorizontal(int value) {
        setPaddingLeft(value);
        setPaddingRight(value);
        return this;
    }

    public ViewStyle setPaddingVertical(int value) {
        setPaddingTop(value);
        setPaddingBottom(value);
        return this;
    }

    public int getHSpace() {
        return hSpace;
    }

    public ViewStyle setHSpace(int value) {
        this.hSpace = value;
        return this;
    }

    public int getVSpace() {
        return vSpace;
    }

    public ViewStyle setVSpace(int vSpace) {
        this.vSpace = vSpace;
        return this;
    }

    /**
     * A percentage gives a fraction while a plain number gives its raw size, so callers must know
     * which form the string held; a blank height gives -1.
     */
    public float getHeightValue() {
        return parseSize(height);
    }

    public float getWidthValue() {
        return parseSize(width);
    }

    // "50%" yields 0.5, a plain number yields itself, blank yields -1
    private float parseSize(String size) {
        if (StrKit.notBlank(size)) {
            if (size.endsWith("%")) {
                return Float.parseFloat(size.substring(0, size.length() - 1)) / 100f;
            } else {
                // Only whole numbers parse here: "12.5" throws NumberFormatException, while
                // "12.5%" takes the branch above and gives 0.125.
                return Integer.parseInt(size);
            }
        }
        return -1f;
    }

    /**
     * super.clone copies every field. The catch cannot be reached, because the class implements
     * Cloneable.
     */
    public ViewStyle copy() {
        try {
            return (ViewStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Changes only this style and leaves other untouched. For example, paddingTop -1 with other's
     * 8 becomes 8, while paddingTop 0 stays 0. maxWidth 0 with other's 300 becomes 300. If other's
     * field is unset as well, this field stays unset.
     */
    public void mergeDefaults(ViewStyle other) {
        if (this.paddingTop == -1) {
            this.paddingTop = other.paddingTop;
        }
        if (this.paddingBottom == -1) {
            this.paddingBottom = other.paddingBottom;
        }
        if (this.paddingLeft == -1) {
            this.paddingLeft = other.paddingLeft;
        }
        if (this.paddingRight == -1) {
            this.paddingRight = other.paddingRight;
        }
        if (this.hSpace == -1) {
            this.hSpace = other.hSpace;
        }
        if (this.vSpace == -1) {
            this.vSpace = other.vSpace;
        }
        if (this.width == null) {
            this.width = other.width;
        }
        if (this.height == null) {
            this.height = other.height;
        }
        if (this.maxWidth == 0) {
            this.maxWidth = other.maxWidth;
        }
        if (this.minWidth == 0) {
            this.minWidth = other.minWidth;
        }
        if (this.maxHeight == 0) {
            this.maxHeight = other.maxHeight;
        }
        if (this.minHeight == 0) {
            this.minHeight = other.minHeight;
        }
        if (this.align == null) {
            this.align = other.align;
        }
        if (this.valign == null) {
            this.valign = other.valign;
        }
    }

    // Resets values equal to other's; returns null when all were equal
    public ViewStyle subtract(ViewStyle other) {
        // Starts true and turns false at the first field that differs, but every field is still
        // checked so that all matching ones get reset. For example, paddingTop 4 against 4 becomes
        // -1, while width "50%" against "100" stays and makes the result this. A field cleared
        // here gets other's value back from a later mergeDefaults(other).
        boolean equal = true;
        if (this.paddingTop == other.paddingTop) {
            this.paddingTop = -1;
        } else {
            equal = false;
        }
        if (this.paddingBottom == other.paddingBottom) {
            this.paddingBottom = -1;
        } else {
            equal = false;
        }
        if (this.paddingLeft == other.paddingLeft) {
            this.paddingLeft = -1;
        } else {
            equal = false;
        }
        if (this.paddingRight == other.paddingRight) {
            this.paddingRight = -1;
        } else {
            equal = false;
        }
        if (this.hSpace == other.hSpace) {
            this.hSpace = -1;
        } else {
            equal = false;
        }
        if (this.vSpace == other.vSpace) {
            this.vSpace = -1;
        } else {
            equal = false;
        }
        if (ObjectKit.equals(this.width, other.width)) {
            this.width = null;
        } else {
            equal = false;
        }
        if (ObjectKit.equals(this.height, other.height)) {
            this.height = null;
        } else {
            equal = false;
        }
        if (this.maxWidth == other.maxWidth) {
            this.maxWidth = 0;
        } else {
            equal = false;
        }
        if (this.minWidth == other.minWidth) {
            this.minWidth = 0;
        } else {
            equal = false;
        }
        if (this.maxHeight == other.maxHeight) {
            this.maxHeight = 0;
        } else {
            equal = false;
        }
        if (this.minHeight == other.minHeight) {
            this.minHeight = 0;
        } else {
            equal = false;
        }
        if (ObjectKit.equals(this.align, other.align)) {
            this.align = null;
        } else {
            equal = false;
        }
        if (ObjectKit.equals(this.valign, other.valign)) {
            this.valign = null;
        } else {
            equal = false;
        }
        // Matching fields are already reset by this point, so a null return still leaves this
        // style changed.
        if (equal) {
            return null;
        }
        return this;
    }

    @Override
    public Object clone() {
        return copy();
    }

}
