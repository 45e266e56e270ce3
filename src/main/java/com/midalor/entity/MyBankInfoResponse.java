/*
 * Holds a set of MyBankCard records under data with a separate total count, extending BaseBean.
 * Each MyBankCard is a mutable record of one bound card: its id, owner, bank, card number, binding
 * and card states, contact number and branch location, all stored and returned exactly as set. As
 * with the other list responses, total is not computed from data, and data stays null until
 * setData is called.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class MyBankInfoResponse extends BaseBean {
	private int total;
	private List<MyBankCard> data;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<MyBankCard> getData() {
		return data;
	}
	public void setData(List<MyBankCard> data) {
		this.data = data;
	}
	
	/**
	 * Does not implement Serializable; only bankCardId is numeric, and every other field is a
	 * String.
	 */
	public static class MyBankCard{
		/**
		 * The only int field, so an unset card reads back 0 here while the String fields read back
		 * null.
		 */
		private int bankCardId;
		private String cusId;
		private String bankCode;
		private String bankCardNo;
		private String bindDateTime;
		private String bankCardBindState;
		/**
		 * bankCardBindState and bankCardState are separate fields; setting one never changes the
		 * other.
		 */
		private String bankCardState;
		/**
		 * A String rather than a boolean, so whatever text is set is returned unchanged and
		 * callers must compare the text themselves.
		 */
		private String isDefault;
		private String bankMobile;
		private String tradeNo;
		private String province;
		private String city;
		private String bankBranch;
		/**
		 * Held apart from bankCardNo; the class never copies one into the other.
		 */
		private String sinaCardNo;
		private String bankName;
		private String quotaRemark;
		private String bindRemark;
		public int getBankCardId() {
			return bankCardId;
		}
		public void setBankCardId(int bankCardId) {
			this.bankCardId = bankCardId;
		}
		public String getCusId() {
			return cusId;
		}
		public void setCusId(String cusId) {
			this.cusId = cusId;
		}
		public String getBankCode() {
			return bankCode;
		}
		public void setBankCode(String bankCode) {
			this.bankCode = bankCode;
		}
		public String getBankCardNo() {
			return bankCardNo;
		}
		public void setBankCardNo(String bankCardNo) {
			this.bankCardNo = bankCardNo;
		}
		public String getBindDateTime() {
			return bindDateTime;
		}
		public void setBindDateTime(String bindDateTime) {
			this.bindDateTime = bindDateTime;
		}
		public String getBankCardBindState() {
			return bankCardBindState;
		}
		public void setBankCardBindState(String bankCardBindState) {
			this.bankCardBindState = bankCardBindState;
		}
		public String getBankCardState() {
			return bankCardState;
		}
		public void setBankCardState(String bankCardState) {
			this.bankCardState = bankCardState;
		}
		public String getIsDefault() {
			return isDefault;
		}
		public void setIsDefault(String isDefault) {
			this.isDefault = isDefault;
		}
		public String getBankMobile() {
			return bankMobile;
		}
		public void setBankMobile(String bankMobile) {
			this.bankMobile = bankMobile;
		}
		public String getTradeNo() {
			return tradeNo;
		}
		public void setTradeNo(String tradeNo) {
			this.tradeNo = tradeNo;
		}
		public String getProvince() {
			return province;
		}
		public void setProvince(String province) {
			this.province = province;
		}
		public String getCity() {
			return city;
		}
		public void setCity(String city) {
			this.city = city;
		}
		public String getBankBranch() {
			return bankBranch;
		}
		public void setBankBranch(String bankBranch) {
			this.bankBranch = bankBranch;
		}
		public String getSinaCardNo() {
			return sinaCardNo;
		}
		public void setSinaCardNo(String sinaCardNo) {
			this.sinaCardNo = sinaCardNo;
		}
		public String getBankName() {
			return bankName;
		}
		public void setBankName(String bankName) {
			this.bankName = bankName;
		}
		public String getQuotaRemark() {
			return quotaRemark;
		}
		public void setQuotaRemark(String quotaRemark) {
			this.quotaRemark = quotaRemark;
		}
		public String getBindRemark() {
			return bindRemark;
		}
		public void setBindRemark(String bindRemark) {
			this.bindRemark = bindRemark;
		}
		
	}
}
