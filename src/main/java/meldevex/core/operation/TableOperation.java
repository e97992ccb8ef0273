/*
 * Writes records into a database table in one of four modes: auto (save or update by key), insert,
 * update or delete. Each run starts with prepare, which rebuilds the per-run fields, compiles
 * field expressions, joins key names and resolves the mode. runOperation then asks evaluateRows
 * for row maps, handles none or one row directly and gathers several into one batch call. The add
 * methods rely on the fields prepare sets, and written data ends up in generatedResult for execute
 * to publish.
 */
package meldevex.core.operation;

import meldevex.common.StrKit;
import meldevex.common.model.Model;
import meldevex.common.model.Prop;
import meldevex.core.db.DbImpl;
import meldevex.core.db.Record;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateResolver;
import meldevex.core.query.DataRow;
import meldevex.core.query.SqlExpression;
import meldevex.core.io.SqlTemplate;
import meldevex.core.eval.Formula;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Model(ns = "clmt", type = "table_operation")
public class TableOperation extends DbOperation {
	private static final long serialVersionUID = -3055802656113135294L;
	/**
	 * Holds one of MODE_AUTO to MODE_DELETE; any other value matches no case and writes nothing.
	 */
	@Prop(name = "mode", defaultValue = "0")
	private int mode;

	@Prop(name = "table")
	private String tableName;
	@Prop(name = "schema")
	private String schemaName;

	@Prop(name = "fields")
	private List<FieldSpec> columns;

	@Prop(name = "where")
	private String whereClause;

	/**
	 * The mode actually used: prepare copies mode and turns auto into insert when no field is a
	 * key.
	 */
	private int resolvedMode;
	private boolean hasWhere;
	/**
	 * Key field names joined with commas in column order, for example "id,code"; null when no
	 * field is a key.
	 */
	private String keyColumns;
	/**
	 * Holds only fields whose expression is not blank; as a HashMap its iteration order, and so
	 * the column order of built SQL, does not follow the fields list.
	 */
	private HashMap<FieldSpec, Formula> columnExprs;
	/**
	 * Slot 0 holds the names with unique type 2 and slot 1 those with type 1; either slot may be
	 * null.
	 */
	private List<String[]> uniqueKeyGroups;
	private ExpressionEngine fieldHelper;
	/**
	 * Stays null for deletes and for updates with a where clause.
	 */
	private Map<String, Object> generatedResult;

	public static final int MODE_AUTO = 0;
	public static final int MODE_INSERT = 1;
	public static final int MODE_UPDATE = 2;
	public static final int MODE_DELETE = 3;


