package com.midalor.validation;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: LzxValidateField  <br/> 
 * 功能说明：检验结果<br/> 
 *
 */
public abstract class LzxValidateField {

	/**
	 * 设置规则
	 */
	private List<LzxValidateRule> rules = new ArrayList<LzxValidateRule>();
	/**
	 * 创建上一个验证结果
	 */
	private LzxValidateResult result = LzxValidateResult.VALID;
	/**
	 * 所属的验证器
	 */
	private LzxValidator validator = null;

	/**
	 * 创建LzxValidateField的实例  <br/> 
	 * 功能说明：<br/> 
	 * @param validator  
	 */
	public LzxValidateField(LzxValidator validator) {
		this.validator = validator;
	}

	/**
	 * getResult:当前的验证结果  <br/> 
	 * @return  
	 */
	public LzxValidateResult getResult() {
		return result;
	}

	/**
	 * check:验证 <br/> 
	 * @param value
	 * @param messge
	 * @return  
	 */
	public LzxValidateResult check(String value, StringBuilder messge) {
		// Rules are folded by enum order so the worst result wins, VALID < RUNTIME < INVALID <
		// REFUSED; RUNTIME plus INVALID gives INVALID. No rules gives VALID.
		LzxValidateResult vr = LzxValidateResult.VALID;
		for (int i = 0; i < rules.size(); i++) {
			LzxValidateRule r = rules.get(i);
			LzxValidateResult vr2 = r.check(value, messge);
			if (vr2.ordinal() > vr.ordinal()) {
				vr = vr2;
			}
		}
		// A REFUSED value is never stored, since the edit filter rejects that input; the stored
		// result keeps describing the text actually shown.
		if (vr != LzxValidateResult.REFUSED) {
			// The validator is told only when this field's result changes, not on every check.
			if (result != vr) {
				result = vr;
				validator.updateResult();
			}
		}
		return vr;
	}
	/**
	 * 可控制的规则的添加  <br/> 
	 * @param rule  
	 */
	public void addRule(LzxValidateRule rule) {
		// Rules run in the order added, and each failing one appends its message to the same
		// builder with no separator.
		rules.add(rule);
	}

	/**
	 * 1必填，字段不能为空 <br/> 
	 * @param message  
	 */
	public void required(String message) {
		addRule(new LzxValidateRuleRequired(message));
	}

	/**
	 * 第一个参数是一个int数<br/>
	 * 2最多字段长度，整数 
	 * <br/>
	 * 
	 * @param length
	 * @param message  
	 */
	public void maxLength(int length, String message) {
		addRule(new LzxValidateRuleMaxLength(length, message));
	}

	/**
	 * 
	 * 
	 *         第一个参数是一个int数<br/>
	 * 3最小字段长度
	 *         <br/>
	 * @param length
	 * @param message  
	 */
	public void minLength(int length, String message) {
		addRule(new LzxValidateRuleMinLength(length, message));
	}

	/**
	 * 
	 * 
	 *         第一个参数是一个Number数<br/>
	 * 6只能输入最大数值为 
	 *         <br/>
	 * 泛型验证结果
	 * @param max
	 * @param message  
	 */
	public <T extends Number> void max(T max, String message) {
		addRule(new LzxValidateRuleMax<T>(max, message));
	}

	/**
	 * 
	 * 
	 *         第一个参数是一个Number数<br/>
	 * 7只能输入最小数值为 
	 *         <br/>
	 * 泛型验证结果
	 * @param min
	 * @param message  
	 */
	public <T extends Number> void min(T min, String message) {
		addRule(new LzxValidateRuleMin<T>(min, message));
	}
	
	/**
	 * regex:规则  <br/> 
	 * @param regex
	 * @param refuseRegex
	 * @param runtime
	 * @param message  
	 */
	public void regex(String regex, String refuseRegex, boolean runtime, String message) {
		addRule(new LzxValidateRuleRegex(regex, refuseRegex, runtime, message));
	}

	/**
	 * 
	 * 
	 *         LzxValidateField 8为一个LzxValidateField对象<br/>
	 * 
	 * @param sameWithField
	 * @param message
	 */
	public void sameWith(LzxValidateField sameWithField, String message) {
		addRule(new LzxValidateRuleSameWith(sameWithField, message));
	}

	/**
	 * 
	 * 
	 *         String 9就是指一个固定值<br/>
	 * 
	 * @param fixedValue
	 * @param message
	 */
	public void fixedValue(String fixedValue, String message) {
		addRule(new LzxValidateRuleFixedValue(fixedValue, message));
	}

	/**
	 * 抽象的方法  <br/> 
	 * @return  
	 */
	public abstract String fieldValue();
}
