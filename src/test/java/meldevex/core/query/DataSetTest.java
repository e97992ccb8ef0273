/*
 * Checks the query methods a DataSet offers inside expressions. Each test evaluates strings
 * through ExprKit against a ScriptContext holding a four-row set named users, then asserts on the
 * rows, values or aggregates returned. setUp rebuilds the context and its rows before every test,
 * so columns added by addCol in one test never reach another. ExprKit.init runs once for the
 * class, before any evaluation.
 */
package meldevex.core.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import meldevex.core.db.QueryRecord;
import meldevex.core.db.Record;
import meldevex.core.db.RecordMetaData;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DataSet methods called from expressions.
 */
public class DataSetTest {

	/**
	 * Rebuilt by setUp for each test; eval reads it, and addColAndIsExe also makes it the current
	 * context.
	 */
	private ScriptContext context;

	private static Record user(String name, String type, int age) {
		Record r = new Record(false);
		r.setData("name", name);
		r.setData("type", type);
		r.setData("age", age);
		return r;
	}

	@BeforeClass
	public static void setUpClass() {
		ExprKit.init();
	}

	@Before
	public void setUp() {
		context = new ScriptContext();
		List<Record> list = new ArrayList<>();
		// Ages 30, 20, 40, 20 and types a, b, a, b give the numbers used below: a total age of 110
		// and two rows of each type.
		list.add(user("ann", "a", 30));
		list.add(user("bob", "b", 20));
		list.add(user("cid", "a", 40));
		list.add(user("dan", "b", 20));
		context.putNamedObject("users", new DataSet("users", list));
	}

	private Object eval(String expr) {
		return ExprKit.evaluate(expr, context);
	}

	private static String nameOf(Object row) {
		return (String) ((DataRow) row).getRecord().getData("name");
	}

	@Test
	public void listFirstCountAndField() {
		// Only ann and cid have age 30 or more; sorted by age with the flag true the test expects
		// cid (40) first, so true orders descending.
		List<?> rows = (List<?>) eval("users.list(age >= 30, age, true)");
		assertEquals(2, rows.size());
		assertEquals("cid", nameOf(rows.get(0)));
		assertEquals("bob", nameOf(eval("users.first(type == 'b')")));
		// Among bob and dan, ordering by name with the flag true puts dan first.
		assertEquals("dan", nameOf(eval("users.first(type == 'b', name, true)")));
		assertNull(eval("users.first(age > 99)"));
		assertEquals(4, ((Number) eval("users.count()")).intValue());
		assertEquals(2, ((Number) eval("users.count(type == 'a')")).intValue());
		// A plain field on the set reads from its first row, ann.
		assertEquals("ann", eval("users.name"));
	}

	@Test
	public void selectAndGet() {
		assertEquals(Arrays.asList("bob", "dan"), eval("users.select(name, age < 30)"));
		// A null filter keeps every row, giving all four ages in descending order.
		assertEquals(Arrays.asList(40, 30, 20, 20), eval("users.select(age, null, true)"));
		// Distinct values keep first-seen order: 30, 20, 40.
		assertEquals(Arrays.asList(30, 20, 40), eval("users.selectDistinct(age)"));
		assertEquals("cid", eval("users.selectFirst(name, age > 30)"));
		assertEquals("dan", eval("users.get(name, type == 'b', true, name)"));
	}

	@Test
	public void aggregates() {
		assertEquals(110.0, ((Number) eval("users.sum(age)")).doubleValue(), 0);
		// bob and dan are the b rows, so (20 + 20) / 2 = 20; a filter matching no row gives null
		// rather than zero.
		assertEquals(20.0, ((Number) eval("users.avg(age, type == 'b')")).doubleValue(), 0);
		assertNull(eval("users.avg(age, type == 'z')"));
		assertEquals(40.0, ((Number) eval("users.max(age)")).doubleValue(), 0);
		assertEquals(30.0, ((Number) eval("users.min(age, type == 'a')")).doubleValue(), 0);
	}

	@Test
	public void groupByField() {
		List<?> groups = (List<?>) eval("users.group(type, age > 20)");
		// Only ann (30) and cid (40) pass age > 20, and both are type a, so there is one group.
		assertEquals(1, groups.size());
		groups = (List<?>) eval("users.group(type)");
		assertEquals(2, groups.size());
		// Groups follow first-seen type order, a then b, so index 1 is the b group of bob and dan.
		GroupDataSet b = (GroupDataSet) groups.get(1);
		assertEquals(2, b.getRows().size());
		assertEquals("bob", nameOf(b.getRows().get(0)));
		// while a group is set, the set's methods run over the group's rows
		b.setChanged(false);
		// With the b group set, the sum is 20 + 20 = 40 instead of 110.
		assertEquals(40.0, ((Number) eval("users.sum(age)")).doubleValue(), 0);
	}

	@Test
	public void addColAndIsExe() {
		eval("users.addCol('adult', age >= 21)");
		// adult is true for ann (30) and cid (40) only; bob and dan are 20.
		assertEquals(2, ((Number) eval("users.count(adult)")).intValue());
		eval("users.addCol({level: 1})");
		// The map form adds level 1 to every row, so the sum is 4.
		assertEquals(4.0, ((Number) eval("users.sum(level)")).doubleValue(), 0);

		// query rows share one metadata: a column added by some rows only
		RecordMetaData meta = new RecordMetaData(false);
		meta.setColNames(new String[] {"age"});
		meta.setColTypes(new int[] {Types.INTEGER});
		List<Record> rows = new ArrayList<>();
		for (int age : new int[] {30, 20}) {
			rows.add(new QueryRecord(meta));
			rows.get(rows.size() - 1).setData("age", age);
		}
		context.putNamedObject("rows", new DataSet("rows", rows));
		eval("rows.addCol(if(age > 25, {a: 1}, {}))");
		// Only the first row, age 30, gets a, yet the second row shows a=null because the column
		// lives in the metadata both rows share.
		assertEquals("{age=20, a=null}", rows.get(1).toString());

		// isExe is evaluated with this context made current; the finally clears it so later tests
		// do not inherit it.
		ScriptContext.setCurrent(context);
		try {
			assertEquals(true, eval("users.isExe()"));
			context.addFlag("users");
			assertEquals(false, eval("users.isExe()"));
		} finally {
			ScriptContext.clearCurrent();
		}
	}
}
