/*
 * Holds a grid cell's decoration: four built-in properties addressed by index, plus an optional
 * list of custom property definitions. visit and evaluate handle the built-in part first
 * (ensureHandler, then process), then pass the same script context to each custom property in list
 * order. replaceRefsHook hands the template resolver to the custom properties the same way.
 * findProp reads both kinds by name, built-ins first, and isEmpty reports whether anything is set
 * at all.
 */
package meldevex.core.grid;

import meldevex.common.Empty;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.common.props.PropsHolder;
import meldevex.core.api.ElementVisitor;
import meldevex.core.calc.Evaluable;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.model.DefaultValues;
import meldevex.core.model.ModelBase;
import meldevex.core.model.PropertyDef;

import java.util.ArrayList;
import java.util.List;

@Model(type = "l_cell_deco", ns = "clmt")
public class CellDecoration extends ModelBase implements Evaluable, ElementVisitor {
    private static final long serialVersionUID = 534916938414319725L;

    /**
     * May be null; every method in this class treats null the same as an empty list.
     */
    @Prop(name = "custom")
    private List<PropertyDef> customProps;

    /**
     * Indices into PROP_NAMES and DEFAULT_PROPS; all three must keep the same order, so CONTENT =
     * 3 reads the "content" entry.
     */
    public static final int
        BACKGROUND = 0, COLOR = 1, STYLE = 2, CONTENT = 3;

    @DefaultValues
    public static final String[]
            PROP_NAMES = new String[]{
        "background", "color", "style", "content"
    };

    @DefaultValues
    protected static final Object[]
            DEFAULT_PROPS = new Object[]{
        null, null, null, null
    };


    public List<PropertyDef> getCustomProps() {
        return customProps;
    }

    public void setCustomProps(List<PropertyDef> customProps) {
        this.customProps = customProps;
    }

    @Override
    public void visit(ScriptContext sc) {
        ensureHandler(sc);
        if (customProps != null)
            for (PropertyDef n : customProps) n.visit(sc);
    }

    /**
     * Returns true whatever the custom properties' evaluate calls return.
     */
    @Override
    public boolean evaluate(ScriptContext sc) {
        process(sc);

        if (customProps != null)
            for (PropertyDef n : customProps) n.evaluate(sc);

        return true;
    }

    @Override
    public CellDecoration clone() {
        CellDecoration result = (CellDecoration) super.clone();

        // Gives the clone its own list, holding what copy() returns for each entry in the same
        // order, so adding or removing entries on one decoration leaves the other's list as it
        // was.
        if (customProps != null) {
            result.customProps = new ArrayList<PropertyDef>(customProps.size());
            for (PropertyDef p : customProps) result.customProps.add(p.copy());
        }

        return result;
    }

    @Override
    protected void replaceRefsHook(TemplateResolver ctx) {
        if (customProps != null) {
            for (PropertyDef p : customProps) p.accept(ctx);
        }
    }

    protected Object findProp(String name) {
        // Built-in names are checked first, so a custom property whose key equals a built-in name
        // is never reached here.
        int id = PropsHolder.getPropId(this, name);
        if (id >= 0) return getProp(id);

        // Among custom properties the first one whose key matches wins.
        if (customProps != null)
            for (PropertyDef pd : customProps)
                if (name.equals(pd.getKey()))
                    return pd.getResolvedValue();

        // Empty.NULL rather than null marks a name that matched nothing.
        return Empty.NULL;
    }

    /**
     * True only when every built-in's string form is null or zero-length and there is no custom
     * property at all, even one without a value.
     */
    protected boolean isEmpty() {
        for (int i = 0; i < PROP_NAMES.length; i++) {
            String s = getPropStr(i);
            if (s != null && s.length() > 0) return false;
        }

        return customProps == null || customProps.size() == 0;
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
