/*
 * Wraps one PayRecord of pay record id, pay state and pay type, and gives both classes a toString
 * for readable output.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

public class PayStateResponse extends BaseBean {
	private PayRecord data;
	
	
	public PayRecord getData() {
		return data;
	}


	public void setData(PayRecord data) {
		this.data = data;
	}
	

	@Override
	public String toString() {
		// String concatenation calls PayRecord.toString on data, or writes data=null when it is
		// unset.
		return "PayStateResponse{data=" + data + "}";
	}


	public static class PayRecord{
		private String payRecordId;
		private String payState;
		private String payType;
		public String getPayRecordId() {
			return payRecordId;
		}
		public void setPayRecordId(String payRecordId) {
			this.payRecordId = payRecordId;
		}
		public String getPayState() {
			return payState;
		}
		public void setPayState(String payState) {
			this.payState = payState;
		}
		public String getPayType() {
			return payType;
		}
		public void setPayType(String payType) {
			this.payType = payType;
		}
		@Override
		public String toString() {
			// Null fields print as 'null' inside the quotes.
			return "PayRecord{payRecordId='" + payRecordId + "', payState='"
					+ payState + "', payType='" + payType + "'}";
		}
		
	}
	

}
