/*
 * Runs a templet's operations against a real table, dx_op, in a database registered as optest. The
 * table is created once per class, emptied before each test and dropped after all of them; its
 * code column is unique. run builds a templet from the shared variables, the given operations and
 * outputs, renders it with the name of one operation or output as target and returns that target's
 * result, so a single operations string can serve several steps in turn. row reads a row back by
 * code for the checks, giving null when there is none.
 */
package meldevex.core.operation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meldevex.core.api.Component;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.api.TempletLoader;
import meldevex.core.component.RefResource;
import meldevex.core.db.Db;
import meldevex.core.db.DbConfig;
import meldevex.core.db.DbImpl;
import meldevex.core.db.Record;
import meldevex.core.expr.ScriptContext;
import meldevex.core.io.ModelCodec;
import meldevex.core.log.MeldevexLog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A templet's sql_operation, table_operation, tx_operation and ref_operation_set over MariaDB.
 */
public class OperationTest {

	private static DbImpl db;

	/**
	 * nm holds o'x, whose single quote would break SQL built as plain text; the value is written
	 * as &quot; inside the XML attribute.
	 */
	private static final String VARIABLES = "<results><variable name=\"code\" assignment=\"='A'\"/>"
			+ "<variable name=\"nm\" assignment=\"=&quot;o'x&quot;\"/>"
			+ "<variable name=\"codes\" assignment=\"=['C', 'D', 'E']\"/></results>";

	@BeforeClass
	public static void setUpClass() {
		MeldevexLog.init();
		Db.test("optest", DbConfig.DB_MYSQL, "jdbc:mysql://127.0.0.1:3306/test", "root", "", false);
		db = Db.use("optest");
		db.update("drop table if exists dx_op");
		// code is unique, which lets rows be found by code and matched by the key fields below.
		db.update("create table dx_op (id int auto_increment primary key, code varchar(10) unique, name varchar(20), qty int)");
	}

	@AfterClass
	public static void tearDownClass() {
		db.update("drop table if exists dx_op");
	}

	@Before
	public void setUp() {
		db.update("delete from dx_op");
	}

