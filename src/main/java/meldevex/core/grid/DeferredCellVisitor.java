/*
 * Asks each non-null cell of a grid to resolve its deferred value against the script context,
 * skipping the null slots that merged cells leave behind.
 */
package meldevex.core.grid;

import meldevex.common.grid.ForEachCell;
import meldevex.common.grid.ICell;
import meldevex.core.expr.ScriptContext;

/** Resolves deferred values of all non-null cells */
class DeferredCellVisitor implements ForEachCell
{
	final Grid owner;
	final ScriptContext context;
	DeferredCellVisitor(Grid owner, ScriptContext ctx)
	{
		this.owner = owner;
		this.context = ctx;
	}
	
	public boolean applyToCell(Cell cell, int r, int c)
	{
		// just touch non-nulls
		if (cell != null)
			cell.resolveDeferred(context);
		// Always true, so the grid's cell walk never stops early; returning false would end the
		// visit at this cell.
		return true;
	}

	@Override
	public boolean handle(ICell cell, int r, int c)
	{
		return applyToCell((Cell) cell, r, c);
	}
}
