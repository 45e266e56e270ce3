/*
 * Carries a list of ExpressPhone entries, each holding a recipient id, mobile number, type and
 * description as Strings, together with a success flag and a message. The list is held by
 * reference: getPhones returns the same object passed to setPhones, so changes made through either
 * are shared, and it stays null until set.
 */
package com.midalor.entity;

import java.util.List;

public class ExpressPhoneResponse {
	private String msg;
	private boolean success;
	private List<ExpressPhone> phones;
	
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public List<ExpressPhone> getPhones() {
		return phones;
	}
	public void setPhones(List<ExpressPhone> phones) {
		this.phones = phones;
	}
	public static class ExpressPhone{
		private String recipientsId;
		private String describe;
		private String recipientsMobile;
		private String recipientsType;
		public String getRecipientsId() {
			return recipientsId;
		}
		public void setRecipientsId(String recipientsId) {
			this.recipientsId = recipientsId;
		}
		public String getDescribe() {
			return describe;
		}
		public void setDescribe(String describe) {
			this.describe = describe;
		}
		public String getRecipientsMobile() {
			return recipientsMobile;
		}
		public void setRecipientsMobile(String recipientsMobile) {
			this.recipientsMobile = recipientsMobile;
		}
		public String getRecipientsType() {
			return recipientsType;
		}
		public void setRecipientsType(String recipientsType) {
			this.recipientsType = recipientsType;
		}
		
	}
}
