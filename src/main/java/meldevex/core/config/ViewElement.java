/*
 * Base for every view element: it holds id, global id, style and replication settings, plus an
 * indexed prop table that subclasses extend. evaluate binds any pending row value from the script
 * context, runs the subclass doExecute inside an optional source scope, and calls process on
 * success. visit makes sure a style exists, then calls doRender. clone clears the runtime raw
 * value and lets each subclass copy its own fields, while child lookup defaults to none and
 * containers override it.
 */
package meldevex.core.config;

import meldevex.common.StrKit;
import meldevex.common.model.DefaultValueAdapter;
import meldevex.common.model.Init;
import meldevex.common.model.Prop;
import meldevex.common.props.PropsHolder;
import meldevex.common.tree.ITreeNode;
import meldevex.core.api.ComponentNode;
import meldevex.core.api.ElementVisitor;
import meldevex.core.calc.CalcItem;
import meldevex.core.expr.ScriptContext;
import meldevex.core.model.DefaultValues;
import meldevex.core.model.ModelBase;
import meldevex.core.model.PropNames;
import meldevex.core.model.RecordWrapper;
import meldevex.core.model.ViewHelper;
import meldevex.core.replication.Replicable;
import meldevex.core.replication.ReplicationConfig;
import meldevex.core.eval.QueryMeta;
import meldevex.core.eval.ValueSupplier;

import java.util.List;

