package com.midalor.validation;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 类名: LzxValidateEditText  <br/> 
 * 功能说明：编辑框验证结果<br/> 
 *
 */
public class LzxValidateEditText extends LzxValidateField implements
		InputFilter {

	/**
	 * 编辑控件
	 */
	private EditText editCtrl = null;

	/**
	 * 创建LzxValidateEditText的实例  <br/> 
	 * 功能说明：<br/> 
	 * @param editCtrl
	 * @param validator  
	 */
	public LzxValidateEditText(EditText editCtrl, LzxValidator validator) {
		super(validator);
		this.editCtrl = editCtrl;
		InputFilter[] oldF = editCtrl.getFilters();
		if (oldF == null) {
			editCtrl.setFilters(new InputFilter[] { this });
		} else {
			// Appends rather than replaces, so filters already on the control, such as a length
			// limit, keep working.
			InputFilter[] newF = new InputFilter[oldF.length + 1];
			System.arraycopy(oldF, 0, newF, 0, oldF.length);
			newF[oldF.length] = this;
			editCtrl.setFilters(newF);
		}
	}

	/**
	 * fieldValue:编辑框的文本  <br/> 
	 * @return
	 * @see com.midalor.validation.LzxValidateField#fieldValue()
	 */
	public String fieldValue() {
		return editCtrl.getText().toString();
	}

	/**
	 * 功能说明：验证输入后的文本，被拒绝时不接受本次输入<br/> 
	 * @param source
	 * @param start
	 * @param end
	 * @param dest
	 * @param dstart
	 * @param dend
	 * @return
	 * @see android.text.InputFilter#filter(java.lang.CharSequence, int, int, android.text.Spanned, int, int)
	 */
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		// Rebuilds the text as it would read after this edit, so rules judge the whole proposed
		// value, not just the typed fragment.
		StringBuilder str = new StringBuilder(dest);
		str.replace(dstart, dend, source.toString());
		StringBuilder messge = new StringBuilder();
		LzxValidateResult vr = check(str.toString(), messge);
		if (vr == LzxValidateResult.REFUSED) {
			// Returning an empty string drops the inserted characters, keeping the old text on
			// screen.
			return "";
		}
		return source;
	}
}
