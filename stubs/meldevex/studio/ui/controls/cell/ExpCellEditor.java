package meldevex.studio.ui.controls.cell;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the expression cell editor of the desktop studio, a host program that is not part
 * of this project: JFace's text cell editor.
 */
public class ExpCellEditor extends TextCellEditor {
	
	public ExpCellEditor(Composite parent, String expType) {
		super(parent);
	}

}
