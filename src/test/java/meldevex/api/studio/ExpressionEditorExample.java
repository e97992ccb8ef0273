/*
 * Opens a window with an expression editor, a one-line text input, a button that opens the editor
 * dialog on the editor's current text and prints its result, and a one-row table whose two columns
 * use the expression cell editor and the colour cell editor. The SWT event loop runs until a timer
 * closes the shell, then the display is disposed.
 */
package meldevex.api.studio;

import java.util.Collections;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Example host for the studio API: a Shell showing each editor (start it under xvfb-run).
 * Closes itself after 5 seconds.
 */
public class ExpressionEditorExample {

	public static void main(String[] args) {
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		shell.setText("meldevex studio API");
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		
		ExpressionEditor editor = ExpressionEditor.createEditor(shell, "(a+1)*2");
		ExpressionEditor.createTextInput(shell, "(a+1*2");
		Button open = new Button(shell, SWT.PUSH);
		open.setText("Edit...");
		open.addListener(SWT.Selection, e -> System.out.println("dialog: " + ExpressionEditor.openEditorDialog(shell, editor.getText())));
		
		// The only row is an Object array: index 0 feeds the expression column and index 1 the
		// colour column, and setValue writes edits back into it.
		Object[] row = {"a+1", new RGB(255, 0, 0)};
		TableViewer viewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		column(viewer, 0, ExpressionEditor.createCellEditor(viewer.getTable()));
		column(viewer, 1, ExpressionEditor.createColorCellEditor(viewer.getTable()));
		viewer.setInput(Collections.singletonList(row));
		
		shell.setSize(500, 400);
		shell.open();
		// Closing the shell disposes it, which ends the loop below.
		display.timerExec(5000, shell::close);
		while (!shell.isDisposed()) {
			// readAndDispatch returns false when no event is waiting, so the thread sleeps until
			// one arrives instead of spinning.
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
	
	/**
	 * Adds a 200-pixel column that shows and edits element index of each row array with the given
	 * cell editor; canEdit lets every cell be edited.
	 */
	static void column(TableViewer viewer, int index, CellEditor cellEditor) {
		TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.getColumn().setWidth(200);
		column.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return String.valueOf(((Object[])element)[index]);
			}
		});
		column.setEditingSupport(new EditingSupport(viewer) {
			protected CellEditor getCellEditor(Object element) {
				return cellEditor;
			}
			protected boolean canEdit(Object element) {
				return true;
			}
			protected Object getValue(Object element) {
				return ((Object[])element)[index];
			}
			protected void setValue(Object element, Object value) {
				((Object[])element)[index] = value;
				// The viewer is not told of the array change by itself, so the row is refreshed to
				// show the new value.
				viewer.update(element, null);
			}
		});
	}

}
