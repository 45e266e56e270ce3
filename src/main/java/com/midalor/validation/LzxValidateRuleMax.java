package com.midalor.validation;

/**
 * 类名: LzxValidateRuleMax  <br/> 
 * 功能说明：最大规则验证<br/> 
 *
 */
public class LzxValidateRuleMax<T extends Number> extends LzxValidateRule {

	/**
	 * 预设最大的规则  <br/> 
	 */
	private T max;

	/**
	 * 创建LzxValidateRuleMax的实例  <br/> 
	 * 功能说明：<br/> 
	 * @param max
	 * @param message  
	 */
	public LzxValidateRuleMax(T max, String message) {
		super(message);
		this.max = max;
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
		// Empty input passes, leaving emptiness to the required rule.
		if (value.length() == 0) {
			return vr;
		}
		try {
			// Parses with the bound's own String constructor, so the bound's type sets the format;
			// an Integer bound rejects "1.5".
			@SuppressWarnings("unchecked")
			T obj = (T) max.getClass().getConstructor(String.class)
					.newInstance(value);
			// Too large is only RUNTIME; unparsable text is REFUSED and the edit filter drops it.
			if (((Comparable<T>) obj).compareTo(max) > 0) {
				messge.append(message);
				vr = LzxValidateResult.RUNTIME;
			}
		} catch (Exception ex) {
			messge.append(message);
			vr = LzxValidateResult.REFUSED;
		}
		return vr;
	}
}
