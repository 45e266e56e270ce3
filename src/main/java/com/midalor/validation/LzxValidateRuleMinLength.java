/*
 * Rule that flags non-empty text shorter than a minimum length.
 */
package com.midalor.validation;

/**
 * 类名: LzxValidateRuleMinLength  <br/> 
 * 功能说明：验证规则<br/> 
 *
 */
public class LzxValidateRuleMinLength extends LzxValidateRule {
	
	/**
	 * 设置编辑框的最小长度
	 */
	private int length = 0;
	public LzxValidateRuleMinLength(int length, String message) {
		super(message);
		this.length = length;
	}

	/**
	 * 功能说明：<br/> 
	 * @param value
	 * @param message
	 * @return
	 * @see com.midalor.validation.LzxValidateRule#check(java.lang.String, java.lang.StringBuilder)
	 */
	public LzxValidateResult check(String value, StringBuilder messge) {
		LzxValidateResult vr = LzxValidateResult.VALID;
		if (value.length() == 0) {
			return vr;
		}
		if (value.length() < length) {
			messge.append(message);
			// RUNTIME rather than REFUSED keeps the edit filter accepting input: with length 6,
			// typing "abc" adds the message but the characters still go in.
			vr = LzxValidateResult.RUNTIME;
		}
		return vr;
	}
}
