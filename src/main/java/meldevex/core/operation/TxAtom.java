/*
 * Runs the owning TxOperation's items in order with one context as the body of db.tx, returning
 * false at the first failing perform so later items are skipped.
 */
package meldevex.core.operation;

import meldevex.core.db.IAtom;
import meldevex.core.expr.ScriptContext;

class TxAtom implements IAtom {
    final TxOperation owner;
    final ScriptContext context;

    TxAtom(TxOperation txOperation, ScriptContext pCtx) {
        owner = txOperation;
        context = pCtx;
    }

    @Override
    public boolean run() {
        for (Operation item : owner.items) {
            if (!item.perform(context)) {
                return false;
            }
        }
        return true;
    }
}
