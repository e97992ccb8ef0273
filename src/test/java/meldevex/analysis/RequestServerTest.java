package meldevex.analysis;

import meldevex.api.analy.AnalyManager;
import meldevex.api.analy.AnalyManagerTest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * A request names the registered model whose data it scans. While the licence check refuses, the
 * workspace of sale.dic is registered without its model name, so the scan has no workspace.
 */
public class RequestServerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cellQueryFindsNoWorkspaceWithoutLicence() throws Exception {
		AnalyManagerTest.registerSale(tmp.newFolder("ws"));
		assertFalse(new AnalyManager().getProjectIds().contains("sale"));
		QueryRequest request = new QueryRequest();
		request.setName("sale");
		request.setMode(QueryRequest.MODE_CELL);
		try {
			new RequestServer().execute(request);
			fail();
		} catch (NullPointerException e) {
		}
	}
}
