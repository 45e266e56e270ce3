/*
 * Rule that refuses text longer than a set number of characters, so an edit filter drops that
 * input.
 */
package com.midalor.validation;

public class LzxValidateRuleMaxLength extends LzxValidateRule {
	private int length = 0;

	public LzxValidateRuleMaxLength(int length, String message) {
		super(message);
		this.length = length;
	}

	public LzxValidateResult check(String value, StringBuilder messge) {
		LzxValidateResult vr = LzxValidateResult.VALID;
		// Empty text always passes here; emptiness is left to the required rule.
		if (value.length() == 0) {
			return vr;
		}
		if (value.length() > length) {
			messge.append(message);
			vr = LzxValidateResult.REFUSED;
		}
		return vr;
	}
}
