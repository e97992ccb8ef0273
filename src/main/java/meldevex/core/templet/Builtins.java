package meldevex.core.templet;

import meldevex.core.config.ListView;
import meldevex.core.config.ViewElement;
import meldevex.core.function.math.AvgFunction;
import meldevex.core.function.math.SumFunction;
import meldevex.core.grid.CellsFunction;
import meldevex.core.grid.ColFunction;
import meldevex.core.grid.LogicGrid;
import meldevex.core.grid.RegionFunction;
import meldevex.core.grid.RowFunction;
import meldevex.core.logic.func.BindFunction;
import meldevex.core.logic.func.CaseFunction;
import meldevex.core.logic.func.ForFunction;
import meldevex.core.logic.func.IfFunction;
import meldevex.core.logic.func.IsExeFunction;
import meldevex.core.logic.func.NvlFunction;
import meldevex.core.logic.func.TreeChildrenFunction;
import meldevex.core.logic.func.TreeFunction;
import meldevex.core.logic.func.TreeNodeFunction;
import meldevex.core.query.DataSet;
import meldevex.core.script.func.ClmtRefFunction;
import meldevex.core.script.func.ConsoleLogFunction;
import meldevex.core.script.func.FormatFunction;
import meldevex.core.script.func.GetFunction;
import meldevex.core.script.func.InputParamFunction;
import meldevex.core.script.func.SelectFromFunction;
import meldevex.core.script.func.UuidFunction;
import meldevex.core.script.func.ValuesFunction;
import meldevex.core.script.op.AssignFunction;

/**
 * The templet engine's built-in functions and extension types, registered by ExprKit.init.
 */
public class Builtins {

	/**
	 * Global functions, each registered under its getName().
	 */
	public static Class<?>[] functionClasses = {
			IfFunction.class, CaseFunction.class, NvlFunction.class, ForFunction.class, BindFunction.class,
			IsExeFunction.class, TreeFunction.class, TreeNodeFunction.class, TreeChildrenFunction.class,
			ClmtRefFunction.class, ConsoleLogFunction.class, FormatFunction.class, GetFunction.class,
			InputParamFunction.class, SelectFromFunction.class, UuidFunction.class, ValuesFunction.class,
			AssignFunction.class, AvgFunction.class, SumFunction.class,
			CellsFunction.class, ColFunction.class, RegionFunction.class, RowFunction.class };

	/**
	 * 带@QueryMeta方法的类型
	 */
	public static Class<?>[] operatorClasses = { DataSet.class, LogicGrid.class, ViewElement.class, ListView.class };
}
