/*
 * Generates the data item, result and model classes of a small sale model, compiles them with the
 * system Java compiler into a temporary folder and loads the model through a new class loader. The
 * test then reads one binary record into a data item, runs a range filter and a list filter on its
 * fields, and sums items and results to check the count and the totals. saleSpec defines three
 * value fields and one option field.
 */
package meldevex.codegen;

import meldevex.analy.io.BinaryWriter;
import meldevex.analy.io.ByteArrayReader;
import meldevex.analy.scope.FilterValues;
import meldevex.analysis.DataRecord;
import meldevex.analysis.model.ModelSpec;
import meldevex.api.analy.AnalyModel;
import meldevex.api.analy.IDataItem;
import meldevex.api.analy.IResult;
import meldevex.common.IOKit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;

import static org.junit.Assert.*;

public class CodeGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static ModelSpec saleSpec() {
		ModelSpec spec = new ModelSpec();
		spec.setName("sale");
		spec.addValueIndication("amount", "amount", "int", true);
		spec.addValueIndication("price", "price", "double", true);
		spec.addValueIndication("level", "level", "byte", false);
		spec.addOptionIndication("region", "region", true, "north", "south");
		spec.computeLayout();
		return spec;
	}

	/**
	 * Generates the classes of the spec into the package gen under dir, compiles them and returns
	 * a new instance of the model class.
	 */
	public static AnalyModel compile(ModelSpec spec, File dir) throws Exception {
		CodeGenerator cg = new CodeGenerator(spec);
		cg.setPackageName("gen");
		File out = new File(dir, "classes");
		out.mkdirs();
		// The three null slots at indices 6 to 8 receive the paths of the three generated source
		// files; the test's own class path lets the generated code see the project classes.
		String[] args = { "-encoding", "UTF-8", "-d", out.getPath(), "-cp", System.getProperty("java.class.path"), null, null, null };
		// Each build method returns a pair: index 0 is the class name, index 1 its source text.
		String[][] codes = { cg.buildDataItem(), cg.buildResult(), cg.buildModel() };
		int i = 6;
		for (String[] code : codes) {
			File file = new File(dir, code[0] + ".java");
			IOKit.writeContent(code[1], new FileOutputStream(file));
			args[i++] = file.getPath();
		}
		// run returns 0 only when compilation succeeds; the null streams send compiler output to
		// the standard ones.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args));
		// The test's class loader is the parent, so the generated class implements the same
		// AnalyModel type that the cast expects.
		return (AnalyModel) new URLClassLoader(new URL[] { out.toURI().toURL() }, CodeGeneratorTest.class.getClassLoader())
				.loadClass("gen." + codes[2][0]).newInstance();
	}

	/**
	 * The ModelSpec is built here, past the licence check that gates reading a .dic file. The
	 * field ids are names; the generated checks take the field index, as the query tasks pass it.
	 */
	@Test
	public void generatedClassesCompileAndSumRecords() throws Exception {
		AnalyModel model = compile(saleSpec(), tmp.newFolder("gen"));
		IDataItem item = model.newDataItem();

		// values in field order, then the option bit word (south)
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		BinaryWriter writer = new BinaryWriter(bytes);
		writer.writeInt(7);
		writer.writeDouble(2.5);
		writer.writeByte((byte) 3);
		writer.writeInt(2);
		ByteArrayReader reader = new ByteArrayReader();
		reader.setBytes(bytes.toByteArray());
		DataRecord record = new DataRecord(1, item).readFrom(reader);
		assertEquals(7, item.getData(0));
		assertEquals(2.5, item.getData(1));
		assertEquals((byte) 3, item.getData(2));
		// The option word 2 is kept as the record's first value, apart from the item's three
		// fields.
		assertEquals(2, record.getValues()[0]);

		FilterValues range = new FilterValues(1);
		// The range 5 to 7 includes amount 7, so the check on field 0 passes; lowering the upper
		// bound to 6 excludes it.
		range.setIntVal1(5);
		range.setIntVal2(7);
		assertTrue(item.checkScopeFilter(range, 0));
		range.setIntVal2(6);
		assertFalse(item.checkScopeFilter(range, 0));
		FilterValues list = new FilterValues(2);
		list.setDoubleVals(new double[] { 1.0, 2.5 });
		// The list holds 2.5, the price in field 1, so it matches; with only 1.0 left it does not.
		assertTrue(item.checkListFilter(list, 1));
		list.setDoubleVals(new double[] { 1.0 });
		assertFalse(item.checkListFilter(list, 1));

		IResult result = model.newAnalyResult();
		result.sumDatas(item);
		IResult other = model.newAnalyResult();
		other.sumDatas(item);
		other.sumDatas(item);
		result.sumDatas(other);
		// result summed the item once and other summed it twice, so after merging the count is 3,
		// amount 3×7=21 and price 3×2.5=7.5; level, the one value added with false, stays 0.
		assertEquals(3, result.getData(IResult.DEFAULT_COUNT), 0);
		assertEquals(21, result.getData("amount"), 0);
		assertEquals(7.5, result.getData("price"), 0);
		assertEquals(0, result.getData("level"), 0);
	}
}
