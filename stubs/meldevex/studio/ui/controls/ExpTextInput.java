package meldevex.studio.ui.controls;

import meldevex.core.expr.ExprKit;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * Stand-in for the expression text input of the desktop studio, a host program that is not part
 * of this project: a one-line text box with the members that api.studio calls.
 */
public class ExpTextInput extends Composite {
	
	private Text textBox;
	
	public ExpTextInput(Composite parent, boolean border) {
		super(parent, border ? SWT.BORDER : SWT.NONE);
	}
	
	public void setExpType(String expType) {
	}
	
	public void build() {
		setLayout(new FillLayout());
		textBox = new Text(this, SWT.SINGLE);
	}
	
	public void setText(String text) {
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