@QueryMeta(name = "ViewElement")
public abstract class ViewElement extends ModelBase
        implements ValueSupplier, CalcItem, ComponentNode, ElementVisitor {
    @Prop(name = "replication")
    private ReplicationConfig replication;

    @Prop(name = "id")
    private String elementId;

    @Prop(name = "globalId")
    private String globalId;

    @Prop(name = "style")
    private ViewStyle style;

    /**
     * parent is set through setParent. rawValue holds the row value bound during evaluate and is
     * cleared on clone.
     */
    protected ComponentNode parent;
    protected boolean listening = false;
    protected Object rawValue;

    /**
     * Shared by all elements that do not override defaultStyle; visit and ensureStyle take a copy,
     * so they never change the shared instance.
     */
    private static ViewStyle DEFAULT_STYLE = new ViewStyle();

    // index of the first property declared by this class
    private static final int CLASS_ID = countPropNames(ViewElement.class);
    public static final int VALUE_PROP_INDEX = CLASS_ID;
    public static final int EXTRA_PROP_INDEX = CLASS_ID + 1;
    /**
     * The two entries here line up with VALUE_PROP_INDEX and EXTRA_PROP_INDEX. The names and
     * defaults tables hold one entry per prop, in the same order.
     */
    @PropNames
    protected static final String[] PROP_NAMES = collectPropNames(ViewElement.class, new String[]{"data", "css"});
    @DefaultValues
    protected static final Object[] DEFAULT_PROPS = collectDefaults(ViewElement.class, new Object[]{null, null});

    public ViewElement() {
        super();
    }

    /**
     * Merges the class default style into a style that was set. With no style, nothing happens
     * here, and visit creates one later.
     */
    @Init
    protected void init() {
        if (style != null) {
            style.mergeDefaults(defaultStyle());
        }
    }

    public void setReplication(ReplicationConfig replication) {
        this.replication = replication;
    }

    @Override
    public ReplicationConfig getConfig() {
        return replication;
    }

    @Override
    public ViewElement clone() {
        // rawValue is cleared so a copy starts with no bound row, and copyFields then runs on the
        // copy so subclasses can deep-copy their children.
        ViewElement it = (ViewElement) super.clone();
        it.rawValue = null;
        this.copyFields(it);
        return it;
    }

    protected abstract void copyFields(ViewElement obj);

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public boolean evaluate(ScriptContext ctx) {
        // A pending holder taken from the context binds its current value to this element; without
        // one, the earlier rawValue stays. When listening is on, the source scope is pushed before
        // doExecute and popped afterwards, whichever way doExecute returns.
        ViewHelper holder = ctx.takePending();
        if (holder != null) {
            this.rawValue = holder.getCurrentValue();
        }
        notifyListener(true, ctx);
        boolean executed;
        if (doExecute(ctx)) {
            this.process(ctx);
            executed = true;
        } else {
            executed = false;
        }
        notifyListener(false, ctx);
        return executed;
    }

    protected abstract boolean doExecute(ScriptContext ctx);

    /**
     * Push and pop must pair up, so listening should not change between the two calls made in one
     * evaluate.
     */
    private void notifyListener(boolean toadd, ScriptContext ctx) {
        if (this.listening) {
            if (toadd) {
                ctx.pushSourceScope(this);
            } else {
                ctx.pop();
            }
        }
    }

    public void setListening(boolean listening) {
        this.listening = listening;
    }

    @Override
    public void visit(ScriptContext ctx) {
        // A missing style is created from a copy of the class default before ensureHandler and
        // doRender run, so render code can rely on a non-null style.
        if (this.style == null) {
            this.style = defaultStyle().copy();
        }
        this.ensureHandler(ctx);
        doRender(ctx);
    }

    protected abstract void doRender(ScriptContext ctx);

    @Override
    public String getPath() {
        return this.elementId;
    }

    public void setElementId(String id) {
        this.elementId = id;
    }

    @Override
    public String getName() {
        return this.globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public ViewStyle getStyle() {
        return this.style;
    }

    /**
     * Passing false returns the current style, possibly null, without creating one.
     */
    public ViewStyle ensureStyle(boolean createIfNotExist) {
        if (this.style == null && createIfNotExist) {
            this.style = defaultStyle().copy();
        }
        return this.style;
    }

    protected ViewStyle defaultStyle() {
        return DEFAULT_STYLE;
    }

    public void setStyle(ViewStyle style) {
        this.style = style;
    }

    @Override
    public ComponentNode getParentNode() {
        return this.parent;
    }

    @Override
    public void setParent(ITreeNode parent) {
        this.parent = (ComponentNode) parent;
    }

    @Override
    public boolean hasChildren() {
        List<? extends ComponentNode> children = getChildren();
        return children != null && children.size() > 0;
    }

    @Override
    public List<? extends ComponentNode> getChildren() {
        return null;
    }

    @Override
    public ComponentNode findChild(String name) {
        return null;
    }

    @Override
    public boolean has(String name) {
        return false;
    }

    public Object getRawValue() {
        return this.rawValue;
    }

    @Override
    public Object get() {
        Object value = null;
        // The length check guards against subclasses whose prop table is shorter than the base
        // set. The data prop wins; otherwise rawValue is returned unless it is a RecordWrapper,
        // which yields null. For example, a null data prop with a rawValue of "x" gives "x".
        if (this.propNames().length > ViewElement.VALUE_PROP_INDEX) {
            value = this.fetchProp(ViewElement.VALUE_PROP_INDEX, ScriptContext.getCurrent());
        }
        return value != null ? value : (this.rawValue instanceof RecordWrapper) ? null : this.rawValue;
    }

    @QueryMeta(separator = ".", strict = false)
    public Object getPropValue(String name) {
        // A name that maps to a prop index is read against the current context; any other name is
        // treated as a child id.
        int propId = PropsHolder.getPropId(this, name);
        if (propId >= 0) {
            return fetchProp(propId, ScriptContext.getCurrent());
        }
        return findChild(name);
    }

    @DefaultValueAdapter(propName = "style")
    protected Object adaptStyle(Object val) {
        if (val == null) {
            return null;
        }
        return ((ViewStyle) val).copy().subtract(defaultStyle());
    }

    @DefaultValueAdapter(propName = "replication")
    protected Object adaptReplication(Object val) {
        // A replication config counts only when its data binding is non-blank; any other value is
        // turned into null.
        if (val != null && !StrKit.isBlank(((ReplicationConfig) val).getDataBind())) {
            return val;
        }
        return null;
    }

    @Override
    public ITreeNode getParent() {
        return this.getParentNode();
    }

    @Override
    public Object lookup(String name) {
        return findChild(name);
    }

    @Override
    public Replicable snapshot() {
        return this.clone();
    }
}
