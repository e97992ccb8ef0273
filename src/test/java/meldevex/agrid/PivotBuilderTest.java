/*
 * Tests PivotBuilder on a small pivot. Region, with product nested under it, forms the top header
 * rows, and year forms the left column. setUp builds the payloads and nodes, lays out the matrix
 * from a model spec, and fills eight result cells holding 1 to 8. The tests check the grid's size,
 * spans, headers, body values and JSON, the payload sums over rows and columns, and transposition.
 */
package meldevex.agrid;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.ResultCell;
import meldevex.analysis.QueryResult;
import meldevex.analysis.model.ModelSpec;
import meldevex.api.analy.AnalyManagerTest;
import meldevex.api.analy.IResult;
import meldevex.common.grid.Cell;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PivotBuilderTest {

	/** A query result holding one number, as the generated result classes do. */
	@SuppressWarnings("rawtypes")
	static class Num implements IResult {
		/**
		 * Returned for every indicator name, so the value a cell shows is the one it was built
		 * with.
		 */
		final double v;

		Num(double v) {
			this.v = v;
		}

		public void sumDatas(meldevex.api.analy.IDataItem item) {
		}

		public void sumDatas(IResult result) {
		}

		public double getData(String indName) {
			return v;
		}
	}

	private PivotBuilder builder;
	private Payload product;
	private Payload year;

	/**
	 * Region (N drillable, S) with product (A, B) below it across the top; year (2020, 2021) down
	 * the left.
	 */
	@Before
	public void setUp() throws Exception {
		Payload region = new Payload();
		region.setName("region");
		region.addEntry("North", "N");
		region.addEntry("South", "S");
		// Flags follow entry order: North is drillable and South is not; the JSON test looks for
		// North's drill call.
		region.addFlag(true);
		region.addFlag(false);
		product = new Payload();
		product.setName("product");
		product.addEntry("A", "a");
		product.addEntry("B", "b");
		year = new Payload();
		year.setName("year");
		year.addEntry("2020", "2020");
		year.addEntry("2021", "2021");

		// Nesting product under region gives four leaf columns: N-A, N-B, S-A, S-B.
		PivotNode regionNode = new PivotNode(region);
		regionNode.addChild(new PivotNode(product));
		builder = new PivotBuilder();
		builder.getRowRoots().add(regionNode);
		builder.getColRoots().add(new PivotNode(year));

		ModelSpec spec = new ModelSpec();
		spec.addOptionIndication("region", "region", true, "North", "South");
		spec.addOptionIndication("product", "product", true, "A", "B");
		spec.addOptionIndication("year", "year", true, "2020", "2021");
		spec.computeLayout();
		builder.toMatrixList(AnalyManagerTest.holding(new ModelWorkspace(), spec));
		// Four leaves times two years needs eight cells. Leaf k and year y get value 2k + y + 1,
		// so N-A holds 1 and 2 and S-B holds 7 and 8.
		ResultCell[] cells = new ResultCell[8];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = new ResultCell(new Num(i + 1));
		}
		QueryResult results = new QueryResult();
		results.setCells(new ResultCell[][] { cells });
		// The indicator name is passed on to getData, which Num ignores.
		builder.fillData(results, "sum");
	}

	@Test
	public void buildsGridWithSpansCornerAndBody() {
		GridModel grid = builder.getGrid();
		// Two header rows plus two year rows; one header column plus four leaf columns.
		assertEquals(4, grid.getRowCount());
		assertEquals(5, grid.getColCount());
		Cell corner = grid.getCell(0, 0);
		assertEquals(2, corner.getRowSpan());
		assertEquals("N", grid.getCell(0, 1).getData());
		assertEquals(2, grid.getCell(0, 1).getColSpan());
		// Covered by N's column span, so no cell of its own.
		assertNull(grid.getCell(0, 2));
		assertEquals("S", grid.getCell(0, 3).getData());
		assertEquals("b", grid.getCell(1, 4).getData());
		assertEquals("2021", grid.getCell(3, 0).getData());
		// row leaf r, column leaf c: the result cells are used in that order
		assertEquals(1.0, grid.getCell(2, 1).getData());
		// Last year row, last leaf S-B: 2·3 + 1 + 1 = 8.
		assertEquals(8.0, grid.getCell(3, 4).getData());

		String json = grid.toJson();
		assertTrue(json, json.contains("\"_TYPE\":\"AGrid\""));
		assertTrue(json, json.contains("\"hr\":2"));
		assertTrue(json, json.contains("\"rowSpan\":2"));
		assertTrue(json, json.contains("\"colSpan\":2"));
		assertTrue(json, json.contains("drillAnaly('region', 'North');"));
		assertTrue(json, json.contains("\"5\":\"r\""));
		assertTrue(json, json.contains("\"d\":8.0") || json.contains("\"d\":8"));
	}

	@Test
	public void sumsPayloadValuesOverRowsAndColumns() {
		// A: columns N-A and S-A; B: N-B and S-B
		assertArrayEquals(new double[] { 1 + 2 + 5 + 6, 3 + 4 + 7 + 8 }, builder.sumValues(product, null, true), 0);
		// The index list {2} limits the sum to grid row 2, the 2020 row: A = 1 + 5, B = 3 + 7.
		assertArrayEquals(new double[] { 1 + 5, 3 + 7 }, builder.sumValues(product, new int[] { 2 }, true), 0);
		// 2020: the body row under it; 2021: the row below
		assertArrayEquals(new double[] { 1 + 3 + 5 + 7, 2 + 4 + 6 + 8 }, builder.sumValues(year, null, false), 0);
	}

	/**
	 * Transposing swaps the rows and columns with their sizes, and each cell's position and spans:
	 * the corner covers two columns, N two rows, and year runs across the top.
	 */
	@Test
	public void transposedGridSwapsRowsColumnsAndSpans() {
		GridModel grid = builder.getGrid();
		// The size set on column 4 should turn up on row 4 after the transpose.
		grid.getColumn(4).setSize(90);
		grid.transpos();
		assertEquals(5, grid.getRowCount());
		assertEquals(4, grid.getColCount());
		assertEquals(4, grid.getRow(4).getIndex());
		assertEquals(90, grid.getRow(4).getSize());
		assertEquals(3, grid.getColumn(3).getIndex());
		assertEquals(2, grid.getCell(0, 0).getColSpan());
		Cell north = grid.getCell(1, 0);
		assertEquals("N", north.getData());
		assertEquals(1, north.getRowIndex());
		assertEquals(0, north.getColIndex());
		assertEquals(2, north.getRowSpan());
		// getTopLeft maps (2,0), covered by N's row span, back to N's own cell.
		assertEquals(north, grid.getTopLeft(2, 0));
		assertEquals("2021", grid.getCell(0, 3).getData());
		// The last body value moves from (3,4) to (4,3).
		assertEquals(8.0, grid.getCell(4, 3).getData());
	}
}
