package meldevex.analysis.output;

import meldevex.analy.model.AnalyTemplate;
import meldevex.common.model.ModelTrans;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * DataEntry.query renders its table with TableWriter, which lies past the licence check: the
 * template and the measures' value matrices are built here.
 */
public class TableWriterTest {

	@Test
	public void rendersEachChartWithItsValues() {
		AnalyTemplate template = ModelTrans.get().fromJson(
				"{\"name\":\"t1\",\"title\":\"Sales\",\"charts\":[{\"id\":\"c1\",\"type\":\"bar\"},{\"id\":\"c2\"}]}", AnalyTemplate.class);
		TableWriter writer = new TableWriter();
		writer.setTemplate(template);
		writer.addValues(new double[][] { { 1, 2 } });
		writer.addValues(new double[][] { { 3 }, { 4 } });
		assertEquals("{\"name\":\"t1\",\"title\":\"Sales\",\"grid\":null,\"charts\":["
				+ "{\"id\":\"c1\",\"title\":null,\"type\":\"bar\",\"data\":[[1.0,2.0]]},"
				+ "{\"id\":\"c2\",\"title\":null,\"type\":null,\"data\":[[3.0],[4.0]]}]}", writer.render());
	}
}
