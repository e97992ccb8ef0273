package meldevex.core.api.rule;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.api.Templet;

import java.io.Serializable;

/**
 * 格式校验规则: 参数值须完全匹配的正则表达式. 常用格式见各常量, toString 给出其正则表达式.
 */
@Model(type = "format_rule", ns = Templet.MODEL_NS)
public class FormatRule implements Serializable {
    private static final long serialVersionUID = 4480216623817301365L;

    /** 电话号码 */
    public static final FormatRule PHONE = new FormatRule("^(0\\d{2,3}-?)?\\d{7,8}$");
    /** 手机号 */
    public static final FormatRule MOBILE = new FormatRule("^1[3-9]\\d{9}$");
    /** 邮件地址 */
    public static final FormatRule EMAIL = new FormatRule("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /** 身份证号 */
    public static final FormatRule ID_CARD = new FormatRule("^(\\d{15}|\\d{17}[\\dXx])$");
    /** 数字 */
    public static final FormatRule NUMBER = new FormatRule("^-?\\d+(\\.\\d+)?$");
    /** 中文姓名 */
    public static final FormatRule CHINESE_NAME = new FormatRule("^[\\u4e00-\\u9fa5·]{2,20}$");

    @Prop(name = "pattern")
    private String pattern;

    public FormatRule() {
    }

    public FormatRule(String pattern) {
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    @Override
    public String toString() {
        return pattern;
    }
}
