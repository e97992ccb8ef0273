/*
 * Container holding an ordered list of child elements, optionally arranged in columns. Execution
 * runs the children as one batch through the inherited Calculator helper, rendering visits each
 * child in order, and cloning deep-copies the list. It adds props p1 and p2 after the titled prop
 * set and picks its default padding from the layout mode.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.ValueProvider;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.DefaultValues;
import meldevex.core.model.PropNames;

import java.util.ArrayList;
import java.util.List;

@Model(type = "panel", ns = "clmt")
public class PanelView extends TitledView {
    private static final long serialVersionUID = -3392117468235465063L;
    @Prop(name = "elements")
    private List<ViewElement> elements = new ArrayList<ViewElement>();

    @Prop(name = "colNum", defaultValue = "0")
    private int colNum;

    /**
     * NONE_LAYOUT pads only the top, by 10. GRID_LAYOUT pads left, right and bottom by 10 and the
     * top by 0. defaultStyle decides which mode gets which.
     */
    private static final ViewStyle NONE_LAYOUT = new ViewStyle().setPaddingLeft(0).setPaddingRight(0).setPaddingTop(10).setPaddingBottom(0);
    private static final ViewStyle GRID_LAYOUT = new ViewStyle().setPaddingLeft(10).setPaddingRight(10).setPaddingBottom(10).setPaddingTop(0);
    /**
     * As in ViewElement, this count is the index of the first prop PanelView adds: p1 sits at that
     * index and p2 one after. Both indexes must match the order in PANEL_PROP_NAMES.
     */
    private static final int PANEL_CLASS_ID = countPropNames(PanelView.class);
    public static int P1_PROP_INDEX = PANEL_CLASS_ID;
    public static int P2_PROP_INDEX = PANEL_CLASS_ID + 1;
    @PropNames
    protected static final String[] PANEL_PROP_NAMES = collectPropNames(PanelView.class, new String[]{"p1", "p2"});
    @DefaultValues
    protected static final Object[] PANEL_DEFAULT_PROPS = collectDefaults(PanelView.class, new Object[]{null, null});

    public PanelView() {
        super();
    }

    public PanelView(int layout) {
        super(layout);
    }

    public void addElement(ViewElement elem) {
        elements.add(elem);
    }

    public List<ViewElement> getElements() {
        return elements;
    }

    /**
     * Only MODE_SECOND uses columns. An explicit positive colNum wins; otherwise there is one
     * column per element, with a minimum of one. For example, three elements with colNum 0 give 3,
     * and an empty panel gives 1. Every other mode returns 1.
     */
    public int computeColumns() {
        if (getLayout() == MODE_SECOND) {
            if (colNum > 0) {
                return colNum;
            }
            return elements.size() > 0 ? elements.size() : 1;
        } else {
            return 1;
        }
    }

    public int getColNum() {
        return colNum;
    }

    public void setColNum(int colNum) {
        this.colNum = colNum;
    }

    @Override
    protected boolean doExecute(ScriptContext ctx) {
        // Returns the Calculator's result, so whether the panel counts as executed depends on the
        // batch run.
        return executeAll(elements, ctx);
    }

    @Override
    protected void doRender(ScriptContext ctx) {
        for (ViewElement item : elements) {
            item.visit(ctx);
        }
    }

    @Override
    protected void copyFields(ViewElement obj) {
        // Each child is cloned into a new list, so the copy and the original never share child
        // elements.
        PanelView opObj = (PanelView) obj;
        opObj.elements = new ArrayList<ViewElement>();
        for (ViewElement item : elements) {
            opObj.elements.add(item.clone());
        }
    }

    @Override
    public void setValue(ValueProvider value) {

    }

    @Override
    public List<? extends ViewElement> listChildren() {
        return elements;
    }

    @Override
    public List<? extends ViewElement> getChildren() {
        return elements;
    }

    @Override
    protected ViewStyle defaultStyle() {
        // MODE_SECOND gets NONE_LAYOUT and MODE_FIRST gets GRID_LAYOUT. MODE_THIRD and any other
        // value fall back to the base default.
        if (getLayout() == MODE_SECOND) {
            return NONE_LAYOUT;
        } else if (getLayout() == MODE_FIRST) {
            return GRID_LAYOUT;
        } else {
            return super.defaultStyle();
        }
    }

    @Override
    protected void replaceRefsHook(TemplateResolver resolver) {
        applyVisitorAll(elements, resolver);
    }

    @Override
    public String[] propNames() {
        return PANEL_PROP_NAMES;
    }

    @Override
    public Object[] defaultProps() {
        return PANEL_DEFAULT_PROPS;
    }
}
