package meldevex.api.analy;

import meldevex.analysis.model.ModelSpec;
import meldevex.common.IOKit;
import meldevex.common.model.ModelTrans;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

/**
 * The workspace reads its .dic, .bas and .index files only when the licence check passes. Here
 * it refuses, so a registered project has no model name, and the lookups by project name find no
 * workspace.
 */
public class AnalyManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private AnalyModel registerSale() throws Exception {
		return registerSale(tmp.newFolder("ws"));
	}

	/**
	 * Registers a workspace whose directory holds the dictionary sale.dic.
	 */
	public static AnalyModel registerSale(File dir) throws Exception {
		ModelSpec spec = new ModelSpec();
		spec.setName("sale");
		spec.addValueIndication("0", "amount", "int", true);
		spec.addOptionIndication("1", "region", true, "north", "south");
		IOKit.writeContent(ModelTrans.get().toJson(spec), new FileOutputStream(new File(dir, "sale.dic")));
		AnalyModel model = new AnalyModel() {
			public IDataItem newDataItem() {
				return null;
			}

			public IResult newAnalyResult() {
				return null;
			}
		};
		model.setWorkspace(dir.getPath());
		new AnalyManager().registAnalyProject(model);
		return model;
	}

	@Test
	public void projectIsRegisteredWithoutNameWithoutLicence() throws Exception {
		registerSale();
		assertTrue(new AnalyManager().getProjectIds().contains(null));
		assertFalse(new AnalyManager().getProjectIds().contains("sale"));
	}

	@Test
	public void queryFindsNoWorkspaceWithoutLicence() throws Exception {
		registerSale();
		String template = "{\"name\":\"t1\",\"filters\":[{\"id\":\"region\",\"value\":\"01\"}],"
				+ "\"dataGrid\":{\"top\":[{\"id\":\"region\"}]},\"charts\":[{\"id\":\"c1\",\"ctgs\":{\"id\":\"region\"}}]}";
		try {
			DataEntry.query(template, "sale", null);
			fail();
		} catch (NullPointerException e) {
		}
	}

	@Test
	public void uiDataFindsNoWorkspaceWithoutLicence() throws Exception {
		registerSale();
		Map<String, Object> uiParams = new HashMap<String, Object>();
		uiParams.put("project", "sale");
		uiParams.put("id", "region");
		try {
			DataEntry.getThemesJson("sale");
			fail();
		} catch (NullPointerException e) {
		}
		try {
			DataEntry.getIndsJson(uiParams);
			fail();
		} catch (NullPointerException e) {
		}
		try {
			DataEntry.getDpData(uiParams);
			fail();
		} catch (NullPointerException e) {
		}
	}
}
