/*
 * Loads components from the templet library through Templet's loader, once ClmtPlugin has started
 * with the test clmt.xml, and checks the values their views come out with. Each view test follows
 * the same order: load, make a fresh ScriptContext current, visit, then evaluate. The last test
 * parses a templet and a component from inline XML and resolves dotted reference paths against
 * them.
 */
package meldevex.core.config;

import meldevex.api.clmt.ClmtPlugin;
import meldevex.core.api.Component;
import meldevex.core.api.TemplateRenderer;
import meldevex.core.api.Templet;
import meldevex.core.component.RefResource;
import meldevex.core.expr.ScriptContext;
import meldevex.core.io.ModelCodec;
import meldevex.core.webapp.Meldevex;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * View configs of the library components in src/test/resources/meldevex/core/config/templets/lib,
 * loaded through the templet loader and evaluated in a context of the test's own.
 */
public class ViewConfigTest {

	@BeforeClass
	public static void start() {
		// The loader is cleared here and again after the plugin and the web app stop, so the class
		// begins and ends with no loader set.
		Templet.setLoader(null);
		ClmtPlugin.start("meldevex/core/config/clmt.xml");
	}

	@AfterClass
	public static void stop() {
		ClmtPlugin.stop();
		Meldevex.stop();
		Templet.setLoader(null);
	}

	@Test
	public void pageEvaluatesItsElements() {
		PageView page = (PageView) Templet.getLoader().loadComponent("home");
		ScriptContext ctx = new ScriptContext();
		ScriptContext.setCurrent(ctx);
		// visit runs on the tree before evaluate, and every test keeps that order.
		page.visit(ctx);
		assertTrue(page.evaluate(ctx));
		assertEquals("Home", page.getTitle());
		// the configured top padding stays, the rest comes from the panel's default style
		assertEquals(5, page.getStyle().getPaddingTop());
		// Left padding 10 is not in the configured style; it comes from the panel's default.
		assertEquals(10, page.getStyle().getPaddingLeft());
		assertEquals(3, ((LabelView) page.findChild("sum")).get());
		TabPage tab = (TabPage) ((TabsView) page.findChild("tabs")).findChild("first");
		assertEquals("inside", ((LabelView) tab.findChild("inner")).get());

		// the list repeats its data-bound item once for each value
		List<Object> items = new ArrayList<Object>();
		// The list has one item element per bound value, three here, read back in order.
		for (ViewElement item : ((ListView) page.findChild("list")).getItemList()) {
			items.add(item.get());
		}
		assertEquals(Arrays.asList("a", "b", "c"), items);

		// the widget lays its data over the library panel, whose elements see each other
		DataWidget widget = (DataWidget) page.findChild("widget");
		assertEquals("Hello!", ((LabelView) widget.findChild("note")).get());
		// The widget's root has its own style, top 10 and left 0, unlike the page's 5 and 10.
		assertEquals(10, widget.getRoot().getStyle().getPaddingTop());
		assertEquals(0, widget.getRoot().getStyle().getPaddingLeft());
	}

	@Test
	public void listOfPanelsWithListsAndAWidgetOfNoComponent() {
		PanelView panel = (PanelView) Templet.getLoader().loadComponent("views");
		ScriptContext ctx = new ScriptContext();
		ScriptContext.setCurrent(ctx);
		panel.visit(ctx);
		assertTrue(panel.evaluate(ctx));
		List<ViewElement> groups = ((ListView) panel.findChild("outer")).getItemList();
		assertEquals(2, groups.size());
		List<Object> cells = new ArrayList<Object>();
		// The second of the two outer groups is a panel whose own inner list yields x and y.
		for (ViewElement cell : ((ListView) ((PanelView) groups.get(1)).findChild("inner")).getItemList()) {
			cells.add(cell.get());
		}
		assertEquals(Arrays.asList("x", "y"), cells);
		DataWidget widget = (DataWidget) panel.findChild("broken");
		// A widget that names a missing component still evaluates and shows an error label whose
		// text ends with the missing name.
		assertEquals("组件引用错误： nosuch", ((LabelView) widget.findChild("error")).get());
	}

	@Test
	public void pathNamesTheComponentOrOneOfItsNodes() {
		assertTrue(Templet.getLoader().loadComponent("card") instanceof PanelView);
		// The reference path card.greeting is the component name followed by the name of a node
		// inside it.
		String xml = "<templet><target><outputs><ref_res name=\"g\" ref=\"card.greeting\"/></outputs></target></templet>";
		Templet templet = ModelCodec.parseXmlAs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), Templet.class, "clmt");
		assertEquals("hi", new TemplateRenderer().render(templet, null, new ScriptContext()).get("g"));

		// a component of one node and no group, and one made from a templet with no target
		xml = "<component><element _TYPE=\"variable\" name=\"greeting\" assignment=\"='hi'\"/></component>";
		Component one = ModelCodec.parseXmlAs(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), Component.class, "clmt");
		// This component was parsed with no name, yet the path's first segment is taken as the
		// component and greeting finds its single element; an unknown node gives null.
		assertSame(one.getElement(), one.findNodeByPath(RefResource.splitPath("one.greeting")));
		assertNull(one.findNodeByPath(RefResource.splitPath("one.other")));
		// An empty component turned into a templet and back again has no element.
		assertNull(Component.fromTemplet(new Component().toTemplet()).getElement());
	}
}
