/*
 * Groups operations and runs them in order. With two or more items and at least one DbOperation,
 * the whole list runs in one transaction on the database named by the first DbOperation, through a
 * TxAtom that reads the same items list. Otherwise the items run directly without a transaction.
 */
package meldevex.core.operation;

import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.common.tree.ITreeNode;
import meldevex.core.db.Db;
import meldevex.core.db.DbImpl;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;

import java.util.ArrayList;
import java.util.List;

@Model(ns="clmt", type="tx_operation")
public class TxOperation extends Operation {
    private static final long serialVersionUID = 3527623150961235360L;
    @Prop(name= "items")
    List<Operation> items;

    public TxOperation() {
        this.items = new ArrayList<Operation>();
    }

    public List<Operation> getItems() {
        return items;
    }

    public void setItems(List<Operation> value) {
        items = value;

    }

    public Operation findOperation(String name) {
        for (Operation item : items) {
            // A null name throws, since equals is called on it; the first item with a matching
            // name wins.
            if (name.equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    protected String findDbName() {
        for (Operation item : items) {
            if (item instanceof DbOperation) {
                DbOperation dbOp = (DbOperation) item;
                return dbOp.getDbName();
            }
        }
        return null;
    }

    @Override
    protected boolean execute(ScriptContext pCtx) {
        // A single item or an empty list skips the transaction.
        String dbName = (items.size() <= 1) ? null : findDbName();
        if (dbName == null) {
            boolean isOK = true;
            for (Operation item : items) {
				// && stops calling perform after the first failure, so the remaining items do not
				// run.
				isOK = isOK && item.perform(pCtx);
            }
            return isOK;
        } else {
            DbImpl db = Db.use(dbName);
            if (db != null) {
                TxAtom atom = new TxAtom(this, pCtx);
                // False when no database is found for the name or the transaction reports failure.
                if (db.tx(atom)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public List<? extends ITreeNode> getChildren() {
        return items;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    protected void doBindParams(TemplateResolver pBinder) {
        for (Operation item : this.items) {
            item.bindParams(pBinder);
        }
    }
}
