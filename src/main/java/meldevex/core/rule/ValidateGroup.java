package meldevex.core.rule;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.Templet;
import meldevex.core.api.rule.FormatRule;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.io.Serializable;
import java.util.regex.Pattern;

/**
 * 参数校验: 不能为空, 以及格式校验. 校验失败时把原因写入上下文的 label 并返回 false.
 */
@Model(type = "validate_group", ns = Templet.MODEL_NS)
public class ValidateGroup implements Serializable {
    private static final long serialVersionUID = -6042170361580573322L;

    @Prop(name = "required")
    private Boolean required;
    @Prop(name = "format")
    private FormatRule formatRule;

    /**
     * 待校验的值, 校验失败时即为失败的值
     */
    private Object failedValue;

    public Boolean getRequired() {
        return required;
    }

    public FormatRule getFormatRule() {
        return formatRule;
    }

    public void setFailedValue(Object value) {
        this.failedValue = value;
    }

    public boolean execute(ScriptContext context) {
        // null and blank text count as empty; an empty value skips the format check.
        boolean empty = failedValue == null || (failedValue instanceof String && ((String) failedValue).trim().isEmpty());
        if (empty) {
            if (Boolean.TRUE.equals(required)) {
                context.setLabel("不能为空");
                return false;
            }
        } else if (formatRule != null && !Pattern.matches(formatRule.getPattern(), failedValue.toString())) {
            context.setLabel("格式不正确: " + failedValue);
            return false;
        }
        return true;
    }

    /**
     * The rules hold no expressions, so there is nothing to resolve.
     */
    public void accept(TemplateResolver resolver) {
    }
}
