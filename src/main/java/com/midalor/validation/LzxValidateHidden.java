/*
 * A validation field whose value comes from a bean property read by reflection, not from an input
 * widget.
 */
package com.midalor.validation;

/**
 * 类名: LzxValidateHidden  <br/> 
 * 功能说明：对象属性的验证字段，值取自bean的getter<br/> 
 *
 */
public class LzxValidateHidden extends LzxValidateField {

	private Object bean;
	private String propertyName;

	public LzxValidateHidden(Object bean, String propertyName, LzxValidator validator) {
		super(validator);
		this.bean = bean;
		this.propertyName = propertyName;
	}

	/**
	 * fieldValue:属性的当前值，null为空串  <br/> 
	 * @see com.midalor.validation.LzxValidateField#fieldValue()
	 */
	public String fieldValue() {
		// Capitalises the first letter to build the getter name, so "age" becomes "getAge".
		// propertyName must be non-empty. Any failure to find or invoke the getter is rethrown as
		// IllegalArgumentException.
		String getter = "get" + Character.toUpperCase(propertyName.charAt(0)) + propertyName.substring(1);
		try {
			Object value = bean.getClass().getMethod(getter).invoke(bean);
			return value == null ? "" : value.toString();
		} catch (Exception e) {
			throw new IllegalArgumentException("No readable property " + propertyName, e);
		}
	}
}
