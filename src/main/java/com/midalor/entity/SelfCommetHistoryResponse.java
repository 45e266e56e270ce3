/*
 * Models an appraisal answer in two levels: the response's data is one SelfCommetHistory, which
 * holds a single Appraisal together with a list of AppraisalHistory entries. The two entry types
 * share most fields but are separate classes; Appraisal adds cusLogName and cusHeadImg, and
 * AppraisalHistory adds parent. Every field of both entry types is a string stored as given, so
 * ids, satisfaction, dates and states are never parsed or checked.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

/**
 * Holds one SelfCommetHistory in data; msg is BaseBean's (a second msg field here made Gson
 * refuse the class, and the app died on every answer). data stays null until setData is called.
 */
public class SelfCommetHistoryResponse extends BaseBean {

	private SelfCommetHistory data;

	/**
	 * Returns the stored object itself, so changes made through it show up in this response.
	 */
	public SelfCommetHistory getData() {
		return data;
	}

	public void setData(SelfCommetHistory data) {
		this.data = data;
	}


	public static class SelfCommetHistory{

		/**
		 * appraisals and appraisal are set separately and nothing ties them: the single appraisal
		 * need not appear in the list, and either can be null while the other is set.
		 */
		private List<AppraisalHistory> appraisals;

		private Appraisal appraisal;

		public Appraisal getAppraisal() {
			return appraisal;
		}

		public void setAppraisal(Appraisal appraisal) {
			this.appraisal = appraisal;
		}


		/**
		 * dateTime and appraisalDate are two distinct strings here; neither is derived from the
		 * other.
		 */
		public static class Appraisal {
			private String appraisalId;
			private String cusId;
			private String content;
			private String appraisalType;
			private String changId;
			/**
			 * Kept as text, so any comparison or arithmetic on it needs parsing first, for example
			 * with Integer.parseInt, which throws NumberFormatException on non-numeric text.
			 */
			private String satisfaction;
			private String appraisalDate;
			private String appraisalState;
			private String cusLogName;
			private String cusHeadImg;
			private String dateTime;

			public String getAppraisalId() {
				return appraisalId;
			}

			public void setAppraisalId(String appraisalId) {
				this.appraisalId = appraisalId;
			}

			public String getCusId() {
				return cusId;
			}

			public void setCusId(String cusId) {
				this.cusId = cusId;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getAppraisalType() {
				return appraisalType;
			}

			public void setAppraisalType(String appraisalType) {
				this.appraisalType = appraisalType;
			}

			public String getChangId() {
				return changId;
			}

			public void setChangId(String changId) {
				this.changId = changId;
			}

			public String getSatisfaction() {
				return satisfaction;
			}

			public void setSatisfaction(String satisfaction) {
				this.satisfaction = satisfaction;
			}

			public String getAppraisalDate() {
				return appraisalDate;
			}

			public void setAppraisalDate(String appraisalDate) {
				this.appraisalDate = appraisalDate;
			}

			public String getAppraisalState() {
				return appraisalState;
			}

			public void setAppraisalState(String appraisalState) {
				this.appraisalState = appraisalState;
			}

			public String getCusLogName() {
				return cusLogName;
			}

			public void setCusLogName(String cusLogName) {
				this.cusLogName = cusLogName;
			}

			public String getCusHeadImg() {
				return cusHeadImg;
			}

			public void setCusHeadImg(String cusHeadImg) {
				this.cusHeadImg = cusHeadImg;
			}

			public String getDateTime() {
				return dateTime;
			}

			public void setDateTime(String dateTime) {
				this.dateTime = dateTime;
			}
		}


		/**
		 * Returns the stored list itself, not a copy; null until setAppraisals is called.
		 */
		public List<AppraisalHistory> getAppraisals() {
			return appraisals;
		}

		public void setAppraisals(List<AppraisalHistory> appraisals) {
			this.appraisals = appraisals;
		}

		/**
		 * Lacks the cusLogName and cusHeadImg fields that Appraisal carries, so a view showing
		 * both kinds cannot read those values from a history entry.
		 */
		public static class AppraisalHistory {
			private String appraisalId;
			private String cusId;
			/**
			 * Holds another appraisal's reference as a plain string; nothing here looks it up, so
			 * linking an entry to its parent is left to the reader.
			 */
			private String parent;
			private String dateTime;
			private String content;
			private String appraisalType;
			private String changId;
			private String satisfaction;
			private String appraisalDate;
			private String appraisalState;

			public String getDateTime() {
				return dateTime;
			}

			public void setDateTime(String dateTime) {
				this.dateTime = dateTime;
			}

			public String getAppraisalId() {
				return appraisalId;
			}

			public void setAppraisalId(String appraisalId) {
				this.appraisalId = appraisalId;
			}

			public String getCusId() {
				return cusId;
			}

			public void setCusId(String cusId) {
				this.cusId = cusId;
			}

			public String getParent() {
				return parent;
			}

			public void setParent(String parent) {
				this.parent = parent;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getAppraisalType() {
				return appraisalType;
			}

			public void setAppraisalType(String appraisalType) {
				this.appraisalType = appraisalType;
			}

			public String getChangId() {
				return changId;
			}

			public void setChangId(String changId) {
				this.changId = changId;
			}

			public String getSatisfaction() {
				return satisfaction;
			}

			public void setSatisfaction(String satisfaction) {
				this.satisfaction = satisfaction;
			}

			public String getAppraisalDate() {
				return appraisalDate;
			}

			public void setAppraisalDate(String appraisalDate) {
				this.appraisalDate = appraisalDate;
			}

			public String getAppraisalState() {
				return appraisalState;
			}

			public void setAppraisalState(String appraisalState) {
				this.appraisalState = appraisalState;
			}



		}
	}
}
