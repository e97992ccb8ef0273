/*
 * Runs a templet's table_query against the database set up in setUpClass and checks which rows
 * come back. setUpClass registers the data source tqtest and recreates table dx_tq with five rows;
 * tearDownClass drops it. render builds templet XML around the query q, parses it with ModelCodec
 * and renders it with TemplateRenderer; names reads the name column of the DataSet the result
 * holds under q, while values renders variables placed after a query. Tests vary the fieldsWhere
 * attributes, the where text, extra attributes and request data, then compare names in id order.
 */
package meldevex.core.query;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.db.Db;
import meldevex.core.db.DbConfig;
import meldevex.core.db.DbImpl;
import meldevex.core.expr.ScriptContext;
import meldevex.core.io.ModelCodec;
import meldevex.core.log.MeldevexLog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A templet's table_query over MariaDB: fieldsWhere conditions from SQL.* and a where clause with
 * @variables, values bound as parameters.
 */
public class TableQueryTest {

	/**
	 * Connection to the tqtest data source, used by setup and teardown.
	 */
	private static DbImpl db;

	@BeforeClass
	public static void setUpClass() {
		MeldevexLog.init();
		Db.test("tqtest", DbConfig.DB_MYSQL, "jdbc:mysql://127.0.0.1:3306/test", "root", "", false);
		db = Db.use("tqtest");
		db.update("drop table if exists dx_tq");
		db.update("create table dx_tq (id int primary key, name varchar(20), age int, type varchar(5))");
		// The rows are 1 ann 30 a, 2 bob 20 b, 3 cid 40 a, 4 dan null b, 5 o'ne 50 c; the doubled
		// quote stores one quote in the name, and dan's null age is what the null and comparison
		// cases below rely on.
		db.update("insert into dx_tq values (1,'ann',30,'a'),(2,'bob',20,'b'),(3,'cid',40,'a'),(4,'dan',null,'b'),(5,'o''ne',50,'c')");
	}

	@AfterClass
	public static void tearDownClass() {
		db.update("drop table if exists dx_tq");
	}

	/**
	 * The names the query q finds, rendered as the templet's target.
	 */
	private static List<Object> names(String fieldsWhere, String where) {
		// A fresh empty map gives render no request data, so the target defaults to q.
		return names(render("", fieldsWhere, where, new HashMap<String, Object>()).get("q"));
	}

	private static List<Object> names(Object q) {
		List<Object> names = new ArrayList<>();
		for (DataRow row : ((DataSet) q).getRows()) {
			names.add(row.getRecord().getData("name"));
		}
		return names;
	}