	public TableOperation() {
		this.mode = MODE_AUTO;
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int newValue) {
		mode = newValue;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String newValue) {
		this.tableName = newValue;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public List<FieldSpec> getColumns() {
		return columns;
	}

	public void setColumns(List<FieldSpec> columns) {
		this.columns = columns;
	}

	public String getWhere() {
		return whereClause;
	}

	public void setWhere(String where) {
		this.whereClause = where;
	}

	@Override
	public boolean execute(ScriptContext pCtx) {
		runOperation(pCtx);
		if (this.generatedResult != null) {
			pCtx.putNamedObject(this.name, this.generatedResult);
		}
		return true;
	}

	private String qualifiedTableName() {
		// With schema "s" and table "t" this gives "s.t"; without a schema only the table name.
		return (this.schemaName != null) ? (this.schemaName + '.' + this.tableName) : this.tableName;
	}

	private void addInsert(DbImpl db, ScriptContext pCtx, List<Object> batchElements) {
		// Built in auto mode so a record whose key values are all null is marked for insert before
		// saveOrUpdate sees it.
		Record curr = buildRecord(db, pCtx, MODE_AUTO);
		if (batchElements != null) {
			batchElements.add(curr);
		} else {
			db.saveOrUpdate(qualifiedTableName(), this.keyColumns, curr, this.uniqueKeyGroups);
			rememberResult(curr);
		}
	}

	private Record buildRecord(DbImpl db, ScriptContext pCtx, int recordMode) {
		Record ret = db.newRecord();
		HashMap<String, Object> keyVal = null;
		for (Map.Entry<FieldSpec, Formula> f : this.columnExprs.entrySet()) {
			String fieldNm = f.getKey().getName();
			Object fieldVal = f.getValue().evaluate(pCtx);
			fieldVal = resolveValue(fieldVal, fieldNm);
			ret.setData(fieldNm, fieldVal);
			if (fieldVal instanceof SqlExpression) {
				ret.setHasStatementCol(true);
			} else if (fieldVal == "$disabled") {
				ret.setHasDisabledCol(true);
			}
			if (f.getKey().isKey()) {
				if (keyVal == null) {
					keyVal = new HashMap<String, Object>();
				}
				keyVal.put(fieldNm, fieldVal);
			}
		}
		if (recordMode == MODE_AUTO) {
			// For example a key id evaluating to null marks an insert, while id = 7 leaves the
			// record unmarked.
			if (!hasNonNullValue(keyVal)) {
				ret.setAutoMode("insert");
			}
		}
		return ret;
	}

	private Object resolveValue(Object value, String key) {
		// A formula that yields a whole Map, DataRow or Record is reduced to its entry for this
		// field: {age=3} for field age gives 3, and a Map without the key gives null.
		if (value instanceof Map) {
			return ((Map) value).get(key);
		}
		if (value instanceof DataRow) {
			DataRow row = (DataRow) value;
			return row.getRecord().getData(key);
		}
		if (value instanceof Record) {
			Record r = (Record) value;
			return r.getData(key);
		}
		return value;
	}

	private boolean hasNonNullValue(HashMap<String, Object> r) {
		// A null map, as when no field is a key, counts as having no value.
		if (r == null) {
			return false;
		}
		for (Object o : r.values()) {
			if (o != null) {
				return true;
			}
		}
		return false;
	}

	private void addSave(DbImpl db, ScriptContext pCtx, List<Object> batchElements) {
		// Built in insert mode, so the auto insert flag is never set.
		Record curr = buildRecord(db, pCtx, MODE_INSERT);
		if (batchElements != null) {
			batchElements.add(curr);
		} else {
			db.save(qualifiedTableName(), "_meldevex_generated_key", curr);
			rememberResult(curr);
		}
	}

	/**
	 * 如果只有一项处理数据，设置返回结果
	 */
	private void rememberResult(Record curr) {
		// Only the first record of a run is kept, because prepare clears generatedResult and later
		// calls find it set.
		if (this.generatedResult == null) {
			this.generatedResult = new HashMap<String, Object>(curr.getColumns());
			if (curr.getGeneratedKey() != null) {
				this.generatedResult.put("generatedKey", curr.getGeneratedKey());
			}
		}
	}

	private void collectResults(List<Record> batchElements) {
		// Pivots the batch into column name to list of values: records {a=1} and {a=2} give
		// {a=[1,2]}. A list grows only for records that have that column, and generatedKey only
		// for records with a key, so positions can differ between lists.
		if (this.generatedResult == null) {
			this.generatedResult = new HashMap<String, Object>();
			for (Record r : batchElements) {
				for (Map.Entry<String, Object> entry : r.getColumns().entrySet()) {
					List<Object> records = (List<Object>) this.generatedResult.get(entry.getKey());
					if (records == null) {
						records = new ArrayList<Object>();
						this.generatedResult.put(entry.getKey(), records);
					}
					records.add(entry.getValue());
				}
				if (r.getGeneratedKey() != null) {
					List<Object> records = (List<Object>) this.generatedResult.get("generatedKey");
					if (records == null) {
						records = new ArrayList<Object>();
						this.generatedResult.put("generatedKey", records);
					}
					records.add(r.getGeneratedKey());
				}
			}
		}
	}

	private void addUpdate(DbImpl db, ScriptContext pCtx, List<Object> batchElements) {
		// With a where clause the update is built as SQL and run at once for the current row, even
		// in batch mode, leaving batchElements untouched.
		if (this.hasWhere) {
			List<Object> wParams = new ArrayList<Object>();
			SqlTemplate template = new SqlTemplate(this.whereClause);
			String whereStatement = template.render(pCtx, wParams);
			StringBuilder res = new StringBuilder();
			List<Object> elements = new ArrayList<Object>();
			res.append("update ");
			db.getDataSource().getDialect().appendTableName(res, qualifiedTableName());
			res.append(" set ");
			int checkComma = 0;
			for (Map.Entry<FieldSpec, Formula> f : this.columnExprs.entrySet()) {
				if (checkComma++ > 0) {
					res.append(",");
				}
				db.getDataSource().getDialect().appendObjectName(res, f.getKey().getName());
				Object fieldVal = f.getValue().evaluate(pCtx);
				fieldVal = resolveValue(fieldVal, f.getKey().getName());
				// SqlExpression values are written inline without a placeholder, so the arguments
				// hold only plain values followed by the where parameters: a=1 and b as b+1 give
				// update t set a=?,b=b+1 where ..., with 1 and then the where values.
				if (fieldVal instanceof SqlExpression) {
					SqlExpression exp = (SqlExpression) fieldVal;
					res.append("=").append(exp.getSql());
					continue;
				}
				res.append("=?");
				elements.add(fieldVal);
			}
			res.append(" where ").append(whereStatement);
			elements.addAll(wParams);
			db.update(res.toString(), elements.toArray());
		} else {
			Record curr = buildRecord(db, pCtx, MODE_UPDATE);
			if (batchElements != null) {
				batchElements.add(curr);
			} else {
				db.update(qualifiedTableName(), this.keyColumns, curr);
				rememberResult(curr);
			}
		}
	}

	private void addDelete(DbImpl db, ScriptContext pCtx, List<Object> batchElements) {
		// A where clause deletes at once with the rendered condition, even in batch mode.
		if (this.hasWhere) {
			StringBuilder res = new StringBuilder();
			List<Object> baseElements = new ArrayList<Object>();
			res.append("delete from ");
			db.getDataSource().getDialect().appendTableName(res, qualifiedTableName());
			SqlTemplate template = new SqlTemplate(whereClause);
			String whereStr = template.render(pCtx, baseElements);
			res.append(" where ").append(whereStr);
			db.update(res.toString(), baseElements.toArray());
		} else {
			// Without a where clause all compiled fields, not only key fields, form the match for
			// the delete.
			HashMap<String, Object> keyVal = new HashMap<String, Object>();
			for (Map.Entry<FieldSpec, Formula> f : this.columnExprs.entrySet()) {
				String fieldNm = f.getKey().getName();
				Object fieldVal = f.getValue().evaluate(pCtx);
				fieldVal = resolveValue(fieldVal, fieldNm);
				keyVal.put(fieldNm, fieldVal);
			}
			if (batchElements != null) {
				batchElements.add(keyVal);
			} else {
				db.deleteByFields(qualifiedTableName(), keyVal);
			}
		}
	}

	private List<String> prepare(ScriptContext pCtx) {
		// The five fields assigned here are rebuilt on every run.
		this.resolvedMode = mode;
		this.keyColumns = null;
		this.generatedResult = null;
		this.columnExprs = new HashMap<FieldSpec, Formula>();
		this.fieldHelper = new ExpressionEngine();
		List<String> fieldsList = null;
		List<String> uniqList = null;
		if (this.columns != null) {
			for (FieldSpec f : this.columns) {
				if (f.isKey()) {
					if (this.keyColumns == null) {
						this.keyColumns = f.getName();
					} else {
						this.keyColumns += "," + f.getName();
					}
				} else if (this.resolvedMode == MODE_AUTO) {
					if (f.getUniqueType() != null) {
						if (f.getUniqueType().intValue() == 2) {
							if (fieldsList == null) {
								fieldsList = new ArrayList<String>();
							}
							fieldsList.add(f.getName());
						} else if (f.getUniqueType().intValue() == 1) {
							if (uniqList == null) {
								uniqList = new ArrayList<String>();
							}
							uniqList.add(f.getName());
						}
					}
				}
				if (StrKit.notBlank(f.getExpression())) {
					Formula fm = ExprKit.compile(f.getExpression(), true);
					// A formula that yields several values is registered with fieldHelper, which
					// returns the formula to store; fieldHelper is later passed to evaluateRows.
					if (ExpressionEngine.isMultiValued(fm)) {
						fm = this.fieldHelper.register(fm, pCtx, f.getName());
					}
					this.columnExprs.put(f, fm);
				}
			}
		}
		if (this.resolvedMode == MODE_AUTO) {
			// Auto mode without any key falls back to insert, since there is nothing to update by.
			if (this.keyColumns == null) {
				this.resolvedMode = MODE_INSERT;
			} else {
				if (fieldsList != null || uniqList != null) {
					this.uniqueKeyGroups = new ArrayList<String[]>(2);
					this.uniqueKeyGroups.add(fieldsList != null ? fieldsList.toArray(new String[fieldsList.size()]) : null);
					this.uniqueKeyGroups.add(uniqList != null ? uniqList.toArray(new String[uniqList.size()]) : null);
				}
			}
		}
		this.hasWhere = StrKit.notBlank(this.whereClause);
		return null;
	}

	private void runOperation(ScriptContext pCtx) {
		prepare(pCtx);
		List<Map<String, Object>> values = evaluateRows(this.fieldHelper, pCtx);
		if (values != null) {
			// A scope is pushed only when rows exist and popped under the same condition at the
			// end.
			pCtx.push();
		}
		DbImpl db = getDb();
		// An empty list matches neither branch, so it writes nothing.
		if (values == null || values.size() == 1) {
			if (values != null) {
				bindRow(values.get(0), pCtx);
			}
			switch (this.resolvedMode) {
				case MODE_AUTO:
					addInsert(db, pCtx, null);
					break;
				case MODE_INSERT:
					addSave(db, pCtx, null);
					break;
				case MODE_UPDATE:
					addUpdate(db, pCtx, null);
					break;
				case MODE_DELETE:
					addDelete(db, pCtx, null);
					break;
				default:
					break;
			}
		} else if (values.size() > 1) {
			List<Object> batchElements = new ArrayList<Object>();
			for (Map<String, Object> c : values) {
				bindRow(c, pCtx);
				switch (this.resolvedMode) {
					case MODE_AUTO:
						addInsert(db, pCtx, batchElements);
						break;
					case MODE_INSERT:
						addSave(db, pCtx, batchElements);
						break;
					case MODE_UPDATE:
						addUpdate(db, pCtx, batchElements);
						break;
					case MODE_DELETE:
						addDelete(db, pCtx, batchElements);
						break;
					default:
						break;
				}
			}
			if (batchElements.size() > 0) {
				// Batched writes go in groups of 50, while auto mode hands all records to
				// saveOrUpdate in one call without a size.
				int batchSize = 50;
				switch (this.resolvedMode) {
					case MODE_AUTO:
						db.saveOrUpdate(qualifiedTableName(), this.keyColumns, (List) batchElements, this.uniqueKeyGroups);
						break;
					case MODE_INSERT:
						db.batchSave(qualifiedTableName(), (List) batchElements, batchSize);
						break;
					case MODE_UPDATE:
						db.batchUpdate(qualifiedTableName(), this.keyColumns, (List) batchElements, batchSize);
						break;
					case MODE_DELETE:
						db.batchDelete(qualifiedTableName(), (List) batchElements, batchSize);
						break;
					default:
						break;
				}
				if (this.resolvedMode != MODE_DELETE) {
					collectResults((List) batchElements);
				}
			}
		}
		if (values != null) {
			pCtx.pop();
		}
	}

	@Override
	public boolean isWritable() {
		return true;
	}

	@Override
	protected void doBindParams(TemplateResolver pBinder) {
		// Field expressions are resolved as values and the where clause as text; the results
		// replace them in place on the FieldSpec objects and the field, so the binding stays for
		// later runs.
		if (this.columns != null) {
			for (FieldSpec f : this.columns) {
				if (StrKit.notBlank(f.getExpression())) {
					String newExpr = pBinder.resolveActive(f.getExpression(), TemplateResolver.VALUE_MARKER, this);
					if (newExpr != null) {
						f.setExpression(newExpr);
					}
				}
			}
		}
		if (StrKit.notBlank(this.whereClause)) {
			String newWhere = pBinder.resolveActive(this.whereClause, TemplateResolver.TEXT_MARKER, this);
			if (newWhere != null) {
				this.whereClause = newWhere;
			}
		}
	}
}
