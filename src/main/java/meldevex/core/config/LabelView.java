/*
 * A text label whose value comes from the inherited data prop when set, falling back to its
 * content prop. It adds a single "content" entry, defaulting to null, to the inherited prop table
 * and stores a content type code as a plain field. Execution always succeeds, and rendering adds
 * nothing to the base class.
 */
package meldevex.core.config;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.ValueProvider;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.DefaultValues;
import meldevex.core.model.PropNames;

@Model(type = "label", ns = "clmt")
public class LabelView extends ViewElement {
    private static final long serialVersionUID = -8132666847880594047L;
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;

    @Prop(name = "ct", defaultValue = "0")
    private int contentType = TYPE_FIRST;

    /**
     * As in ViewElement, this count is the index of the first prop this class adds.
     * CONTENT_PROP_INDEX must line up with the position of "content" in LABEL_PROP_NAMES.
     */
    private static final int classId = countPropNames(LabelView.class);
    public static final int CONTENT_PROP_INDEX = classId;
    @PropNames
    protected static final String[] LABEL_PROP_NAMES = collectPropNames(LabelView.class, new String[]{"content"});
    @DefaultValues
    protected static final Object[] LABEL_DEFAULT_PROPS = collectDefaults(LabelView.class, new Object[]{null});

    public LabelView() {
        super();
    }

    /**
     * Sets the content type directly, with no range check.
     */
    public LabelView(int type) {
        contentType = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int type) {
        this.contentType = type;
    }

    @Override
    public void setValue(ValueProvider value) {

    }

    @Override
    protected void copyFields(ViewElement obj) {

    }

    @Override
    protected boolean doExecute(ScriptContext ctx) {
        return true;
    }

    @Override
    protected void doRender(ScriptContext ctx) {

    }

    /**
     * Falls back to the content prop, read against the current script context, only when the base
     * lookup yields null. The base lookup tries the data prop first, then the raw value.
     */
    @Override
    public Object get() {
        Object val = super.get();
        return val != null ? val : fetchProp(CONTENT_PROP_INDEX, ScriptContext.getCurrent());
    }

    @Override
    protected void replaceRefsHook(TemplateResolver resolver) {

    }

    @Override
    public String[] propNames() {
        return LABEL_PROP_NAMES;
    }

    @Override
    public Object[] defaultProps() {
        return LABEL_DEFAULT_PROPS;
    }
}
