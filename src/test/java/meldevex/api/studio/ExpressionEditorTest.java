package meldevex.api.studio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meldevex.core.expr.ExprKit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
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
		List<Text> texts = texts(shell);
		assertEquals("a+1", texts.get(0).getText());
		assertEquals("b*2", texts.get(1).getText());
		type(texts.get(0), "+c");
		type(texts.get(1), "-d");
		assertEquals("a+1+c", editor.getText());
		assertEquals("b*2-d", input.getText());
	}
	
	@Test
	public void validateReturnsNullForAGoodExpressionAndTheErrorForAMalformedOne() {
		assertNull(ExpressionEditor.createEditor(shell, "(a+1)*2").validate());
		assertEquals(ExprKit.validate("(a+1*2"), ExpressionEditor.createTextInput(shell, "(a+1*2").validate());
		assertNotNull(ExprKit.validate("(a+1*2"));
	}
	
	@Test
	public void editorDialogReturnsTheEditedTextAndNullWhenCancelled() {
		display.asyncExec(() -> {
			Shell dialog = display.getShells()[display.getShells().length - 1];
			type(texts(dialog).get(0), "*3");
			press(dialog, IDialogConstants.OK_ID);
		});
		assertEquals("a+1*3", ExpressionEditor.openEditorDialog(shell, "a+1"));
		display.asyncExec(() -> {
			Shell dialog = display.getShells()[display.getShells().length - 1];
			type(texts(dialog).get(0), "*3");
			press(dialog, IDialogConstants.CANCEL_ID);
		});
		assertNull(ExpressionEditor.openEditorDialog(shell, "a+1"));
	}
	
	@Test
	public void cellEditorsEditTheCellsOfATableViewer() {
		Object[] row = {"a+1", new RGB(0, 0, 0)};
		TableViewer viewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		CellEditor expEditor = ExpressionEditor.createCellEditor(viewer.getTable());
		CellEditor colorEditor = ExpressionEditor.createColorCellEditor(viewer.getTable());
		ExpressionEditorExample.column(viewer, 0, expEditor);
		ExpressionEditorExample.column(viewer, 1, colorEditor);
		viewer.setInput(Collections.singletonList(row));
		shell.open();
		
		viewer.editElement(row, 0);
		type((Text)expEditor.getControl(), "*2");
		viewer.applyEditorValue();
		assertEquals("a+1*2", row[0]);
		assertEquals("a+1*2", viewer.getTable().getItem(0).getText(0));
		
		viewer.editElement(row, 1);
		colorEditor.setValue(new RGB(255, 0, 0));
		viewer.applyEditorValue();
		assertEquals(new RGB(255, 0, 0), row[1]);
	}
	
	/** Types at the end of the text, as a user would. */
	private static void type(Text text, String typed) {
		text.setSelection(text.getCharCount());
		text.insert(typed);
	}
	
	private static void press(Shell dialog, int buttonId) {
		for (Control c : all(dialog)) {
			if (c instanceof Button && Integer.valueOf(buttonId).equals(c.getData())) {
				c.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		dialog.close();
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
