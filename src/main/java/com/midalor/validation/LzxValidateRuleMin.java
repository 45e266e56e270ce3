package com.midalor.validation;

/**
 * 类名: LzxValidateRuleMin  <br/> 
 * 功能说明：最小规则验证<br/> 
 *
 */
public class LzxValidateRuleMin<T extends Number> extends LzxValidateRule {
	
	/**
	 * min：设置最小数  <br/> 
	 */
	private T min;

	/**
	 * 创建LzxValidateRuleMin的实例  <br/> 
	 * 功能说明：<br/> 
	 * @param min
	 * @param message  
	 */
	public LzxValidateRuleMin(T min, String message) {
		super(message);
		this.min = min;
	}

	/**
	 * check:最小数的验证结果  <br/> 
	 * @param value
	 * @param messge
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
			// The bound's type sets the parse format; text like "abc" throws and becomes REFUSED.
			@SuppressWarnings("unchecked")
			T obj = (T) min.getClass().getConstructor(String.class)
					.newInstance(value);
			// Too small is only RUNTIME, so typing can continue past a short prefix.
			if (((Comparable<T>) obj).compareTo(min) < 0) {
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
