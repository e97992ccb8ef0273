/*
 * Holds the replication settings of an item as model properties: the dataBind expression that
 * yields the values to replicate over, the dimension, and leaders. resolveBinder can compile
 * dataBind once into a Formula, which ReplicaExpander.create then prefers over evaluating the text
 * each time.
 */
package meldevex.core.replication;

import meldevex.common.StrKit;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.eval.Formula;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;

/**
 * 复制项参数
 *
 */
@Model(type = "replication", ns = "clmt")
public class ReplicationConfig {

    /**
     * Named values for dimension; the same number also serves as a child slot index in
     * ReplicaGroup and as the index ReplicaExpander.valueAt compares against.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    @Prop(name = "dataBind")
    private String dataBind;

    /**
     * Defaults to MODE_NONE, which is 0.
     */
    @Prop(name = "dimension", defaultValue = "0")
    private int dimension = MODE_NONE;

    @Prop(name = "leaders")
    private String[] leaders;

    /**
     * Not a model property; null until resolveBinder sees a non-blank dataBind.
     */
    private Formula binder;


    public String getDataBind() {

        return dataBind;
    }

    public void setDataBind(String dataBind) {
        this.dataBind = dataBind;
    }

    public int getDimension() {
        return dimension;
    }

    public void setDimension(int dimension) {
        this.dimension = dimension;
    }

    public String[] getLeaders() {
        return leaders;
    }

    public void setLeaders(String[] leaders) {
        this.leaders = leaders;
    }

    public void resolveBinder(ScriptContext context) {
        // A blank dataBind leaves any earlier binder in place; a non-blank one replaces it with a
        // fresh compile.
        if (StrKit.notBlank(this.dataBind)) {
            this.binder = ExprKit.compile(this.dataBind, context);
        }
    }

    public Formula getBinder() {
        return binder;
    }
}
