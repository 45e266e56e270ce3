package com.midalor.validation;

import android.view.View;

/**
 * 类名: LzxValidateResult  <br/> 
 * 功能说明：规则验证<br/> 
 * 
 *
 */
public enum LzxValidateResult {
	/**
	 * 合法的
	 */
	VALID,
	/**
	 * 运行的
	 */
	RUNTIME,
	/**
	 * 不合法的
	 */
	INVALID,
	/**
	 * 拒绝的
	 */
	REFUSED;

	/**
	 * setViewEnabled:控件可用  <br/> 
	 * @param view  
	 */
	public void setViewEnabled(View view) {
		// Only INVALID and REFUSED disable the view; RUNTIME leaves it usable.
		if (this.ordinal() > RUNTIME.ordinal()) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
	}
}
