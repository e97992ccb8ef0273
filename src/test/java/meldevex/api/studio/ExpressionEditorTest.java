/*
 * Builds an expression editor and a text input on a fresh shell, finds their Text widgets by
 * walking the widget tree, types into them and checks that getText returns the edited expressions.
 * Each test gets its own shell, disposed after it.
 */
package meldevex.api.studio;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Runs under an X display (xvfb-run). */
public class ExpressionEditorTest {
	
	private Display display;
	private Shell shell;
	
	@Before
	public void setUp() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout(SWT.VERTICAL));
	}
	
	@After
	public void tearDown() {
		shell.dispose();
	}
	
	@Test
	public void editorAndTextInputShowTextAndReturnWhatWasTyped() {
		ExpressionEditor editor = ExpressionEditor.createEditor(shell, "a+1");
		ExpressionEditor input = ExpressionEditor.createTextInput(shell, "b*2");
		// The assertions rely on the depth-first order from texts: the editor's Text comes first
		// and the input's second.
		List<Text> texts = texts(shell);
		assertEquals("a+1", texts.get(0).getText());
		assertEquals("b*2", texts.get(1).getText());
		type(texts.get(0), "+c");
		type(texts.get(1), "-d");
		assertEquals("a+1+c", editor.getText());
		assertEquals("b*2-d", input.getText());
	}
	
	/** Types at the end of the text, as a user would. */
	private static void type(Text text, String typed) {
		// Putting the caret at the character count places it after the last character, so "a+1"
		// plus "+c" gives "a+1+c".
		text.setSelection(text.getCharCount());
		text.insert(typed);
	}
	
	private static List<Text> texts(Composite parent) {
		List<Text> texts = new ArrayList<Text>();
		for (Control c : all(parent)) {
			if (c instanceof Text) {
				texts.add((Text)c);
			}
		}
		return texts;
	}
	
	/**
	 * Depth-first: each child is listed before its descendants, which recursion gathers from any
	 * Composite.
	 */
	private static List<Control> all(Composite parent) {
		List<Control> controls = new ArrayList<Control>();
		for (Control c : parent.getChildren()) {
			controls.add(c);
			if (c instanceof Composite) {
				controls.addAll(all((Composite)c));
			}
		}
		return controls;
	}

}
