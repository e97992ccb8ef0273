/*
 * Embeds a separately stored panel, loaded by structureId, and lays per-element property values
 * over it. On init it loads the template panel, or builds an error panel when loading fails, then
 * indexes every named node of that tree into childrenByName and writes the stored ElementData
 * values onto the matching nodes. setDataProp changes one node's property and records that node's
 * non-default props back into dataEntries, so the data list follows live changes. Evaluation,
 * rendering and cloning all delegate to the embedded root.
 */
package meldevex.core.config;

import meldevex.common.model.Init;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.Templet;
import meldevex.core.api.ValueProvider;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.ModelBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Model(type = "data_widget", ns = "clmt")
public class DataWidget extends LayoutView {
    private static final long serialVersionUID = 6942320889532742842L;
    @Prop(name = "structureId")
    private String structureId;

    @Prop(name = "datas")
    private List<ElementData> dataEntries;

    private PanelView root;

    /**
     * With listening on, evaluate pushes this widget as a source scope on the script context while
     * its embedded tree runs.
     */
    public DataWidget() {
        listening = true;
    }

    @Override
    @Init
    protected void init() {
        super.init();
        PanelView template;
        try {
            // The loaded component is cast to PanelView. A component of another type throws
            // ClassCastException, which is a RuntimeException, so the catch turns it into the
            // error panel as well.
            template = (PanelView) Templet.getLoader().loadComponent(structureId);
        } catch (RuntimeException e) {
            // the loader throws for a component that does not exist
            template = null;
        }
        if (template == null) {
            template = createErrorRoot();
        }
        // The order matters here: root must be set before buildNodeMap walks it, and the map must
        // exist before bindDataEntries looks elements up by id.
        this.root = template;
        buildNodeMap();
        bindDataEntries();
    }

    /**
     * Builds a replacement panel holding one label with id "error", whose content is a message
     * ending in the structureId. Rendering still has a tree to work on when the reference cannot
     * be loaded.
     */
    private PanelView createErrorRoot() {
        PanelView dummy = new PanelView();
        LabelView error = new LabelView();
        error.setElementId("error");
        error.setOriginProp(LabelView.CONTENT_PROP_INDEX, "组件引用错误： " + structureId);
        dummy.addElement(error);
        return dummy;
    }

    private void buildNodeMap() {
        // Replaces any earlier map, so a re-init or a clone indexes only the current root.
        // LinkedHashMap keeps traversal order, which listChildren then returns.
        childrenByName = new LinkedHashMap<String, ViewElement>();
        NodeCollector collector = new NodeCollector(this);
        collector.traverse(root);
    }

    private void bindDataEntries() {
        if (dataEntries == null) {
            dataEntries = new ArrayList<ElementData>();
        } else {
            for (ElementData ed : dataEntries) {
                if (ed.datas != null) {
                    // Entries whose id matches no node, or whose datas map is null, are skipped
                    // without notice. Each key is turned into a prop index on that node before its
                    // value is written.
                    ViewElement elem = childrenByName.get(ed.getId());
                    if (elem != null) {
                        for (Map.Entry<String, Object> e : ed.datas.entrySet()) {
                            elem.setOriginProp(ModelBase.getPropId(elem, e.getKey()),
                                    e.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets a prop by index on the named node, then finds or creates the ElementData entry for that
     * id. It then recaptures all of the node's non-default props into that entry, not only the one
     * just changed. Unknown control ids are ignored. This requires init to have built
     * childrenByName.
     */
    public void setDataProp(String controlId, int propId, Object value) {
        ViewElement elem = childrenByName.get(controlId);
        if (elem != null) {
            elem.setOriginProp(propId, value);
            ElementData ed = findDataEntry(controlId);
            if (ed == null) {
                ed = new ElementData();
                ed.setId(controlId);
                dataEntries.add(ed);
            }
            if (ed != null) {
                ed.captureProps(elem);
            }
        }
    }

    /**
     * Linear search over the entries by id; returns null when none matches.
     */
    private ElementData findDataEntry(String controlId) {
        for (ElementData item : dataEntries) {
            if (item.getId().equals(controlId)) {
                return item;
            }
        }
        return null;
    }

    public String getStructureId() {
        return structureId;
    }

    /**
     * Changing the structure discards all stored data entries and re-runs init, so the new
     * template starts with no values laid over it.
     */
    public void setStructureId(String structureId) {
        this.structureId = structureId;
        dataEntries = new ArrayList<ElementData>();
        init();
    }

    public List<ElementData> getDataEntries() {
        return dataEntries;
    }

    public PanelView getRoot() {
        return root;
    }

    @Override
    protected boolean doExecute(ScriptContext ctx) {
        root.evaluate(ctx);
        return true;
    }

    @Override
    protected void doRender(ScriptContext ctx) {
        root.visit(ctx);
    }

    @Override
    protected void copyFields(ViewElement obj) {
        // Clones only the embedded root, then rebuilds the node map on the copy so it points at
        // the cloned nodes and not the original's. copyFields does not touch dataEntries.
        DataWidget newElem = ((DataWidget) obj);
        newElem.root = (PanelView) root.clone();
        newElem.buildNodeMap();
    }

    @Override
    public void setValue(ValueProvider value) {

    }

    @Override
    public List<? extends ViewElement> listChildren() {
        // Returns a fresh list of the indexed nodes, so callers can change it without affecting
        // the map; the result is null before init.
        return childrenByName != null ? new ArrayList<ViewElement>(childrenByName.values()) : null;
    }

    @Override
    protected void replaceRefsHook(TemplateResolver resolver) {
        // Resolves template references only inside stored string values, and replaces each value
        // with the resolver's result when that result is non-null. Values of other types are left
        // as they are.
        for (ElementData ed : dataEntries) {
            if (ed.datas != null) {
                for (Map.Entry<String, Object> e : ed.datas.entrySet()) {
                    if (e.getValue() instanceof String) {
                        String replacement = resolver.resolve((String) e.getValue(), this);
                        if (replacement != null) {
                            e.setValue(replacement);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String[] propNames() {
        return PROP_NAMES;
    }

    @Override
    public Object[] defaultProps() {
        return DEFAULT_PROPS;
    }
}
