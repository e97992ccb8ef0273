package meldevex.analysis;

import meldevex.api.analy.AnalyManager;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A request names the registered model whose data it scans. While the licence check refuses, no
 * workspace is registered under a model name, so the scan has no workspace.
 */
public class RequestServerTest {

	@Test
	public void cellQueryFindsNoWorkspaceWithoutLicence() {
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
