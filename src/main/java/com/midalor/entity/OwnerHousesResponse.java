/*
 * Holds a set of OwnerHouse records with a separate total, extending BaseBean. Each OwnerHouse
 * describes one node and its customer link and carries a nested list of Renter entries under maps,
 * each with a name, phone, head image, alternate name and nodeCusId. Lists are stored and returned
 * by reference and stay null until set.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class OwnerHousesResponse extends BaseBean {
	private int total;
	private List<OwnerHouse> data;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<OwnerHouse> getData() {
		return data;
	}
	public void setData(List<OwnerHouse> data) {
		this.data = data;
	}
	public static class OwnerHouse{
		private String nodeId;
		private String cusId;
		private String cusPhone;
		/**
		 * nodeCusState and nodeCusType are Strings here, unlike the int fields of the same names
		 * in HousesResponse.House.
		 */
		private String nodeCusState;
		private String communityId;
		private String nodeFullVal;
		private String communityName;
		private int nodeCusId;
		private String nodeCusType;
		private String nodeCusStartDay;
		/**
		 * Null until setMaps; getMaps returns the same list object, so adding to it changes this
		 * OwnerHouse's renters.
		 */
		private List<Renter> maps;


		public List<Renter> getMaps() {
			return maps;
		}
		public void setMaps(List<Renter> maps) {
			this.maps = maps;
		}
		public int getNodeCusId() {
			return nodeCusId;
		}
		public void setNodeCusId(int nodeCusId) {
			this.nodeCusId = nodeCusId;
		}
		public String getNodeCusType() {
			return nodeCusType;
		}
		public void setNodeCusType(String nodeCusType) {
			this.nodeCusType = nodeCusType;
		}
		public String getNodeCusStartDay() {
			return nodeCusStartDay;
		}
		public void setNodeCusStartDay(String nodeCusStartDay) {
			this.nodeCusStartDay = nodeCusStartDay;
		}
		public String getNodeId() {
			return nodeId;
		}
		public void setNodeId(String nodeId) {
			this.nodeId = nodeId;
		}
		public String getCusId() {
			return cusId;
		}
		public void setCusId(String cusId) {
			this.cusId = cusId;
		}
		public String getNodeCusState() {
			return nodeCusState;
		}
		public void setNodeCusState(String nodeCusState) {
			this.nodeCusState = nodeCusState;
		}
		public String getCommunityId() {
			return communityId;
		}
		public void setCommunityId(String communityId) {
			this.communityId = communityId;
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
		public String getCusPhone() {
			return cusPhone;
		}
		public void setCusPhone(String cusPhone) {
			this.cusPhone = cusPhone;
		}

		/**
		 * Nested inside OwnerHouse and static, so a Renter can be created on its own without an
		 * OwnerHouse instance.
		 */
		public static class Renter{
			private String cusName;
			private String cusPhone;
			private String cusHeadImg;
			/**
			 * An int, matching OwnerHouse.nodeCusId; nothing here checks that a renter's value
			 * relates to its parent's.
			 */
			private int nodeCusId;
			/**
			 * Separate from cusName; neither setter touches the other field.
			 */
			private String anotherName;

			public String getCusHeadImg() {
				return cusHeadImg;
			}
			public void setCusHeadImg(String cusHeadImg) {
				this.cusHeadImg = cusHeadImg;
			}
			public String getCusPhone() {
				return cusPhone;
			}
			public void setCusPhone(String cusPhone) {
				this.cusPhone = cusPhone;
			}
			public int getNodeCusId() {
				return nodeCusId;
			}
			public void setNodeCusId(int nodeCusId) {
				this.nodeCusId = nodeCusId;
			}
			public String getCusName() {
				return cusName;
			}
			public void setCusName(String cusName) {
				this.cusName = cusName;
			}
			public String getAnotherName() {
				return anotherName;
			}
			public void setAnotherName(String anotherName) {
				this.anotherName = anotherName;
			}
		}
	}
}
