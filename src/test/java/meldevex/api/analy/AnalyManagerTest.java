package meldevex.api.analy;

import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.WorkspaceRegistry;
import meldevex.analysis.model.Group;
import meldevex.analysis.model.Item;
import meldevex.analysis.model.ModelSpec;
import meldevex.codegen.CodeGeneratorTest;
import meldevex.common.IOKit;
import meldevex.common.model.ModelTrans;
import meldevex.core.export.RecordExporter;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;

/**
 * The workspace reads its .dic, .bas and .index files only when the licence check passes. Here
 * it refuses, so a registered project has no model name, and the lookups by project name find no
 * workspace. The query on data begins behind the check, with a workspace as reload gives it.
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

	/**
	 * The workspace of the model visit as reload gives it when a licence is present, registered
	 * under its name: the spec with its generated classes, and seven records exported by
	 * RecordExporter to visit.bas. Age is also an ext group of value lists: young (20, 30), old
	 * (40). The records (age amount region): 20 1 01, 30 2 02, 40 4 03, 40 8 01, 20 16 02,
	 * 30 32 03, 50 64 01.
	 */
	public static ModelWorkspace registerVisit(File dir) throws Exception {
		ModelSpec spec = new ModelSpec();
		spec.setName("visit");
		spec.addValueIndication("age", "age", "int", false);
		spec.addValueIndication("amount", "amount", "int", true);
		spec.addOptionIndication("region", "region", true, "north", "south", "east");
		Group ages = new Group();
		ages.setIndId("age");
		for (Number[] list : new Number[][] { { 20, 30 }, { 40 } }) {
			Item item = new Item();
			item.setText(list.length > 1 ? "young" : "old");
			item.setList(list);
			ages.getItems().add(item);
		}
		spec.getExt().getExtOptions().add(ages);
		spec.computeLayout();
		AnalyModel model = CodeGeneratorTest.compile(spec, new File(dir, "java"));
		model.setWorkspace(dir.getPath());
		ModelWorkspace ws = holding(new ModelWorkspace(model), spec);
		final Iterator<int[]> rows = Arrays.asList(new int[] { 20, 1, 1 }, new int[] { 30, 2, 2 }, new int[] { 40, 4, 3 },
				new int[] { 40, 8, 1 }, new int[] { 20, 16, 2 }, new int[] { 30, 32, 3 }, new int[] { 50, 64, 1 }).iterator();
		new RecordExporter(ws, "visit").export(new RecordProvider() {
			public boolean hasNext() {
				return rows.hasNext();
			}

			public Map<String, Object> nextRecord() {
				int[] row = rows.next();
				Map<String, Object> values = new HashMap<String, Object>();
				values.put("age", row[0]);
				values.put("amount", row[1]);
				values.put("region", "0" + row[2]);
				return values;
			}

			public void close() {
			}
		});
		Method load = ModelWorkspace.class.getDeclaredMethod("loadBasFile", String.class);
		load.setAccessible(true);
		load.invoke(ws, "visit.bas");
		WorkspaceRegistry.getInstance().register(ws);
		return ws;
	}

	/**
	 * The workspace with the spec's name and the spec, as reload sets them from the .dic when a
	 * licence is present.
	 */
	public static ModelWorkspace holding(ModelWorkspace ws, ModelSpec spec) throws Exception {
		for (Object[] field : new Object[][] { { "modelName", spec.getName() }, { "model", spec } }) {
			Field f = ModelWorkspace.class.getDeclaredField((String) field[0]);
			f.setAccessible(true);
			f.set(ws, field[1]);
		}
		return ws;
	}

	@Test
	public void projectIsRegisteredWithoutNameWithoutLicence() throws Exception {
		registerSale();
		assertTrue(new AnalyManager().getProjectIds().contains(null));
		assertNull(WorkspaceRegistry.getInstance().get(null).getModel());
		assertFalse(new AnalyManager().getProjectIds().contains("sale"));
	}

	/**
	 * A query on data, behind the licence check: region across the top shows its option texts,
	 * the ext group age down the left its item texts, and the body and the chart sum the amounts.
	 * The request is kept in logs/last.at.
	 */
	@Test
	public void queryRendersHeadersAndSums() throws Exception {
		File dir = tmp.newFolder("ws");
		registerVisit(dir);
		String table = DataEntry.query("{\"name\":\"t2\",\"dataGrid\":{\"top\":[{\"id\":\"region\"}],\"left\":[{\"id\":\"age\"}],"
				+ "\"dataId\":\"amount\"},\"charts\":[{\"id\":\"c1\",\"ctgs\":{\"id\":\"region\"},\"dataId\":\"amount\"}]}", "visit", null);
		List<String> cells = new ArrayList<String>();
		Matcher d = Pattern.compile("\"d\":(\"[^\"]*\"|[0-9.]+)").matcher(table);
		while (d.find())
			cells.add(d.group(1));
		assertEquals("[\"north\", \"south\", \"east\", \"young\", 1.0, 18.0, 32.0, \"old\", 8.0, 0.0, 4.0]", cells.toString());
		assertTrue(table, table.endsWith("\"charts\":[{\"id\":\"c1\",\"title\":null,\"type\":null,\"data\":[[73.0,18.0,36.0]]}]}"));
		assertTrue(new File(dir, "logs/last.at").isFile());
	}
}
