package com.midalor.validation;

import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * 类名: LzxValidateCheckBox  <br/> 
 * 功能说明：复选框验证字段<br/> 
 *
 */
public class LzxValidateCheckBox extends LzxValidateField implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * 选中
	 */
	public static String ON = "on";
	/**
	 * 未选中
	 */
	public static String OFF = "off";

	/**
	 * 编辑控件
	 */
	private CheckBox editCtrl = null;

	/**
	 * 创建LzxValidateCheckBox的实例  <br/> 
	 * 功能说明：<br/> 
	 * @param editCtrl
	 * @param validator  
	 */
	public LzxValidateCheckBox(CheckBox editCtrl, LzxValidator validator) {
		super(validator);
		this.editCtrl = editCtrl;
		// Registering itself means every toggle reruns the rules, so the validator's overall
		// result follows the box live.
		editCtrl.setOnCheckedChangeListener(this);
	}

	/**
	 * 功能说明：复选框的选中状态 <br/> 
	 * @return
	 * @see com.midalor.validation.LzxValidateField#fieldValue()
	 */
	public String fieldValue() {
		return editCtrl.isChecked() ? ON : OFF;
	}

	/**
	 * onCheckedChanged:验证框的验证结果  <br/> 
	 * @param buttonView
	 * @param isChecked
	 * @see com.midalor.validation.LzxValidateField#check(String, StringBuilder)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		StringBuilder message = new StringBuilder();
		// The message is thrown away here; only check's side effect of updating the field and
		// validator results matters.
		check((isChecked ? ON : OFF), message);
	}
}
