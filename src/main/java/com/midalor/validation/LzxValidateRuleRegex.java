package com.midalor.validation;

import java.util.regex.Pattern;

/**
 * 类名: LzxValidateRuleRegex  <br/> 
 * 功能说明：正则表达式验证规则<br/> 
 *
 */
public class LzxValidateRuleRegex extends LzxValidateRule {

	/**
	 * 完整输入必须匹配的规则
	 */
	private Pattern regex;
	/**
	 * 输入过程中必须匹配的规则，不匹配的输入被拒绝；为null时不拒绝
	 */
	private Pattern refuseRegex;
	/**
	 * 不匹配时是否只是RUNTIME（仍可继续输入、控件可用）
	 */
	private boolean runtime;

	public LzxValidateRuleRegex(String regex, String refuseRegex, boolean runtime, String message) {
		super(message);
		this.regex = Pattern.compile(regex);
		this.refuseRegex = refuseRegex == null ? null : Pattern.compile(refuseRegex);
		this.runtime = runtime;
	}

	public LzxValidateResult check(String value, StringBuilder messge) {
		LzxValidateResult vr = LzxValidateResult.VALID;
		// Empty input passes, leaving emptiness to the required rule.
		if (value.length() == 0) {
			return vr;
		}
		if (refuseRegex != null && !refuseRegex.matcher(value).matches()) {
			// Text that can never become valid is refused, so the edit filter drops it.
			messge.append(message);
			vr = LzxValidateResult.REFUSED;
		} else if (!regex.matcher(value).matches()) {
			// Not yet valid: the user may still be typing it.
			messge.append(message);
			vr = runtime ? LzxValidateResult.RUNTIME : LzxValidateResult.INVALID;
		}
		return vr;
	}
}