	/**
	 * Renders the templet, with more attributes on q, for the target q unless the data name others.
	 */
	private static Map<String, Object> render(String attributes, String fieldsWhere, String where, Map<String, Object> data) {
		// The results hold age1 = 25, nm = the string o'ne, and sub, which selects the ids of type
		// a rows (1 and 3); the outputs hold q, ordered by id, and pages, listing the page count,
		// total count and sub's row count.
		String xml = "<templet><target><results>"
				+ "<variable name=\"age1\" assignment=\"=25\"/>"
				+ "<variable name=\"nm\" assignment=\"=&quot;o'ne&quot;\"/>"
				+ "<table_query name=\"sub\" table=\"dx_tq\" dataSource=\"tqtest\"><fields><item>id</item></fields>"
				+ "<fieldsWhere type=\"='a'\"/></table_query>"
				+ "</results><outputs>"
				+ "<table_query name=\"q\" table=\"dx_tq\" dataSource=\"tqtest\" suffix=\"order by id\" " + attributes + ">"
				+ "<fieldsWhere " + fieldsWhere + "/>"
				+ (where != null ? "<where>" + where + "</where>" : "")
				+ "</table_query><variable name=\"pages\" assignment=\"=[$pageCount, $totalCount, sub.count()]\"/></outputs></target></templet>";
		Templet templet = ModelCodec.parseXmlAs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				Templet.class, "clmt");
		// putIfAbsent keeps a target the caller already set, such as q,pages in
		// requestGivesThePage.
		data.putIfAbsent("target", "q");
		return new TemplateRenderer().render(templet, data, new ScriptContext());
	}

	@Test
	public void conditionsFromSqlFunctions() {
		assertEquals(Arrays.asList("ann"), names("name=\"=SQL.like('a%')\"", null));
		// Excluding names ending in n drops ann and dan.
		assertEquals(Arrays.asList("bob", "cid", "o'ne"), names("name=\"=SQL.notLike('%n')\"", null));
		assertEquals(Arrays.asList("ann", "cid"), names("age=\"=SQL.between(25, 45)\"", null));
		// dan's null age fails every comparison, so only bob (20) is below 30.
		assertEquals(Arrays.asList("bob"), names("age=\"=SQL.lt(30)\"", null));
		assertEquals(Arrays.asList("o'ne"), names("age=\"=SQL.gt(40)\"", null));
		assertEquals(Arrays.asList("ann", "bob"), names("age=\"=SQL.lte(30)\"", null));
		assertEquals(Arrays.asList("cid", "o'ne"), names("age=\"=SQL.gte(40)\"", null));
		assertEquals(Arrays.asList("bob", "dan", "o'ne"), names("type=\"=SQL.notEqual('a')\"", null));
		// Only dan and o'ne have ids, 4 and 5, outside 1 to 3.
		assertEquals(Arrays.asList("dan", "o'ne"), names("id=\"=SQL.notIn([1, 2, 3])\"", null));
		assertEquals(Arrays.asList("bob", "o'ne"), names("age=\"=SQL.fieldOr(SQL.lt(25), SQL.gt(45))\"", null));
		assertEquals(Arrays.asList("ann", "cid"), names("age=\"=SQL.fieldAnd(SQL.gt(25), SQL.lt(45))\"", null));
		// The statement text follows the field as given, matching only dan's null age.
		assertEquals(Arrays.asList("dan"), names("age=\"=SQL.statement('is null')\"", null));
		// sub yields ids 1 and 3, so the subquery condition keeps ann and cid.
		assertEquals(Arrays.asList("ann", "cid"), names("id=\"=SQL.subquery(sub)\"", null));
	}

	@Test
	public void plainValuesAndDisabled() {
		// A list becomes an in condition: types a and c.
		assertEquals(Arrays.asList("ann", "cid", "o'ne"), names("type=\"=['a', 'c']\"", null));
		assertEquals(Arrays.asList("dan"), names("age=\"=null\"", null));
		// dan is type b but has no age, so notEqual(null) drops him, and $disabled leaves id with
		// no condition at all.
		assertEquals(Arrays.asList("ann", "bob", "cid"), names("type=\"=['a', 'b']\" age=\"=SQL.notEqual(null)\" id=\"=$disabled\"", null));
	}

	@Test
	public void whereWithVariablesBindsValues() {
		// a name shaped like a cell id (age1) is still a plain value
		assertEquals(Arrays.asList("cid"), names("type=\"='a'\"", "age &gt; @age1 and name &lt;&gt; 'ann'"));
		// a value with a quote works only as a bound parameter
		assertEquals(Arrays.asList("o'ne"), names("age=\"=SQL.gte(0)\"", "name = @nm or name = @(nm + 'x')"));
		// The subquery also works inside an @(...) expression in the where clause, again giving
		// ids 1 and 3.
		assertEquals(Arrays.asList("ann", "cid"), names("age=\"=SQL.notEqual(null)\"", "id in @(SQL.subquery(sub))"));
	}

	/**
	 * The values of the assignments v0, v1, ... after the query q, rendered as the targets.
	 */
	private static List<Object> values(String query, String... assignments) {
		// Each assignment becomes a variable v0, v1, ... after the query, and all of them are
		// named as targets, comma-separated.
		StringBuilder xml = new StringBuilder("<templet><target><outputs>").append(query);
		List<String> targets = new ArrayList<>();
		for (int i = 0; i < assignments.length; i++) {
			targets.add("v" + i);
			xml.append("<variable name=\"v" + i + "\" assignment=\"" + assignments[i] + "\"/>");
		}
		xml.append("</outputs></target></templet>");
		Templet templet = ModelCodec.parseXmlAs(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)),
				Templet.class, "clmt");
		Map<String, Object> data = new HashMap<>();
		data.put("target", String.join(",", targets));
		return new ArrayList<>(new TemplateRenderer().render(templet, data, new ScriptContext()).values());
	}

	/**
	 * %s takes extra attributes for q; the element has no fieldsWhere, so q reads every row.
	 */
	private static final String Q = "<table_query name=\"q\" table=\"dx_tq\" dataSource=\"tqtest\" suffix=\"order by id\"%s/>";

	@Test
	public void dataSetMethodsReadRowFields() {
		// the arguments of the query methods are row fields, or templet variables where the templet has them
		assertEquals(Arrays.asList(2, Arrays.asList("cid", "o'ne"), 70.0),
				values(String.format(Q, "") + "<variable name=\"lim\" assignment=\"=35\"/>", "=q.count(type=='a')",
						"=q.select(name, age &gt; lim)", "=q.sum(age, type=='a')"));
	}

	@Test
	public void queryItsConditionSkippedIsNotExecuted() {
		// With condition false the query is skipped, so isExe reports false.
		assertEquals(Arrays.asList(false), values(String.format(Q, " condition=\"=false\""), "=q.isExe()"));
	}

	@Test
	public void textVariablesGiveSql() {
		// ${...} is SQL text, in which @ references are bound; its names are run first
		assertEquals(Arrays.asList("cid"), names("type=\"='a'\"", "${SQL.and('age &gt; @age1', 'id &gt; 1')}"));
		// age1 is 25, so the extra column k is 25 - 23 = 2.
		Object q = render("extraColumns=\"${age1 - 23} as k\"", "id=\"=1\"", null, new HashMap<String, Object>()).get("q");
		assertEquals(2, ((Number) ((DataSet) q).getRows().get(0).getRecord().getData("k")).intValue());
	}

	@Test
	public void requestGivesThePage() {
		Map<String, Object> data = new HashMap<>();
		data.put("target", "q,pages");
		data.put("$pageNum", "2");
		data.put("$pageSize", "2");
		// An empty fieldsWhere gives no conditions, so all five rows are paged two at a time in id
		// order.
		Map<String, Object> result = render("", "", null, data);
		// Page 2 of size 2 holds the third and fourth rows by id; five rows in pages of two give 3
		// pages and a total count of 5, a long, while sub still counts its 2 rows.
		assertEquals(Arrays.asList("cid", "dan"), names(result.get("q")));
		// only the target q is paged, not sub
		assertEquals(Arrays.asList(3, 5L, 2), result.get("pages"));
	}
}
