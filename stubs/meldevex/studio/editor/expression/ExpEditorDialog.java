package meldevex.studio.editor.expression;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Stand-in for the expression editor dialog of the desktop studio, a host program that is not part
 * of this project: a JFace dialog around an {@link ExpEditor}.
 */
public class ExpEditorDialog extends Dialog {
	
	private ExpEditor editor;
	private String result;
	
	public ExpEditorDialog(Shell parentShell, String expType, String text) {
		super(parentShell);
		editor = new ExpEditor(expType, text);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		area.setLayout(new FillLayout());
		editor.createControl(area);
		return area;
	}
	
	@Override
	protected void okPressed() {
		result = editor.getText();
		super.okPressed();
	}
	
	/**
	 * 打开对话框，返回编辑后的表达式，取消时返回null
	 */
	public Object openForResult() {
		return open() == OK ? result : null;
	}

}
