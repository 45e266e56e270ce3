/*
 * Wraps one NoPersonShopOrder, a Serializable record of a purchase id, community id, pay amount,
 * pay record id and pay type, on top of BaseBean. Its fields, like data, have no access modifier,
 * so code in the same package may bypass the accessors.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;

public class NoPersonShopOrderResponse extends BaseBean {
	/**
	 * Package-private, so other classes in com.midalor.entity can read or replace it without
	 * going through the accessors.
	 */
	NoPersonShopOrder data;

	public NoPersonShopOrder getData() {
		return data;
	}

	public void setData(NoPersonShopOrder data) {
		this.data = data;
	}

	public static class NoPersonShopOrder implements Serializable {

		/**
		 * These fields are package-private, so the accessors below are the only route for code
		 * outside com.midalor.entity.
		 */
		String buyRecordId;
		String communityId;
		double payMoney;
		String payRecordId;
		String payType;

		public String getPayType() {
			return payType;
		}

		public void setPayType(String payType) {
			this.payType = payType;
		}

		public double getPayMoney() {
			return payMoney;
		}

		public void setPayMoney(double payMoney) {
			this.payMoney = payMoney;
		}

		public String getPayRecordId() {
			return payRecordId;
		}

		public void setPayRecordId(String payRecordId) {
			this.payRecordId = payRecordId;
		}

		public String getCommunityId() {
			return communityId;
		}

		public void setCommunityId(String communityId) {
			this.communityId = communityId;
		}

		public String getBuyRecordId() {
			return buyRecordId;
		}

		public void setBuyRecordId(String buyRecordId) {
			this.buyRecordId = buyRecordId;
		}

	}
}
