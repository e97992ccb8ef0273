/*
 * Exercises the expression engine through ExprKit.evaluate and ExprKit.validate, plus a few direct
 * calls to ValueOps and Coercion. Each test puts Java values into a ScriptContext as variables and
 * checks what an expression starting with '=' returns. ExprKit.init runs once before any test. A
 * context passed to several evaluate calls carries state from one call to the next, as assign
 * shows, while the one-argument eval gives each expression a fresh, empty context.
 */
package meldevex.core.expr;

import meldevex.core.builtin.Coercion;
import meldevex.core.db.Record;
import meldevex.core.eval.ValueOps;
import meldevex.core.query.DataSet;
import meldevex.core.query.LikeCondition;
import org.junit.BeforeClass;
import org.junit.Test;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The jobs of the expression engine, each through ExprKit.
 */
public class ExprKitTest {

	@BeforeClass
	public static void init() {
		ExprKit.init();
	}

	private static Object eval(String expr, ScriptContext ctx) {
		return ExprKit.evaluate(expr, ctx);
	}

	private static Object eval(String expr) {
		return eval(expr, new ScriptContext());
	}

	@Test
	public void arithmeticComparisonAndLogic() throws Exception {
		// Multiplication binds before addition, so 1+2*3 is 7; the parentheses on the next line
		// raise it to 9.
		assertEquals(7, eval("=1+2*3"));
		assertEquals(9, eval("=(1+2)*3"));
		// Dividing two integers is not truncated: 10/4 gives the Double 2.5, not 2.
		assertEquals(2.5, eval("=10/4"));
		// A string on the left of + turns it into concatenation, so 'a'+1 is the text a1.
		assertEquals("a1", eval("='a'+1"));
		assertEquals(true, eval("='abc' == 'abc' && 3 >= 2 || false"));
		ScriptContext ctx = new ScriptContext();
		ctx.put("d", new SimpleDateFormat("yyyy-MM-dd").parse("2020-08-01"));
		assertEquals(true, eval("=d < Date('2021-01-01') && !(d > Date())", ctx));
		// a Double or a Long meets a BigDecimal at its exact value
		ctx.put("big", new BigDecimal("1"));
		ctx.put("n", 12345678901234567L);
		// assertEquals goes through BigDecimal.equals, which also compares scale, so the sum must
		// come back as 1.1 with one decimal place.
		assertEquals(new BigDecimal("1.1"), eval("=big + 0.1", ctx));
		// 1 + 12345678901234567 is exactly 12345678901234568, so the Long's last digit has to
		// survive the addition.
		assertEquals(new BigDecimal("12345678901234568"), eval("=big + n", ctx));
	}

	@Test
	public void valueOpsDates() throws Exception {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// parseDate's result is cast to Date, then formatted back with the same pattern to show
		// every field was read.
		assertEquals("2021-03-04 05:06:07", fmt.format((Date) ValueOps.parseDate("2021-03-04 05:06:07")));
		// two threads formatting with one pattern each get their own date's text
		final List<String> wrong = Collections.synchronizedList(new ArrayList<String>());
		Thread[] threads = new Thread[2];
		for (int t = 0; t < threads.length; t++) {
			// Each thread gets its own date, and the text it should see is made here on the main
			// thread before that thread starts.
			final Date date = fmt.parse(t == 0 ? "2001-01-01 01:01:01" : "2022-12-22 22:22:22");
			final String text = fmt.format(date);
			threads[t] = new Thread() {
				public void run() {
					// The loop stops after 20000 calls or as soon as either thread has recorded a
					// wrong text.
					for (int i = 0; i < 20000 && wrong.isEmpty(); i++) {
						String s = ValueOps.format(date, "yyyy-MM-dd HH:mm:ss");
						if (!text.equals(s))
							wrong.add(s);
					}
				}
			};
			threads[t].start();
		}
		// Joining both threads first makes the list complete before it is checked.
		for (Thread thread : threads)
			thread.join();
		// Comparing with an empty list rather than testing isEmpty puts any wrong texts into the
		// failure message.
		assertEquals(new ArrayList<String>(), wrong);
	}

