package meldevex.analysis;

import meldevex.analy.io.DataBlock;
import meldevex.analy.scope.ScopeList;
import meldevex.analysis.result.ResultListener;
import meldevex.analysis.result.ResultMeta;
import meldevex.api.analy.AnalyManagerTest;
import meldevex.api.analy.IDataItem;
import meldevex.api.analy.IResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.*;

/**
 * A request names the registered model whose data it scans. The scan on data begins behind the
 * licence check, with a workspace as reload gives it.
 */
public class RequestServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * A cell of several options of one field passes a record that has any of them: region 01 or
	 * 02 holds five of the seven records of visit (AnalyManagerTest.registerVisit).
	 */
	@Test
	public void optionCellMatchesAnyOfItsOptions() throws Exception {
		ModelWorkspace ws = AnalyManagerTest.registerVisit(tmp.newFolder("visit"));
		QueryRequest request = new QueryRequest();
		request.setName("visit");
		request.setMode(QueryRequest.MODE_CELL);
		request.getCells().add(TableFactory.textColumn(ws, "region", "01", "02"));
		request.getGroups().add(new CellGrid());
		IResult result = new RequestServer().execute(request).getCells()[0][0].getResult();
		assertEquals(5, result.getData(IResult.DEFAULT_COUNT), 0);
		assertEquals(1 + 2 + 8 + 16 + 64, result.getData("amount"), 0);
	}

	/**
	 * A scope overlapping two disjoint ones of its store joins them into one.
	 */
	@Test
	public void scopeOverlappingTwoOthersMergesThem() {
		ScopeList list = new ScopeList();
		list.createScope("visit.bas", 0, 10);
		list.createScope("visit.bas", 20, 30);
		list.createScope("visit.bas", 5, 25);
		list.mergeScopes();
		assertEquals(1, list.getScopes().size());
		assertEquals(0, list.getScopes().get(0).getBegin());
		assertEquals(30, list.getScopes().get(0).getEnd());
	}

	@Test
	public void blockOfAMissingFileFails() {
		try {
			new DataBlock().configure(new File(tmp.getRoot(), "none.bas").getPath(), 8);
			fail("no error for a missing file");
		} catch (RuntimeException e) {
		}
	}

	/**
	 * Merged result sets with meta each add their own cells' details once: records 1 and 2 of
	 * visit.bas.
	 */
	@Test
	@SuppressWarnings("rawtypes")
	public void mergeAddsEachSetsDetailsOnce() {
		QueryResult merged = new QueryResult();
		for (long position = 1; position <= 2; position++) {
			ResultCell cell = new ResultCell(new IResult() {
				public void sumDatas(IDataItem item) {
				}

				public void sumDatas(IResult result) {
				}

				public double getData(String indName) {
					return 0;
				}
			});
			cell.setSummary(new ResultListener(new ResultMeta()));
			cell.getSummary().addRecord("visit.bas", position);
			QueryResult set = new QueryResult();
			set.setCells(new ResultCell[][] { { cell } });
			set.setMeta(new ResultMeta());
			merged.merge(set);
		}
		assertEquals(2, merged.getStats().getEntries().size());
		assertEquals(1, merged.getStats().getEntries().get(0).getBegin());
		assertEquals(2, merged.getStats().getEntries().get(1).getBegin());
	}
}
