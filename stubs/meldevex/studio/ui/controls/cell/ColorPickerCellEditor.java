package meldevex.studio.ui.controls.cell;

import org.eclipse.jface.viewers.ColorCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Stand-in for the colour cell editor of the desktop studio, a host program that is not part of
 * this project: JFace's colour cell editor, whose value is an RGB.
 */
public class ColorPickerCellEditor extends ColorCellEditor {
	
	public ColorPickerCellEditor(Composite parent) {
		super(parent);
	}

}
