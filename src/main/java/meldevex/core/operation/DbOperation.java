package meldevex.core.operation;

import meldevex.common.model.Prop;
import meldevex.core.db.Db;
import meldevex.core.db.DbImpl;
import meldevex.core.expr.ScriptContext;

import java.util.List;
import java.util.Map;

/**
 * An operation that writes to a data source: the named one, or the current one.
 */
public abstract class DbOperation extends Operation {
    private static final long serialVersionUID = 2094843177205733071L;

    @Prop(name = "dataSource")
    private String dbName;

    /**
     * The configured name, or the current data source's name when none is set.
     */
    public String getDbName() {
        return dbName != null || Db.use() == null ? dbName : Db.use().getDataSource().getConfig().getName();
    }

    protected DbImpl getDb() {
        return dbName != null ? Db.use(dbName) : Db.use();
    }

    /**
     * The rows the multi-valued expressions spread into, or null when there are none.
     */
    protected List<Map<String, Object>> evaluateRows(ExpressionEngine engine, ScriptContext context) {
        if (engine == null || engine.getEntries().isEmpty()) {
            return null;
        }
        RecordCollector collector = new RecordCollector();
        for (ValueEntry entry : engine.getEntries()) {
            collector.addValue(entry, entry.getSource().evaluate(context));
        }
        return collector.toMaps();
    }

    /**
     * Binds one row's values in the current scope, where the registered expressions read them.
     */
    protected void bindRow(Map<String, ?> row, ScriptContext context) {
        for (Map.Entry<String, ?> entry : row.entrySet()) {
            context.put(entry.getKey(), entry.getValue());
        }
    }
}
