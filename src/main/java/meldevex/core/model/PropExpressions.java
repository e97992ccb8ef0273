/*
 * Holds, per property index of an entity, the script found in that property's original value, and
 * evaluates those scripts back into the props. create scans the original values once: strings that
 * contain variables are kept as text, other expression strings are compiled to a Formula, and
 * every other index stays null. evaluateAll then evaluates only the indexes that still need it.
 */
package meldevex.core.model;

import meldevex.common.VariableKit;
import meldevex.common.props.IProps;
import meldevex.core.calc.CalcException;
import meldevex.core.calc.CyclicRefException;
import meldevex.core.eval.Formula;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;

/**
 * 实体属性表达式，保存实体值类型为公式的属性脚本。
 * 本类负责计算实体属性值为公式的字段，并将计算的结果赋值给实体字段。
 */
public class PropExpressions {
    /**
     * Returned by create when no property holds a script, so entities without formulas share one
     * instance.
     */
    protected static final PropExpressions EMPTY = new PropExpressions(null);

    /**
     * 公式数组，按property index保存，只有属性值为公式的属性脚本才设置有值，其它为null。
     */
    private Object[] values;

    PropExpressions(Object[] values) {
        this.values = values;
    }

    /**
     * 计算所有属性的值，并设置到props里。
     *
     * @param props   实体属性
     * @param context 计算上下文
     */
    public void evaluateAll(IProps props, ScriptContext context) {
        for (int i = 0; i < values.length; i++) {
            if (needsEvaluation(props, i)) {
                evaluateProp(props, i, context);
            }
        }
    }

    /**
     * Both conditions must hold: a script exists at index i, and isOriginProp reports true for
     * that index.
     */
    public boolean needsEvaluation(IProps props, int i) {
        return values[i] != null && props.isOriginProp(i);
    }

    /**
     * 计算给定属性的值，并设置到props里。
     *
     * @param props   实体所有属性
     * @param idx     要计算的属性索引
     * @param context 计算上下文
     */
    public void evaluateProp(IProps props, int idx, ScriptContext context) {
        Object exprObject = values[idx];// 属性脚本
        try {
            // Variable strings are evaluated from their text on every call, while compiled entries
            // reuse their Formula.
            if (exprObject instanceof String) {
                props.setProp(idx, ExprKit.evaluateOrLiteral((String) exprObject, context));
            } else {
                props.setProp(idx, ((Formula) exprObject).evaluate(context));
            }
        } catch (CyclicRefException e) {// 循环引用，直接抛出异常
            throw e;
        } catch (Exception e) {
            throw new CalcException(props.propNames()[idx], e);
        }
    }

    /**
     * 创建公式计算结果类型的实体属性保存对象。
     * 以属性为字符串类型为假定，如果属性串包含变量，或是计算表达式，则作为表达式处理，保存到该对象。
     *
     * @param props   实体属性
     * @param context 计算脚本构建的上下文
     * @return 实体属性公式结果保存对象
     */
    public static PropExpressions create(IProps props, ScriptContext context) {
        Object[] values = null;
        // 找出属性为脚本(包含变量的属性视为脚本处理)的字段
        for (int i = 0; i < props.propNames().length; i++) {
            Object originValue = props.getOriginProp(i);
            if (!(originValue instanceof String)) continue;// 不为字符串肯定不是脚本
            String sValue = (String) originValue;
            // The variable check comes first, so a string that both contains a variable and is an
            // expression is stored as text rather than compiled.
            if (VariableKit.containsVariable(sValue)) {// 有变量的属性视为属性脚本处理
                // The array is allocated only when the first script is found, and it is sized to
                // all properties so the indexes line up.
                if (values == null) {
                    values = new Object[props.propNames().length];
                }
                values[i] = sValue;
            } else if (ExprKit.isExpression(sValue)) {
                if (values == null) {
                    values = new Object[props.propNames().length];
                }
                try {
                    values[i] = ExprKit.compile(sValue, context);
                } catch (Exception e) {
                    throw new CalcException(props.propNames()[i], e);
                }
            }
        }
        if (values != null) {
            return new PropExpressions(values);
        } else {
            return EMPTY;
        }
    }
}
