/*
 * Rule that passes only when the text exactly equals a preset string.
 */
package com.midalor.validation;

public class LzxValidateRuleFixedValue extends LzxValidateRule {
	private String fixedValue = null;

	public LzxValidateRuleFixedValue(String fixedValue, String message) {
		super(message);
		this.fixedValue = fixedValue;
	}

	public LzxValidateResult check(String value, StringBuilder messge) {
		LzxValidateResult vr = LzxValidateResult.VALID;
		// A null preset makes every check fail; any mismatch adds the message and gives INVALID.
		if (!value.equals(fixedValue)) {
			messge.append(message);
			vr = LzxValidateResult.INVALID;
		}
		return vr;
	}
}
