package meldevex.core.export;

import meldevex.analy.io.BinaryWriter;
import meldevex.analy.io.ByteArrayReader;
import meldevex.analy.scope.IndexScope;
import meldevex.analysis.ModelWorkspace;
import meldevex.analysis.model.Index;
import meldevex.analysis.model.ModelSpec;
import meldevex.analysis.model.Section;
import meldevex.api.analy.AnalyManager;
import meldevex.api.analy.AnalyManagerTest;
import meldevex.api.analy.AnalyModel;
import meldevex.api.analy.IDataItem;
import meldevex.api.analy.IResult;
import meldevex.api.analy.RecordProvider;
import meldevex.common.IOKit;
import meldevex.common.model.ModelTrans;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

public class RecordExportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final String RULES = "[{\"file\":\"area\",\"name\":\"area\",\"idField\":\"region\",\"nameField\":\"regionName\","
			+ "\"sub\":{\"idField\":\"city\"}}]";

	private static ModelSpec spec() {
		ModelSpec spec = new ModelSpec();
		spec.setName("sale");
		spec.addValueIndication("0", "amount", "int", true);
		spec.addValueIndication("1", "price", "double", true);
		spec.addOptionIndication("2", "region", true, "north", "south");
		spec.addOptionIndication("3", "tags", false, "a", "b", "c");
		spec.computeLayout();
		return spec;
	}

	private static AnalyModel model(File dir) {
		AnalyModel model = new AnalyModel() {
			public IDataItem newDataItem() {
				return null;
			}

			public IResult newAnalyResult() {
				return null;
			}
		};
		model.setWorkspace(dir.getPath());
		return model;
	}

	private static RecordProvider provider(final Iterator<Map<String, Object>> rows) {
		return new RecordProvider() {
			public boolean hasNext() {
				return rows.hasNext();
			}

			public Map<String, Object> nextRecord() {
				return rows.next();
			}

			public void close() {
			}
		};
	}

	private static Map<String, Object> record(Object... keyValues) {
		Map<String, Object> values = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2)
			values.put((String) keyValues[i], keyValues[i + 1]);
		return values;
	}

	/**
	 * buildStore reads the .dic through the workspace, which reads nothing while the licence check
	 * refuses: the export fails before it takes a record, buildStore reports it, and no file is
	 * written.
	 */
	@Test
	public void buildStoreWritesNothingWithoutLicence() throws Exception {
		File dir = tmp.newFolder("ws");
		IOKit.writeContent(ModelTrans.get().toJson(spec()), new FileOutputStream(new File(dir, "sale.dic")));
		Iterator<Map<String, Object>> rows = Arrays.asList(record("amount", 1, "region", "01")).iterator();
		try {
			new AnalyManager().buildStore(model(dir), null, "sale", provider(rows), new ByteArrayInputStream(RULES.getBytes("UTF-8")), 1);
			fail("no error for a failed export");
		} catch (RuntimeException e) {
		}
		assertTrue(rows.hasNext());
		assertEquals(Arrays.asList("sale.dic"), Arrays.asList(dir.list()));
	}

	/**
	 * A record is its value fields in order, then the option bits: item k of all option fields is
	 * bit k. A missing value is written as zero; a text in a value field fails the record.
	 */
	@Test
	public void recordWriterLaysOutValuesAndOptionBits() throws Exception {
		ModelSpec spec = spec();
		RecordWriter writer = new RecordWriter(spec);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		writer.writeRecord(record("amount", 7, "region", "02", "tags", Arrays.asList("01", "03")), new BinaryWriter(bytes));
		assertEquals(spec.getDataSize(), bytes.size());

		ByteArrayReader reader = new ByteArrayReader();
		reader.setBytes(bytes.toByteArray());
		assertEquals(7, reader.readInt());
		assertEquals(0.0, reader.readDouble(), 0);
		assertEquals(0b10110, reader.readInt());

		try {
			writer.writeRecord(record("amount", "seven"), new BinaryWriter(new ByteArrayOutputStream()));
			fail();
		} catch (RuntimeException e) {
		}
	}

	/**
	 * The export opens a new chunk file every maxCount records: base.bas, then base_1.bas, ...
	 */
	@Test
	public void chunkFilesAreNumberedAfterTheFirst() throws Exception {
		File dir = tmp.newFolder("ws");
		ChunkFile chunk = new ChunkFile(new RecordExporter(new ModelWorkspace(model(dir)), "sale"), "sale");
		chunk.openNext();
		chunk.writer.writeInt(1);
		chunk.openNext();
		assertEquals("sale_1.bas", chunk.fileName);
		chunk.writer.close();
		assertEquals(4, new File(dir, "sale.bas").length());
		assertEquals(0, new File(dir, "sale_1.bas").length());
	}

	/**
	 * A chunk size whose bytes pass the int range, here 64 GB of 16-byte records, keeps the
	 * records in one chunk.
	 */
	@Test
	public void exportTakesAChunkSizePastTheIntRange() throws Exception {
		File dir = tmp.newFolder("ws");
		RecordExporter exporter = new RecordExporter(AnalyManagerTest.holding(new ModelWorkspace(model(dir)), spec()), "sale");
		exporter.setChunkSize(65536);
		exporter.export(provider(Arrays.asList(record("amount", 1), record("amount", 2)).iterator()));
		assertEquals(Arrays.asList("sale.bas"), Arrays.asList(dir.list()));
		assertEquals(2 * spec().getDataSize(), new File(dir, "sale.bas").length());
	}

	/**
	 * Records grouped by key give one section per key and a sub section per sub key; a new chunk
	 * file ends the open ranges and starts new ones at row 0 of that file.
	 */
	@Test
	public void indexBuilderWritesSectionsPerChunk() throws Exception {
		File dir = tmp.newFolder("ws");
		List<IndexRule> rules = new ArrayList<IndexRule>();
		ModelTrans.get().fromJson(RULES, IndexRule.class, rules);
		IndexBuilder builder = new IndexBuilder(new ModelWorkspace(model(dir)), rules.toArray(new IndexRule[0]));

		builder.addKey("sale.bas", 0);
		builder.addRecord(record("region", "01", "regionName", "north", "city", "c1"), 0);
		builder.addRecord(record("region", "01", "regionName", "north", "city", "c1"), 1);
		builder.addRecord(record("region", "01", "regionName", "north", "city", "c2"), 2);
		builder.addKey("sale_1.bas", 3);
		builder.addRecord(record("region", "01", "regionName", "north", "city", "c2"), 0);
		builder.addRecord(record("region", "02", "regionName", "south", "city", "c3"), 1);
		builder.flush(2);

		Index index = ModelTrans.get().fromJson(IOKit.readContent(new FileInputStream(new File(dir, "area.index"))), Index.class);
		assertEquals("area", index.getName());
		assertEquals("[01 north null [sale.bas 0-3, sale_1.bas 0-1], c1 null 01 [sale.bas 0-2], "
				+ "c2 null 01 [sale.bas 2-3, sale_1.bas 0-1], 02 south null [sale_1.bas 1-2], c3 null 02 [sale_1.bas 1-2]]",
				describe(index.getItems()));
	}

	/**
	 * A range ended by a new chunk keeps its end when the next record brings a new key; a new
	 * parent section starts a sub section even for the same sub key, also when only the key two
	 * levels up changes; the rule's key fields go into each section; a sub rule whose chain names
	 * no file has none.
	 */
	@Test(timeout = 10000)
	public void indexEntriesAtChunkAndParentChanges() throws Exception {
		File dir = tmp.newFolder("ws");
		List<IndexRule> rules = new ArrayList<IndexRule>();
		ModelTrans.get().fromJson("[{\"file\":\"area\",\"idField\":\"region\",\"keyFields\":[\"zone\"],\"sub\":{\"idField\":\"city\"}}]",
				IndexRule.class, rules);
		IndexBuilder builder = new IndexBuilder(new ModelWorkspace(model(dir)), rules.toArray(new IndexRule[0]));

		builder.addKey("sale.bas", 0);
		builder.addRecord(record("region", "01", "zone", "z1", "city", "c1"), 0);
		builder.addRecord(record("region", "01", "zone", "z1", "city", "c1"), 1);
		builder.addKey("sale_1.bas", 2);
		builder.addRecord(record("region", "02", "zone", "z2", "city", "c1"), 0);
		builder.flush(1);

		Index index = ModelTrans.get().fromJson(IOKit.readContent(new FileInputStream(new File(dir, "area.index"))), Index.class);
		assertEquals("[01 null null [sale.bas 0-2], c1 null 01 [sale.bas 0-2], 02 null null [sale_1.bas 0-1], c1 null 02 [sale_1.bas 0-1]]",
				describe(index.getItems()));
		assertEquals("z2", index.getItems().get(2).getProp("zone"));

		rules.clear();
		ModelTrans.get().fromJson("[{\"file\":\"land\",\"idField\":\"region\",\"sub\":{\"idField\":\"zone\",\"sub\":{\"idField\":\"city\"}}}]",
				IndexRule.class, rules);
		builder = new IndexBuilder(new ModelWorkspace(model(dir)), rules.toArray(new IndexRule[0]));
		builder.addKey("sale.bas", 0);
		builder.addRecord(record("region", "01", "zone", "z1", "city", "c1"), 0);
		builder.addRecord(record("region", "02", "zone", "z1", "city", "c1"), 1);
		builder.flush(2);
		index = ModelTrans.get().fromJson(IOKit.readContent(new FileInputStream(new File(dir, "land.index"))), Index.class);
		assertEquals("[01 null null [sale.bas 0-1], z1 null 01 [sale.bas 0-1], c1 null z1 [sale.bas 0-1], "
				+ "02 null null [sale.bas 1-2], z1 null 02 [sale.bas 1-2], c1 null z1 [sale.bas 1-2]]", describe(index.getItems()));
		assertNull(new IndexRule().getOrCreateSub().getFile());
	}

	/**
	 * A chunk or index file that cannot be written, here for a data directory gone, fails.
	 */
	@Test
	public void unwritableFilesFail() throws Exception {
		File dir = tmp.newFolder("ws");
		ModelWorkspace ws = new ModelWorkspace(model(dir));
		IndexBuilder builder = new IndexBuilder(ws, new IndexRule[] { new IndexRule("area") });
		ChunkFile chunk = new ChunkFile(new RecordExporter(ws, "sale"), "sale");
		assertTrue(dir.delete());
		try {
			chunk.openNext();
			fail();
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof IOException);
		}
		try {
			builder.flush(0);
			fail();
		} catch (Exception e) {
			assertTrue(e.toString(), e instanceof IOException);
		}
	}

	private static String describe(List<Section> sections) {
		List<String> list = new ArrayList<String>();
		for (Section section : sections) {
			List<String> scopes = new ArrayList<String>();
			for (IndexScope scope : section.getScope())
				scopes.add(scope.getStoreId() + " " + scope.getBegin() + "-" + scope.getEnd());
			list.add(section.getId() + " " + section.getName() + " " + section.getParent() + " " + scopes);
		}
		return list.toString();
	}
}
