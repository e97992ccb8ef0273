/*
 * Checks the rules the engine relies on, each test running after ExprKit.init with a fresh
 * ScriptContext. Operator order is checked by worked sums, malformed text must fail both in
 * validate and in evaluate, and arguments of if, nvl, && and || must not be read unless needed.
 * Functions registered in FunctionRegistry under a namespace must be callable and must disappear
 * once the namespace is removed. The splitting and compiling helpers must keep the source text of
 * each piece.
 */
package meldevex.core.expr;

import meldevex.core.eval.FunctionRegistry;
import meldevex.core.eval.QueryException;
import meldevex.core.logic.func.CaseFunction;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The rules the expression jobs rest on: precedence, errors for malformed text, lazy arguments,
 * namespaces, and tokens that keep the source text.
 */
public class ExprRulesTest {

	@BeforeClass
	public static void init() {
		ExprKit.init();
	}

	private static Object eval(String expr) {
		return ExprKit.evaluate(expr, new ScriptContext());
	}

	@Test
	public void precedenceAndAssociativity() {
		// Subtraction groups to the left: (10-4)-3 is 3, whereas 10-(4-3) would be 9.
		assertEquals(3, eval("=10-4-3"));
		// (8/2)/2 is 2.0; grouping to the right would give 8.
		assertEquals(2.0, eval("=8/2/2"));
		assertEquals(-5, eval("=-2*3+1"));
		// * and % are on one level and group left: (2*3)%4 is 2, not 2*(3%4) = 6.
		assertEquals(2, eval("=2*3%4"));
		assertEquals(true, eval("=1+1 == 2 && 3 > 2*1"));
		// ! binds tightest and && before ||: (!false && false) || true is true.
		assertEquals(true, eval("=!false && false || true"));
		assertEquals(false, eval("=!(false || true)"));
	}

	@Test
	public void malformedExpressions() {
		for (String bad : new String[] { "=1 +", "='abc", "=a # b", "=a b", "=f(1,", "={a 1}", "=a.1" }) {
			// validate takes the text without its leading '=', so substring(1) strips it.
			assertNotNull(bad, ExprKit.validate(bad.substring(1)));
			try {
				eval(bad);
				fail(bad);
			} catch (QueryException e) {
				// The message has to carry one of two fixed phrases.
				assertTrue(e.getMessage(), e.getMessage().contains("语法错误") || e.getMessage().contains("引号"));
			}
		}
	}

	@Test
	public void lazyArgumentsAreEvaluatedOnlyWhenRead() {
		assertEquals(1, eval("=if(true, 1, nosuch)"));
		// 0 is not treated as null, so nvl returns it and never reads nosuch.
		assertEquals(0, eval("=nvl(0, nosuch)"));
		assertEquals(false, eval("=false && nosuch"));
		assertEquals(true, eval("=true || nosuch"));
		// $for_item lives in the filter's own scope only
		ScriptContext ctx = new ScriptContext();
		assertEquals(Arrays.asList(2, 3), ExprKit.evaluate("=List.filter([1,2,3], $for_item > 1)", ctx));
		try {
			ExprKit.evaluate("=$for_item", ctx);
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("$for_item"));
		}
	}

	@Test
	public void moduleNamespaces() {
		Map<String, Object> functions = new HashMap<String, Object>();
		functions.put("twice", new ExprFunction("twice", new String[] { "x" }, "x * 2"));
		FunctionRegistry.getInstance().registerFunctions("mod", functions);
		assertEquals(6, eval("=mod.twice(3)"));
		assertTrue(FunctionRegistry.getInstance().getGlobalScope().contains("mod"));
		// FunctionRegistry is a singleton, so without this removal mod would stay registered for
		// later tests; once removed the call fails with a message naming it.
		FunctionRegistry.getInstance().getFunctionTable().getNamespaces().remove("mod");
		try {
			eval("=mod.twice(3)");
			fail();
		} catch (QueryException e) {
			assertTrue(e.getMessage().contains("mod"));
		}
	}

	@Test
	public void tokensKeepTheSourceText() {
		// Commas inside quotes and nested calls split nothing, each piece keeps its quotes and is
		// trimmed, and the leading '=' is optional, as the next call shows.
		assertEquals(Arrays.asList("a == 1", "'x,y'", "f(b, c)"), ExprKit.splitArguments("=case(a == 1, 'x,y', f(b, c))"));
		// Element 1 of the pairs is the trailing default, whose first text is x.
		assertEquals("x", CaseFunction.parsePairs("case(c, 'v', x)").get(1)[0]);
		// commas in list and object literals separate no arguments
		assertEquals(Arrays.asList("h(1)", "[2, 3]", "{a: 1, b: 2}"), ExprKit.splitArguments("case(h(1), [2, 3], {a: 1, b: 2})"));
		// compile keeps the source exactly, spaces included.
		assertEquals(" a +  b.c(d) ", ExprKit.compile("= a +  b.c(d) ").toString());
		// Only variable names come back, in order of appearance: the member c, the function f and
		// the key k are left out.
		assertEquals(Arrays.asList("a", "b", "d", "A1"),
				ExprKit.listNames(ExprKit.compile("=a + b.c + f(d, {k: A1})", true), null));
		// toScript wraps the body as a JavaScript function, renames if to _if and spaces out the
		// comparison, while the quoted 'y' stays as written.
		assertEquals("function f(a){return _if(a > 1,'y',a);}",
				new ExprFunction("f", new String[] { "a" }, "if(a>1, 'y', a)").toScript());
	}
}
