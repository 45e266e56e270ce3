/*
 * Wraps a PayOnline payload: a total amount and a list of PayOnlineInfo entries, each a node id,
 * full node text, community name and per-node amount. TotalMoney is stored as given and is never
 * computed from the entries in nodeList.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class PayOnlineResponse extends BaseBean {
	private PayOnline data;

	public PayOnline getData() {
		return data;
	}

	public void setData(PayOnline data) {
		this.data = data;
	}

	public static class PayOnline {
		/**
		 * The field name starts with a capital letter while the accessors use
		 * getTotalMoney/setTotalMoney, so tools matching by field name see TotalMoney and
		 * bean-property tools see totalMoney; FeeNodeTotalMoney follows the same pattern.
		 */
		private double TotalMoney;
		private List<PayOnlineInfo> nodeList;

		public List<PayOnlineInfo> getNodeList() {
			return nodeList;
		}

		public void setNodeList(List<PayOnlineInfo> nodeList) {
			this.nodeList = nodeList;
		}

		public double getTotalMoney() {
			return TotalMoney;
		}

		public void setTotalMoney(double totalMoney) {
			TotalMoney = totalMoney;
		}

		public static class PayOnlineInfo {

			private double FeeNodeTotalMoney;
			private String nodeId;
			private String nodeFullVal;
			private String communityName;

			public double getFeeNodeTotalMoney() {
				return FeeNodeTotalMoney;
			}

			public void setFeeNodeTotalMoney(double feeNodeTotalMoney) {
				FeeNodeTotalMoney = feeNodeTotalMoney;
			}

			public String getNodeId() {
				return nodeId;
			}

			public void setNodeId(String nodeId) {
				this.nodeId = nodeId;
			}

			public String getNodeFullVal() {
				return nodeFullVal;
			}

			public void setNodeFullVal(String nodeFullVal) {
				this.nodeFullVal = nodeFullVal;
			}

			public String getCommunityName() {
				return communityName;
			}

			public void setCommunityName(String communityName) {
				this.communityName = communityName;
			}

		}
	}
}
