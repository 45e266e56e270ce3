package com.midalor.validation;

/**
 * 类名: LzxValidateRule  <br/> 
 * 功能说明：验证规则<br/> 
 *
 */
public abstract class LzxValidateRule {
	
	/**
	 * 提示信息
	 */
	protected String message;

	/**
	 * 创建LzxValidateRule的实例  <br/> 
	 * 功能说明：<br/> 
	 * @param message  
	 */
	public LzxValidateRule(String message) {
		// Subclasses append this text to the caller's builder when their check fails.
		this.message = message;
	}

	/**
	 * check:规则验证  <br/> 
	 * @param value
	 * @param message
	 * @return  
	 */
	public abstract LzxValidateResult check(String value, StringBuilder message);
}
