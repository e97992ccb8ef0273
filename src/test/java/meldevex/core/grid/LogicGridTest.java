package meldevex.core.grid;

import meldevex.api.clmt.ClmtPlugin;
import meldevex.common.Empty;
import meldevex.common.JsonKit;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.calc.CalcException;
import meldevex.core.calc.CyclicRefException;
import meldevex.core.expr.ExprKit;
import meldevex.core.expr.ScriptContext;
import meldevex.core.expr.TemplateScope;
import meldevex.core.io.ModelCodec;
import meldevex.core.webapp.Meldevex;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The logic grids of src/test/resources/meldevex/core/grid/templets, rendered in a context of the
 * test's own: ScriptContext.getOrCreateInstance gives none while the licence check refuses. The
 * check also keeps the copies of a data-bound cell out of the grid's calculation run, so only the
 * copies that other cells refer to get calculated.
 */
public class LogicGridTest {

	@BeforeClass
	public static void start() {
		Templet.setLoader(null);
		ClmtPlugin.start("meldevex/core/grid/clmt.xml");
	}

	@AfterClass
	public static void stop() {
		ClmtPlugin.stop();
		Meldevex.stop();
		Templet.setLoader(null);
	}

	private static Map<String, Object> render(String name) {
		return new TemplateRenderer().render((Templet) Templet.getLoader().loadTemplet(name), null, new ScriptContext());
	}

	@Test
	public void gridCalculatesItsCellsAndOutputs() {
		Map<String, Object> result = render("grid");
		// A2 binds [10, 20, 30] down the rows; B2 = A2*2 and C2 = row() are copied with it
		assertEquals("[{\"items\":[{\"double\":20,\"C2\":2},{\"double\":40,\"C2\":null},{\"double\":60,\"C2\":null}]}]",
				JsonKit.valToJson(result.get("out")));
		Map<String, Object> top = new LinkedHashMap<String, Object>();
		top.put("A1", 1);
		top.put("B1", 2);
		top.put("sum", 3);
		assertEquals(top, result.get("top"));
		assertEquals(Arrays.asList(top), result.get("rows"));
		assertEquals(5.0, result.get("filtered"));
		assertEquals(6.0, result.get("region"));
		assertEquals(4, result.get("named"));
		// an output over a range that holds no cell gives an empty result
		assertEquals(Arrays.asList(), result.get("none"));

		Grid grid = ((LogicGrid) result.get("grid")).getGrid();
		// two rows inserted for the copies; the row and the column whose filter is false removed
		assertEquals(5, grid.getRowCount());
		assertEquals(3, grid.getColCount());
		assertEquals(30, grid.getCellAt(3, 0).getData());
		// sum(cells(A2)), sum(region(A1, B1, this > 1)), sum(cells(B2)) in the row below the copies
		assertEquals(60.0, grid.getCellAt(4, 0).getData());
		assertEquals(2.0, grid.getCellAt(4, 1).getData());
		assertEquals(120.0, grid.getCellAt(4, 2).getData());
		String json = JsonKit.valToJson(result.get("grid"));
		assertTrue(json, json.startsWith("{\"name\":\"g\",\"rowCount\":5,\"colCount\":3,"));
		assertTrue(json, json.contains("{\"rowIndex\":2,\"colIndex\":1,\"value\":40,\"label\":\"double\"}"));
		assertTrue(json, !json.contains("hidden") && !json.contains("gone"));
	}

	@Test
	public void removingTheTopRowsOrLeftColumnsOfASpanningCell() {
		// A1 spans three rows, then three columns; with its first two removed it stays at A1
		Grid grid = new Grid(4, 1);
		grid.mergeCells(0, 0, 2, 0);
		grid.removeRows(0, 2);
		assertEquals(0, grid.getCellAt(0, 0).getRowIndex());
		grid = new Grid(1, 4);
		grid.mergeCells(0, 0, 0, 2);
		grid.removeColumns(0, 2);
		assertEquals(0, grid.getCellAt(0, 0).getColIndex());
	}

	@Test
	public void cellsBoundToRecordsGiveTheirFields() {
		assertEquals("[{\"items\":[{\"name\":\"pen\",\"total\":6}]}]",
				JsonKit.valToJson(render("records").get("out")));
	}

	@Test
	public void dataBindRunsTheComponentItNames() {
		// codes is a templet variable that only the dataBind of A1 names
		Grid grid = ((LogicGrid) render("bind").get("g")).getGrid();
		assertEquals(3, grid.getRowCount());
		assertEquals(30, grid.getCellAt(2, 0).getData());
	}

	@Test
	public void mergedCellCopiesWithTheCellsBesideIt() {
		// A1 binds [1, 10] over two rows, its covered slot written as an empty item; B2 = A1*20,
		// whose copies sum(cells(B2)) below calculates
		Grid grid = ((LogicGrid) render("merged").get("m")).getGrid();
		assertEquals(20, grid.getCellAt(1, 1).getData());
		assertEquals(200, grid.getCellAt(3, 1).getData());
	}

	@Test
	public void cellStillToBeCopiedReadFromOutsideLeavesTheCallersScope() {
		Cell cell = ModelCodec.parseXmlAs(new ByteArrayInputStream(("<l_cell rowIndex=\"0\" colIndex=\"0\">"
				+ "<replication dataBind=\"=[1, 2]\" dimension=\"1\"/><props value=\"=1\"/></l_cell>").getBytes(StandardCharsets.UTF_8)),
				Cell.class, "clmt");
		cell.setUp();
		final int[] popped = { 0 };
		ScriptContext ctx = new ScriptContext();
		ctx.pushScope(new TemplateScope() {
			@Override
			public void onReset() {
				popped[0]++;
			}
		});
		ScriptContext.setCurrent(ctx);
		try {
			cell.get();
			fail("a cell still to be copied was read");
		} catch (CyclicRefException e) {
			assertEquals(0, popped[0]);
		}
		// the same guard around a callback
		try {
			new Cell() {
				@Override
				public Object get() {
					setValue(Empty.NULL);
					return callWithGuard(VALUE, args -> null, ctx);
				}
			}.get();
			fail("a callback ran on a cell still to be copied");
		} catch (CyclicRefException e) {
			assertEquals(0, popped[0]);
		}
	}

	@Test
	public void cyclicReferenceAndGridFunctionsOutsideAGridAreReported() {
		try {
			render("cycle");
			fail("cycle not reported");
		} catch (CalcException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("[单元格B1]与[单元格A1]循环引用"));
		}
		ScriptContext ctx = new ScriptContext();
		ScriptContext.setCurrent(ctx);
		try {
			ExprKit.evaluate("=col()", ctx);
			fail("col() outside a grid");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("col()函数只能在逻辑矩阵的单元格或列上使用"));
		}
	}
}
