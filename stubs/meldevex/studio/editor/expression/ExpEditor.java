package meldevex.studio.editor.expression;

import meldevex.core.expr.ExprKit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the expression editor of the desktop studio, a host program that is not part of
 * this project: a plain multi-line text box with the members that api.studio calls.
 */
public class ExpEditor {
	
	private String text;
	private Text textBox;
	
	public ExpEditor(String expType, String text) {
		this.text = text;
	}
	
	public void createControl(Composite parent) {
		textBox = new Text(parent, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		textBox.setText(text == null ? "" : text);
	}
	
	public String getText() {
		return textBox.getText();
	}
	
	/**
	 * 校验表达式，如果不正确返回错误信息。
	 */
	public String validate() {
		return ExprKit.validate(getText());
	}

}
