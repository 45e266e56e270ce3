/*
 * Carries repayment records wrapped in one page object: the response holds a RepaymentRecordPage,
 * which holds paging counters and a list of RepaymentRecord entries with ids, a state, a batch
 * number, money amounts and time strings. A reader goes through getPage and then getData, and
 * either step yields null when that value was never set. The base class is RXFBaseBean rather than
 * the BaseBean the other responses in this package extend.
 */
package com.midalor.entity;

import java.util.List;

public class RepaymentRecordResponse extends RXFBaseBean {
	/**
	 * Null until setPage is called, so callers must check it before reading counters or records.
	 */
	private RepaymentRecordPage page;

	public RepaymentRecordPage getPage() {
		return page;
	}

	public void setPage(RepaymentRecordPage page) {
		this.page = page;
	}

	public static class RepaymentRecordPage {
		/**
		 * The four counters are stored independently; nothing derives totalPage from totalSize and
		 * pageSize, so 45 records at 10 per page show 5 pages only if the sender set totalPage to
		 * 5. Each reads 0 until set.
		 */
		private int totalPage;
		private int page;
		private int pageSize;
		private int totalSize;
		private List<RepaymentRecord> data;
		public int getTotalPage() {
			return totalPage;
		}
		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		public int getPageSize() {
			return pageSize;
		}
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
		public int getTotalSize() {
			return totalSize;
		}
		public void setTotalSize(int totalSize) {
			this.totalSize = totalSize;
		}
		/**
		 * Returns the stored list itself, not a copy; null until setData is called.
		 */
		public List<RepaymentRecord> getData() {
			return data;
		}
		public void setData(List<RepaymentRecord> data) {
			this.data = data;
		}



		public static class RepaymentRecord {
			private String batchId;
			private String borrowId;
			private String buyrecordId;
			private String investorId;
			private String borrowerId;
			private String batchState;
			/**
			 * The only integer field of a record; it reads 0 when unset, which cannot be told
			 * apart from a real batch number of 0.
			 */
			private int batchNum;
			/**
			 * Amounts are doubles, so arithmetic on them carries binary rounding, for example 0.1
			 * + 0.2 gives 0.30000000000000004; nothing here adds them up or checks
			 * actualReturnMoney against the other amounts.
			 */
			private double baseMoney;
			private double interestMoney;
			private double commissionMoney;
			/**
			 * createTime, planReturnTime and excutionTime are raw strings with no parsing or
			 * format check.
			 */
			private String createTime;
			private String planReturnTime;
			private String batchRemarks;
			private String excutionTime;
			private double punishedMoney;
			private String msg;
			private double actualReturnMoney;

			public String getBatchId() {
				return batchId;
			}
			public void setBatchId(String batchId) {
				this.batchId = batchId;
			}
			public String getBorrowId() {
				return borrowId;
			}
			public void setBorrowId(String borrowId) {
				this.borrowId = borrowId;
			}
			public String getBuyrecordId() {
				return buyrecordId;
			}
			public void setBuyrecordId(String buyrecordId) {
				this.buyrecordId = buyrecordId;
			}
			public String getInvestorId() {
				return investorId;
			}
			public void setInvestorId(String investorId) {
				this.investorId = investorId;
			}
			public String getBorrowerId() {
				return borrowerId;
			}
			public void setBorrowerId(String borrowerId) {
				this.borrowerId = borrowerId;
			}
			public String getBatchState() {
				return batchState;
			}
			public void setBatchState(String batchState) {
				this.batchState = batchState;
			}
			public int getBatchNum() {
				return batchNum;
			}
			public void setBatchNum(int batchNum) {
				this.batchNum = batchNum;
			}
			public double getBaseMoney() {
				return baseMoney;
			}
			public void setBaseMoney(double baseMoney) {
				this.baseMoney = baseMoney;
			}
			public double getInterestMoney() {
				return interestMoney;
			}
			public void setInterestMoney(double interestMoney) {
				this.interestMoney = interestMoney;
			}
			public double getCommissionMoney() {
				return commissionMoney;
			}
			public void setCommissionMoney(double commissionMoney) {
				this.commissionMoney = commissionMoney;
			}
			public String getCreateTime() {
				return createTime;
			}
			public void setCreateTime(String createTime) {
				this.createTime = createTime;
			}
			public String getPlanReturnTime() {
				return planReturnTime;
			}
			public void setPlanReturnTime(String planReturnTime) {
				this.planReturnTime = planReturnTime;
			}
			public String getBatchRemarks() {
				return batchRemarks;
			}
			public void setBatchRemarks(String batchRemarks) {
				this.batchRemarks = batchRemarks;
			}
			public String getExcutionTime() {
				return excutionTime;
			}
			public void setExcutionTime(String excutionTime) {
				this.excutionTime = excutionTime;
			}
			public double getPunishedMoney() {
				return punishedMoney;
			}
			public void setPunishedMoney(double punishedMoney) {
				this.punishedMoney = punishedMoney;
			}
			public String getMsg() {
				return msg;
			}
			public void setMsg(String msg) {
				this.msg = msg;
			}
			public double getActualReturnMoney() {
				return actualReturnMoney;
			}
			public void setActualReturnMoney(double actualReturnMoney) {
				this.actualReturnMoney = actualReturnMoney;
			}


		}
	}


}
