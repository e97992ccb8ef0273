package meldevex.core.calc;

import meldevex.core.replication.Replicable;

/**
 * 表示能被计算器(Calculator)计算的组件
 *
 */

public interface CalcItem extends Evaluable, Replicable {
}
