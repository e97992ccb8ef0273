package meldevex.core.grid;

import meldevex.api.clmt.ClmtPlugin;
import meldevex.common.JsonKit;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.expr.ScriptContext;
import meldevex.core.webapp.Meldevex;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Map;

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
	public void dump() {
		Map<String, Object> r = render("grid");
		for (Map.Entry<String, Object> e : r.entrySet())
			System.out.println(e.getKey() + " = " + JsonKit.valToJson(e.getValue()));
	}

	@Test
	public void cycle() {
		try {
			System.out.println(render("cycle"));
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
