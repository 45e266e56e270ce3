/*
 * Rule that requires this field's value to equal another field's current value.
 */
package com.midalor.validation;

/**
 * 类名: LzxValidateRuleSameWith  <br/> 
 * 功能说明：<br/> 
 *
 */
public class LzxValidateRuleSameWith extends LzxValidateRule {

	private LzxValidateField sameWithField = null;

	public LzxValidateRuleSameWith(LzxValidateField sameWithField, String message) {
		super(message);
		this.sameWithField = sameWithField;
	}

	@Override
	public LzxValidateResult check(String value, StringBuilder messge) {
		LzxValidateResult vr = LzxValidateResult.VALID;
		// The other field is read only when this rule runs, so editing that field does not recheck
		// this one.
		String swv = sameWithField.fieldValue();
		if (!value.equals(swv)) {
			messge.append(message);
			// RUNTIME, not REFUSED, so a partial match while typing is still accepted.
			vr = LzxValidateResult.RUNTIME;
		}
		return vr;
	}


}
