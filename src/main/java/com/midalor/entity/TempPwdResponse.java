/*
 * Carries one TempPwdInfo in data, whose five fields are all strings stored and returned exactly
 * as given.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

public class TempPwdResponse extends BaseBean{
	/**
	 * Null until setData is called, so callers must check it before reading the password or bar
	 * code.
	 */
	private TempPwdInfo data;

	public TempPwdInfo getData() {
		return data;
	}

	public void setData(TempPwdInfo data) {
		this.data = data;
	}

	public static class TempPwdInfo{
		private String barCode;
		private String nodeId;
		private String visitorPwd;
		private String visitorId;
		/**
		 * Kept as a raw string: nothing here parses it or compares it with the current time.
		 */
		private String loseEfficacyDate;

		public String getBarCode() {
			return barCode;
		}

		public void setBarCode(String barCode) {
			this.barCode = barCode;
		}

		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		public String getVisitorPwd() {
			return visitorPwd;
		}

		public void setVisitorPwd(String visitorPwd) {
			this.visitorPwd = visitorPwd;
		}

		public String getLoseEfficacyDate() {
			return loseEfficacyDate;
		}

		public void setLoseEfficacyDate(String loseEfficacyDate) {
			this.loseEfficacyDate = loseEfficacyDate;
		}

		public String getVisitorId() {
			return visitorId;
		}

		public void setVisitorId(String visitorId) {
			this.visitorId = visitorId;
		}
	}
}