	private static <T> T parse(String xml, Class<T> type) {
		// Every model is parsed with "clmt" as the namespace.
		return ModelCodec.parseXmlAs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), type, "clmt");
	}

	/**
	 * Renders the templet with the given operations and outputs, for one target.
	 */
	private static Object run(String operations, String outputs, String target) {
		Templet templet = parse("<templet><target>" + VARIABLES + "<operations>" + operations + "</operations>"
				+ "<outputs>" + outputs + "</outputs></target></templet>", Templet.class);
		Map<String, Object> data = new HashMap<>();
		data.put("target", target);
		// Only the entry named by the target is returned from the rendered map.
		return new TemplateRenderer().render(templet, data, new ScriptContext()).get(target);
	}

	private static String tableOp(String name, int mode, String fields, String where) {
		// Modes as the tests use them: 1 inserts, 2 updates, 3 deletes and 0 inserts or updates
		// depending on whether the keyed row exists.
		return "<table_operation name=\"" + name + "\" table=\"dx_op\" mode=\"" + mode + "\" dataSource=\"optest\"><fields>"
				+ fields + "</fields>" + (where != null ? "<where>" + where + "</where>" : "") + "</table_operation>";
	}

	private static String field(String name, String expression, String extra) {
		return "<field name=\"" + name + "\" expression=\"" + expression + "\" " + extra + "/>";
	}

	private static Record row(String code) {
		return db.findFirst("select * from dx_op where code=?", code);
	}

	@Test
	public void sqlOperationBindsVariables() {
		// @code and @nm bring in the variables, and the name is stored as o'x, quote included.
		run("<sql_operation name=\"ins\" dataSource=\"optest\"><sql>insert into dx_op(code, name, qty) values(@code, @nm, 1)</sql></sql_operation>",
				"", "ins");
		assertEquals("o'x", row("A").getStr("name"));
	}

	@Test
	public void sqlOperationRunsOncePerCellReplica() {
		// The cell binds three values along dimension 1, so it has three copies.
		String grid = "<logic_grid name=\"g\"><grid rowCount=\"1\" colCount=\"1\"><rows><l_row index=\"0\"/></rows>"
				+ "<columns><l_col index=\"0\"/></columns><cells><item><l_cell rowIndex=\"0\" colIndex=\"0\">"
				+ "<replication dataBind=\"=['C', 'D', 'E']\" dimension=\"1\"/></l_cell></item></cells></grid></logic_grid>";
		Templet templet = parse("<templet><target><results>" + grid + "</results><operations>"
				+ "<sql_operation name=\"ins\" dataSource=\"optest\"><sql>insert into dx_op(code, qty) values(@(g.cells('A1')), 4)</sql>"
				+ "</sql_operation></operations></target></templet>", Templet.class);
		Map<String, Object> data = new HashMap<>();
		data.put("target", "ins");
		new TemplateRenderer().render(templet, data, new ScriptContext());
		assertEquals(3, db.find("select * from dx_op where qty=4").size());
		assertNotNull(row("E"));
	}

	@Test
	public void cellCopiesGoIntoTheRowsOfTheCopiesBelowThem() {
		// A1 binds two values along dimension 0 and A2 three values along dimension 1 in the row
		// below it.
		String grid = "<logic_grid name=\"g\"><grid rowCount=\"2\" colCount=\"1\"><rows><l_row index=\"0\"/><l_row index=\"1\"/></rows>"
				+ "<columns><l_col index=\"0\"/></columns><cells><item><l_cell rowIndex=\"0\" colIndex=\"0\">"
				+ "<replication dataBind=\"=['C', 'D']\" dimension=\"0\"/></l_cell></item><item><l_cell rowIndex=\"1\" colIndex=\"0\">"
				+ "<replication dataBind=\"=[1, 2, 3]\" dimension=\"1\"/></l_cell></item></cells></grid></logic_grid>";
		Templet templet = parse("<templet><target><results>" + grid + "</results><operations>"
				+ tableOp("add", 1, field("name", "=g.cells('A1')", "") + field("qty", "=g.cells('A2')", ""), null)
				+ "</operations></target></templet>", Templet.class);
		Map<String, Object> data = new HashMap<>();
		data.put("target", "add");
		new TemplateRenderer().render(templet, data, new ScriptContext());
		// each copy of A2 below C goes into a row with C, found along the column (mode 0)
		assertEquals(3, db.find("select * from dx_op where name='C' and qty in (1, 2, 3)").size());
	}

	@Test
	public void tableOperationInsertUpdateDelete() {
		// The four operations share one string and each run picks one of them; every step relies
		// on the row the step before left behind.
		String ops = tableOp("add", 1, field("code", "=code", "") + field("qty", "=2", ""), null)
				+ tableOp("upd", 2, field("qty", "=7", ""), "code = @code")
				+ tableOp("upd2", 2, field("code", "=code", "key=\"true\"") + field("name", "=nm", ""), null)
				+ tableOp("del", 3, field("code", "=code", ""), null);
		Map<?, ?> added = (Map<?, ?>) run(ops, "", "add");
		// The table's auto_increment id comes back as generatedKey.
		assertNotNull(added.get("generatedKey"));
		assertEquals(2, row("A").getNum("qty").intValue());
		run(ops, "", "upd");
		assertEquals(7, row("A").getNum("qty").intValue());
		run(ops, "", "upd2");
		assertEquals("o'x", row("A").getStr("name"));
		run(ops, "", "del");
		assertNull(row("A"));
	}

	@Test
	public void anOperationRunAgainKeepsNothingOfTheRunBefore() {
		// These three rows are the targets of the batch update by codes below.
		db.update("insert into dx_op(code, qty) values('C', 1), ('D', 1), ('E', 1)");
		Templet templet = parse("<templet><target>" + VARIABLES + "<operations>" + tableOp("add", 1, field("qty", "=2", ""), null)
				+ tableOp("upd", 2, field("code", "=codes", "key=\"true\"") + field("qty", "=3", ""), null)
				+ tableOp("nul", 2, field("code", "=null", "key=\"true\"") + field("qty", "=4", ""), null)
				+ "</operations></target></templet>", Templet.class);
		Map<String, Object> data = new HashMap<>();
		data.put("target", "add");
		Object first = ((Map<?, ?>) new TemplateRenderer().render(templet, data, new ScriptContext()).get("add")).get("generatedKey");
		// The same templet rendered twice inserts twice, so the two keys differ.
		Object second = ((Map<?, ?>) new TemplateRenderer().render(templet, data, new ScriptContext()).get("add")).get("generatedKey");
		assertNotEquals(first, second);
		// the key list of a batch update, once more
		data.put("target", "upd");
		new TemplateRenderer().render(templet, data, new ScriptContext());
		// Rendered a second time, the update by codes still changes the same three rows.
		new TemplateRenderer().render(templet, data, new ScriptContext());
		assertEquals(3, db.find("select * from dx_op where qty=3").size());
		// an update by a null key (the rows added above) does the second time what it did the first
		data.put("target", "nul");
		new TemplateRenderer().render(templet, data, new ScriptContext());
		int once = db.find("select * from dx_op where qty=4").size();
		// The count after the second run must equal the count after the first.
		new TemplateRenderer().render(templet, data, new ScriptContext());
		assertEquals(once, db.find("select * from dx_op where qty=4").size());
	}

	@Test
	public void autoModeWithUniqueKeys() {
		db.update("insert into dx_op(code, name, qty) values('A', 'first', 1)");
		// uniqueType 1 fields are written only on insert and uniqueType 2 fields only on update: A
		// already exists and keeps 'first' but gets qty 5, while the new row B gets 'second' and
		// no qty.
		String fields = field("name", "='second'", "uniqueType=\"1\"") + field("qty", "=5", "uniqueType=\"2\"");
		String ops = tableOp("a", 0, field("code", "='A'", "key=\"true\"") + fields, null)
				+ tableOp("b", 0, field("code", "='B'", "key=\"true\"") + fields, null);
		run(ops, "", "a");
		assertEquals("first", row("A").getStr("name"));
		assertEquals(5, row("A").getNum("qty").intValue());
		run(ops, "", "b");
		assertEquals("second", row("B").getStr("name"));
		assertNull(row("B").getData("qty"));
	}

	@Test
	public void listValuesRunAsBatches() {
		String ops = tableOp("add", 1, field("code", "=codes", "") + field("qty", "=5", ""), null)
				+ tableOp("auto", 0, field("code", "=codes", "key=\"true\"") + field("qty", "=6", ""), null)
				+ tableOp("del", 3, field("code", "=codes", ""), null);
		Map<?, ?> added = (Map<?, ?>) run(ops, "", "add");
		// A list value turns the insert into a batch with one generated key per value: three
		// codes, three keys.
		assertEquals(3, ((List<?>) added.get("generatedKey")).size());
		assertEquals(3, db.find("select * from dx_op where qty=5").size());
		run(ops, "", "auto");
		// The rows inserted by add already exist, so auto mode updates all three to qty 6.
		assertEquals(3, db.find("select * from dx_op where qty=6").size());
		run(ops, "", "del");
		assertEquals(0, db.find("select * from dx_op").size());
	}

	@Test
	public void txOperationRollsItemsBackTogether() {
		String good = tableOp("t1", 1, field("code", "='T'", ""), null);
		run("<tx_operation name=\"tx\"><items>" + good + tableOp("t2", 1, field("code", "='U'", ""), null)
				+ "</items></tx_operation>", "", "tx");
		assertEquals(2, db.find("select * from dx_op").size());
		// The rows from the committed transaction are removed so the next check starts from an
		// empty table.
		db.update("delete from dx_op");
		try {
			run("<tx_operation name=\"tx\"><items>" + good
					+ "<sql_operation name=\"bad\" dataSource=\"optest\"><sql>insert into dx_nothing values(1)</sql></sql_operation>"
					+ "</items></tx_operation>", "", "tx");
			fail();
		} catch (RuntimeException e) {
			// T is gone, so t1's insert was rolled back with the failing item.
			assertNull(row("T"));
		}
	}

	@Test
	public void refOperationSetRunsTheReferencedOperation() {
		final Component lib = parse("<component><group><operations>"
				+ tableOp("add", 1, field("code", "='R'", "") + field("qty", "=3", ""), null)
				+ "</operations></group></component>", Component.class);
		// The loader is static, so it is set here and reset in finally; components are found by
		// the path that RefResource.splitPath makes of the ref, and templets are never loaded
		// through it.
		Templet.setLoader(new TempletLoader() {
			public Object loadTemplet(String id) {
				return null;
			}

			public Object loadComponent(String id) {
				return lib.findNodeByPath(RefResource.splitPath(id));
			}
		});
		try {
			// Here the reference is an output of the templet and the target names it.
			run("", "<ref_operation_set name=\"r\" ref=\"ops.add\"/>", "r");
			assertEquals(3, row("R").getNum("qty").intValue());
			// the same among the operations, beside a plain one
			db.update("delete from dx_op");
			String ops = "<ref_operation_set name=\"r\" ref=\"ops.add\"/>" + tableOp("t", 1, field("code", "='T'", ""), null);
			run(ops, "", "r");
			// The referenced operation and the plain one each run as their own target, and both
			// rows must be present afterwards.
			run(ops, "", "t");
			assertEquals(3, row("R").getNum("qty").intValue());
			assertNotNull(row("T"));
		} finally {
			Templet.setLoader(null);
		}
	}
}