	@Test
	public void variablesMembersMethodsAndJson() {
		ScriptContext ctx = new ScriptContext();
		Map<String, Object> user = new HashMap<String, Object>();
		user.put("name", "tom");
		ctx.put("user", user);
		assertEquals("TOM", eval("=user.name.toUpperCase()", ctx));
		// An object literal comes back as a Map and an array literal as a List of Integers.
		Map<?, ?> json = (Map<?, ?>) eval("={name:'roles', ids:[1, 2]}", ctx);
		assertEquals("roles", json.get("name"));
		assertEquals(Arrays.asList(1, 2), json.get("ids"));
		// @QueryMeta methods of a data set: the filter is evaluated against each row
		List<Record> rows = new ArrayList<Record>();
		for (int age : new int[] { 20, 10, 30 }) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("age", age);
			rows.add(new Record(row));
		}
		ctx.put("query", new DataSet("query", rows));
		// Of the ages 20, 10 and 30, only 20 and 30 pass age >= 18, giving two rows.
		assertEquals(2, ((List<?>) eval("=query.list(age >= 18)", ctx)).size());
		assertEquals(3, eval("=query.count()", ctx));
		// A column read straight from the data set gives the first row's value, 20.
		assertEquals(20, eval("=query.age", ctx));
		// The filtered list keeps row order, so index 1 is the row with age 30.
		assertEquals(30, eval("=query.list(age >= 18)[1].age", ctx));
	}

	@Test
	public void logicFunctions() {
		ScriptContext ctx = new ScriptContext();
		ctx.put("code", 1);
		assertEquals("ok", eval("=if(code==1, 'ok', 'cancel')", ctx));
		assertEquals("b", eval("=case(code==0, 'a', code==1, 'b', 'c')", ctx));
		assertEquals("x", eval("=nvl(null, 'x')", ctx));
		assertNull(eval("=bind(code)", ctx));
		// for: $for_rtn collects, $for_item and $for_index walk the list; the stop condition ends it
		assertEquals(Arrays.asList("0:a", "1:b"),
				eval("=for([], ['a','b','c'], $for_rtn.push($for_index + ':' + $for_item), $for_index == 2)", ctx));
		// With no stop condition every item is visited, and the list given as the first argument
		// is what comes back.
		assertEquals(Arrays.asList(10, 20), eval("=for([], [1,2], $for_rtn.push($for_item * 10))", ctx));
	}

	@Test
	public void scriptFunctions() throws Exception {
		ScriptContext ctx = new ScriptContext();
		// The pattern follows DecimalFormat: 1234.5 with '#,##0.00' gives 1,234.50.
		assertEquals("1,234.50", eval("=format(1234.5, '#,##0.00')", ctx));
		// With false the text has 32 characters.
		assertEquals(32, ((String) eval("=uuid(false)", ctx)).length());
		// values flattens nested lists and extra arguments into one list: [1, [2]] and 3 give [1,
		// 2, 3].
		assertEquals(Arrays.asList(1, 2, 3), eval("=values([1, [2]], 3)", ctx));
		assertEquals("b", eval("=get({a:'b'}, 'a')", ctx));
		// assign stores n in ctx and returns 5; the next call uses the same ctx and so sees n, 5 +
		// 1 = 6.
		assertEquals(5, eval("=assign('n', 5)", ctx));
		assertEquals(6, eval("=n + 1", ctx));
		// sum takes lists and plain values together and returns a Double even for integers: 1 + 2
		// + 3 = 6.0.
		assertEquals(6.0, eval("=sum([1, 2], 3)", ctx));
		assertEquals(2.0, eval("=avg([1, 2, 3])", ctx));
	}

	@Test
	public void namespaces() throws Exception {
		ScriptContext ctx = new ScriptContext();
		List<Object> items = new ArrayList<Object>();
		for (int i = 1; i <= 4; i++) {
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("value", i);
			items.add(m);
		}
		ctx.put("list", items);
		assertEquals(true, eval("=Str.isBlank('  ')", ctx));
		// Only the values 3 and 4 pass $for_item.value > 2.
		assertEquals(2, ((List<?>) eval("=List.filter(list, $for_item.value > 2)", ctx)).size());
		// filterFirst returns the first matching map itself, the one with value 2 at index 1.
		assertEquals(items.get(1), eval("=List.filterFirst(list, $for_item.value % 2 == 0)", ctx));
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ctx.put("t", fmt.parse("2020-08-01 13:14:15"));
		assertEquals("2020-08-01 00:00:00", fmt.format((Date) eval("=DateUtil.dayStart(t)", ctx)));
		// The argument is concatenated before SQL.like sees it, and the result is a LikeCondition,
		// not a string.
		LikeCondition like = (LikeCondition) eval("=SQL.like('%' + 'a' + '%')", ctx);
		assertEquals("%a%", like.getValue());
		// Math.max(1, 2.6) is 2.6 and Math.round turns it into the Long 3.
		assertEquals(3L, eval("=Math.round(Math.max(1, 2.6))", ctx));
		// JSON.parse gives numbers as Doubles, so a is 1.0.
		assertEquals(1.0, eval("=JSON.parse('{\"a\":1}').a", ctx));
		assertEquals("{\"a\":\"b\"}", eval("=JSON.stringify({a:'b'})", ctx));
		// parseInt reads the leading digits and ignores the rest: '12px' gives 12.
		assertEquals(12, eval("=parseInt('12px')", ctx));
		assertEquals(1.5, eval("=parseFloat('1.5kg')", ctx));
		assertEquals(true, eval("=isNaN('abc')", ctx));
		assertEquals("a%20b%26c", eval("=encodeURIComponent('a b&c')", ctx));
		assertEquals("3-2-1", eval("=[1,2,3].reverse().join('-')", ctx));
		assertEquals("BC", eval("='abc'.substring(1).toUpperCase()", ctx));
		assertEquals("2.35", eval("=(2.345).toFixed(2)", ctx));
		// getYear gives the full year, not the offset from 1900 that java.util.Date.getYear
		// returns.
		assertEquals(2020, eval("=Date('2020-08-01').getYear()", ctx));
		assertEquals(5, eval("=Date('2021-03-04 05:06:07').getHours()", ctx));
		// splice removes deleteCount items from start, inserts the rest there, returns the removed
		List<Object> array = new ArrayList<Object>(Arrays.asList(1, 2, 3, 4));
		ctx.put("array", array);
		// splice works on the Java list in the context itself: from [1, 2, 3, 4] it takes 2 and 3
		// out, puts 'x' at index 1 and leaves [1, 'x', 4].
		assertEquals(Arrays.asList(2, 3), eval("=array.splice(1, 2, 'x')", ctx));
		assertEquals(Arrays.asList(1, "x", 4), array);
	}

	@Test
	public void nullArgumentsAndCastTargets() {
		// A null given to concat is added as an element, not skipped.
		assertEquals(Arrays.asList(1, null), eval("=[1].concat(null)"));
		// A null start leaves the whole text.
		assertEquals("abc", eval("='abc'.substring(null)"));
		// The text 'x' casts to true.
		assertEquals(true, Coercion.castTo("x", boolean.class));
		// An empty string cast to Character gives the char 0.
		assertEquals((char) 0, Coercion.castTo("", Character.class));
	}

	@Test
	public void validateAndUnknownNames() {
		// validate takes the text without '=' and returns null when it is well formed.
		assertNull(ExprKit.validate("if(a > 1, b, c)"));
		assertNotNull(ExprKit.validate("(a + 1"));
		// A comma outside any call or literal is reported as an error.
		assertNotNull(ExprKit.validate("a, b"));
		try {
			eval("=nosuch + 1");
			fail();
		} catch (RuntimeException e) {
			// An unknown variable raises a RuntimeException whose message names it.
			assertTrue(e.getMessage(), e.getMessage().contains("nosuch"));
		}
		try {
			eval("=nosuch(1)");
			fail();
		} catch (RuntimeException e) {
			// For an unknown function the message names it with parentheses, which tells it apart
			// from an unknown variable.
			assertTrue(e.getMessage(), e.getMessage().contains("nosuch()"));
		}
	}
}
