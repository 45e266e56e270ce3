/*
 * Carries a page of proprietor records: total holds a count and data holds the list of Proprietor
 * entries, each a flat set of text fields plus an integer id. Each value is private and passes
 * through its getter and setter unchanged, with no checks or conversions.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class ProprietorListResponse extends BaseBean{
	/**
	 * Stored apart from data and never derived from it, so total can read 40 while data holds 10
	 * entries; it reads 0 until set.
	 */
	private int total;
	private List<Proprietor> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Returns the stored list itself, not a copy, and null if setData was never called.
	 */
	public List<Proprietor> getData() {
		return data;
	}

	public void setData(List<Proprietor> data) {
		this.data = data;
	}

	public static class Proprietor {
		private String proprietorState;
		private String nodeId;
		private String communityId;
		private String proprietorName;
		private String proprietorIdCard;
		private String proprietorPhone;
		/**
		 * The only numeric id in an entry; the node and community ids stay strings, and
		 * proprietorId reads 0 until set.
		 */
		private int proprietorId;

		public int getProprietorId() {
			return proprietorId;
		}

		public void setProprietorId(int proprietorId) {
			this.proprietorId = proprietorId;
		}

		public String getNodeId() {
			return nodeId;
		}

		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}

		public String getCommunityId() {
			return communityId;
		}

		public void setCommunityId(String communityId) {
			this.communityId = communityId;
		}

		public String getProprietorName() {
			return proprietorName;
		}

		public void setProprietorName(String proprietorName) {
			this.proprietorName = proprietorName;
		}

		public String getProprietorIdCard() {
			return proprietorIdCard;
		}

		public void setProprietorIdCard(String proprietorIdCard) {
			this.proprietorIdCard = proprietorIdCard;
		}

		public String getProprietorPhone() {
			return proprietorPhone;
		}

		public void setProprietorPhone(String proprietorPhone) {
			this.proprietorPhone = proprietorPhone;
		}

		public String getProprietorState() {
			return proprietorState;
		}

		public void setProprietorState(String proprietorState) {
			this.proprietorState = proprietorState;
		}

	}
}
