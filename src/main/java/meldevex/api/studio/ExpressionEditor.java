/*
 * Gives API callers one handle over either of two expression widgets, an ExpEditor or an
 * ExpTextInput, and adds factories for a dialog and for JFace cell editors. The create methods
 * first build the widget under the given parent and then wrap it. getText and validate forward to
 * whichever widget was wrapped. Every factory except the color cell editor passes "exp_text" as
 * the expression type.
 */
package meldevex.api.studio;

import meldevex.studio.editor.expression.ExpEditor;
import meldevex.studio.editor.expression.ExpEditorDialog;
import meldevex.studio.ui.controls.ExpTextInput;
import meldevex.studio.ui.controls.cell.ColorPickerCellEditor;
import meldevex.studio.ui.controls.cell.ExpCellEditor;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;

/**
  * <p><b>用途：</b></p><p>表达式编辑器（API）</p>
  */
public class ExpressionEditor {
	
	private ExpEditor textEditor;  //表达式编辑器
	private ExpTextInput textInput;  //表达式文本框
	
	/**
	 * At most one field is set, chosen by runtime type. Any other object leaves both fields null,
	 * and getText and validate then return null.
	 */
	private ExpressionEditor(Object editor){
		if(editor instanceof ExpEditor){
			textEditor = (ExpEditor)editor;
		}else if(editor instanceof ExpTextInput){
			textInput = (ExpTextInput)editor;
		}
	}
	
	/**
	 * 获取表达式内容
	 */
	public String getText(){
		if(textEditor != null){
			return textEditor.getText();
		}else if(textInput != null){
			return textInput.getText();
		}
		return null;
	}
	
	/**
	 * 校验表达式，如果不正确返回错误信息。
	 */
	public String validate(){
		if(textEditor != null){
			return textEditor.validate();
		}else if(textInput != null){
			return textInput.validate();
		}
		return null;
	}
	
	/**
	 * <p><b>用途：</b>创建表达式编辑器。</p>
	 */
	public static ExpressionEditor createEditor(Composite parent, String text){
		ExpEditor editor = new ExpEditor("exp_text", text);
		// createControl runs before wrapping, so the returned handle already has its controls
		// placed under parent.
		editor.createControl(parent);
		return new ExpressionEditor(editor);
	}
	
	/**
	 * <p><b>用途：</b>创建表达式文本框。</p>
	 */
	public static ExpressionEditor createTextInput(Composite parent, String text){
		// The type is set before build and the initial text after it, so setText runs on the built
		// widget.
		ExpTextInput editor = new ExpTextInput(parent, true);
		editor.setExpType("exp_text");
		editor.build();
		editor.setText(text);
		return new ExpressionEditor(editor);
	}
	
	/**
	 * <p><b>用途：</b>打开表达式编辑器Dialog，返回编辑结果。</p>
	 */
	public static String openEditorDialog(Composite parent, String text){
		// Opens a dialog on the parent's shell and casts its result to String; a non-String result
		// throws ClassCastException.
		return (String)new ExpEditorDialog(parent.getShell(), "exp_text", text).openForResult();
	}
	
	/**
	 * <p><b>用途：</b>创建表达式Cell编辑器。用于JFace的TableViewer、TreeViewer等表格。</p>
	 */
	public static CellEditor createCellEditor(Composite parent){
		return new ExpCellEditor(parent, "exp_text");
	}
	
	/**
	 * <p><b>用途：</b>创建颜色Cell编辑器。用于JFace的TableViewer、TreeViewer等表格。</p>
	 */
	public static CellEditor createColorCellEditor(Composite parent){
		return new ColorPickerCellEditor(parent);
	}

}
