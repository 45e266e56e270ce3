/*
 * Holds a form's validation fields and combines their results. The add methods pass this validator
 * to each field, and a field calls updateResult when its own stored result changes. updateResult
 * keeps the highest-ordinal result across all fields and tells the listener only when that
 * combined value changes. One check method stops at the first field that is not VALID and shows
 * its message as a toast; the other runs every field and can collect the messages in a list.
 */
package com.midalor.validation;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: LzxValidator  <br/> 
 * 功能说明：验证结果 <br/> 
 *
 */
public class LzxValidator {
	
	/**
	 * 结果创建  <br/> 
	 */
	private List<LzxValidateField> fields = new ArrayList<LzxValidateField>();

	/**
	 * check:前面的各种验证的结果  <br/> 
	 * @param context
	 * @return  
	 */
	public LzxValidateResult check(Context context) {
		LzxValidateResult vr = LzxValidateResult.VALID;
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			// The shared builder is cleared before each field, so the toast shows only that
			// field's messages.
			if (message.length() > 0) {
				message.setLength(0);
			}
			LzxValidateField field = fields.get(i);
			String value = field.fieldValue();
			vr = field.check(value, message);
			if (vr != LzxValidateResult.VALID) {
				Toast.makeText(context, message.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
		// Returns the stored combined result, not vr: a field whose check gives REFUSED keeps its
		// earlier stored result.
		updateResult();
		return result;
	}

	/**
	 * check:  <br/> 
	 * @return  
	 */
	public LzxValidateResult check() {
		// The cast picks the List overload; a bare null would match both overloads.
		return check((List<String>) null);
	}

	/**
	 * check:  <br/> 
	 * @param messges
	 * @return  
	 */
	public LzxValidateResult check(List<String> messges) {
		StringBuilder message = new StringBuilder();
		for (int i = 0; i < fields.size(); i++) {
			if (message.length() > 0) {
				message.setLength(0);
			}
			LzxValidateField field = fields.get(i);
			String value = field.fieldValue();
			field.check(value, message);
			// Only fields that appended a message add an entry; with a null list the checks still
			// run.
			if (messges != null && message.length() > 0) {
				messges.add(message.toString());
			}
		}
		updateResult();
		return result;
	}

	/**
	 * Null until the first updateResult, so that first call always counts as a change and notifies
	 * any listener.
	 */
	private LzxValidateResult result = null;

	/**
	 * updateResult:得到验证的结果  <br/> 
	 */
	public void updateResult() {
		LzxValidateResult vr2 = LzxValidateResult.VALID;
		for (LzxValidateField field : fields) {
			// Ordinal order VALID < RUNTIME < INVALID < REFUSED lets the worst field result win.
			if (field.getResult().ordinal() > vr2.ordinal()) {
				vr2 = field.getResult();
			}
		}
		if (result != vr2) {
			result = vr2;
			if (onValidateResultChanged != null)
				onValidateResultChanged.validateResultChanged(vr2);
		}
	}

	/**
	 * addEditText:添加编辑框的内容  <br/> 
	 * @param editText
	 * @return  
	 */
	public LzxValidateEditText addEditText(EditText editText) {
		LzxValidateEditText field = new LzxValidateEditText(editText, this);
		fields.add(field);
		return field;
	}

	/**
	 * addCheckBox:添加CheckBox内容  <br/> 
	 * @param checkBox
	 * @return  
	 */
	public LzxValidateCheckBox addCheckBox(CheckBox checkBox) {
		LzxValidateCheckBox field = new LzxValidateCheckBox(checkBox, this);
		fields.add(field);
		return field;
	}
	/**
	 * addHidden:添加对象属性的验证  <br/> 
	 * @param bean
	 * @param propertyName
	 * @return  
	 */
	public LzxValidateHidden addHidden(Object bean, String propertyName) {
		LzxValidateHidden lzxValidate = new LzxValidateHidden(bean, propertyName,
				this);
		fields.add(lzxValidate);
		return lzxValidate;
	}

	public OnValidateResultChanged getOnValidateResultChanged() {
		return onValidateResultChanged;
	}

	public void setOnValidateResultChanged(
			OnValidateResultChanged onValidateResultChanged) {
		this.onValidateResultChanged = onValidateResultChanged;
	}

	private OnValidateResultChanged onValidateResultChanged = null;

	/**
	 * OnValidateResultChanged:验证结果创建  <br/> 
	 */
	public static interface OnValidateResultChanged {
		void validateResultChanged(LzxValidateResult vr2);
	}

}
