package com.midalor.validation;

/**
 * 类名: LzxValidateRuleRequired  <br/> 
 * 功能说明：LzxValidateRuleRequired<br/> 
 *
 */
public class LzxValidateRuleRequired extends LzxValidateRule {
	public LzxValidateRuleRequired(String message) {
		super(message);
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
		// Whitespace-only text counts as empty. This is the only rule here that flags empty input
		// for every field.
		if (value.trim().length() == 0) {
			messge.append(message);
			vr = LzxValidateResult.INVALID;
		}
		return vr;
	}
}
