package meldevex.core.operation;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;

import java.io.Serializable;

/**
 * A column a table operation writes: its value expression, whether it is a key, and in auto mode
 * its unique type (2: left out of inserts, 1: left out of updates).
 */
@Model(ns = "clmt", type = "field")
public class FieldSpec implements Serializable {
    private static final long serialVersionUID = 4312285946260516227L;
    @Prop(name = "name")
    private String name;
    @Prop(name = "key")
    private boolean key;
    @Prop(name = "uniqueType")
    private Integer uniqueType;
    @Prop(name = "expression")
    private String expression;

    public String getName() {
        return name;
    }

    public boolean isKey() {
        return key;
    }

    public Integer getUniqueType() {
        return uniqueType;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
