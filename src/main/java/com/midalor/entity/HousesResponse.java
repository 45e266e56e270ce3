/*
 * Holds a set of House records under data plus a separate total count, on top of whatever BaseBean
 * supplies. House is a flat mutable record combining a node, the customer link to it and the
 * owning community's details, and each field reads back exactly as set. total and data are
 * independent fields, so total may differ from data.size() and nothing here keeps them in step.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.io.Serializable;
import java.util.List;

public class HousesResponse extends BaseBean {
	/**
	 * Set only through setTotal and never derived from data, so a response whose list holds 3
	 * entries still reports 20 if setTotal was given 20.
	 */
	private int total;
	/**
	 * Null until setData; the list object is stored and returned as is, not copied.
	 */
	private List<House> data;
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public List<House> getData() {
		return data;
	}
	public void setData(List<House> data) {
		this.data = data;
	}
	/**
	 * Implements Serializable, and every field is a primitive or a String, so an instance can be
	 * written with Java serialization without extra handling.
	 */
	public static class House implements Serializable{
		private String nodeId;
		private String cusId;
		private int nodeCusId;
		/**
		 * Stored as an int here, whereas OwnerHousesResponse.OwnerHouse holds nodeCusState and
		 * nodeCusType as Strings, so copying values between the two records needs a conversion.
		 */
		private int nodeCusState;
		private String communityId;
		private int nodeType;
		private String nodeVal;
		private String nodeFullVal;
		private int nodeState;
		/**
		 * A double, so fractional areas are kept; the other numeric fields are ints and hold whole
		 * values only.
		 */
		private double nodeArea;
		private String masterPhone;
		private String masterIdCard;
		private String communityName;
		private int communityState;
		/**
		 * Both are ints, so a value with a fractional part has to be rounded or scaled before it
		 * can be set.
		 */
		private int communityLo;
		private int communityLa;
		private String communityProvince;
		private String communityCity;
		private String communityArea;
		private String communityLocation;
		private String communityDateTime;
		private String imgId;
		/**
		 * The three community flags are plain ints with no range check; any int passed to their
		 * setters is stored as given.
		 */
		private int communityComplainFlag;
		private int communityRepairFlag;
		private int communityShopFlag;
		private int nodeCusType;
		private String nodeCusStartDay;
		
		public int getNodeCusId() {
			return nodeCusId;
		}
		public void setNodeCusId(int nodeCusId) {
			this.nodeCusId = nodeCusId;
		}
		public int getNodeCusType() {
			return nodeCusType;
		}
		public void setNodeCusType(int nodeCusType) {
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
		public int getNodeCusState() {
			return nodeCusState;
		}
		public void setNodeCusState(int nodeCusState) {
			this.nodeCusState = nodeCusState;
		}
		public String getCommunityId() {
			return communityId;
		}
		public void setCommunityId(String communityId) {
			this.communityId = communityId;
		}
		public int getNodeType() {
			return nodeType;
		}
		public void setNodeType(int nodeType) {
			this.nodeType = nodeType;
		}
		public String getNodeVal() {
			return nodeVal;
		}
		public void setNodeVal(String nodeVal) {
			this.nodeVal = nodeVal;
		}
		public String getNodeFullVal() {
			return nodeFullVal;
		}
		public void setNodeFullVal(String nodeFullVal) {
			this.nodeFullVal = nodeFullVal;
		}
		public int getNodeState() {
			return nodeState;
		}
		public void setNodeState(int nodeState) {
			this.nodeState = nodeState;
		}
		public double getNodeArea() {
			return nodeArea;
		}
		public void setNodeArea(double nodeArea) {
			this.nodeArea = nodeArea;
		}
		public String getMasterPhone() {
			return masterPhone;
		}
		public void setMasterPhone(String masterPhone) {
			this.masterPhone = masterPhone;
		}
		public String getMasterIdCard() {
			return masterIdCard;
		}
		public void setMasterIdCard(String masterIdCard) {
			this.masterIdCard = masterIdCard;
		}
		public String getCommunityName() {
			return communityName;
		}
		public void setCommunityName(String communityName) {
			this.communityName = communityName;
		}
		public int getCommunityState() {
			return communityState;
		}
		public void setCommunityState(int communityState) {
			this.communityState = communityState;
		}
		public int getCommunityLo() {
			return communityLo;
		}
		public void setCommunityLo(int communityLo) {
			this.communityLo = communityLo;
		}
		public int getCommunityLa() {
			return communityLa;
		}
		public void setCommunityLa(int communityLa) {
			this.communityLa = communityLa;
		}
		public String getCommunityProvince() {
			return communityProvince;
		}
		public void setCommunityProvince(String communityProvince) {
			this.communityProvince = communityProvince;
		}
		public String getCommunityCity() {
			return communityCity;
		}
		public void setCommunityCity(String communityCity) {
			this.communityCity = communityCity;
		}
		public String getCommunityArea() {
			return communityArea;
		}
		public void setCommunityArea(String communityArea) {
			this.communityArea = communityArea;
		}
		public String getCommunityLocation() {
			return communityLocation;
		}
		public void setCommunityLocation(String communityLocation) {
			this.communityLocation = communityLocation;
		}
		public String getCommunityDateTime() {
			return communityDateTime;
		}
		public void setCommunityDateTime(String communityDateTime) {
			this.communityDateTime = communityDateTime;
		}
		public String getImgId() {
			return imgId;
		}
		public void setImgId(String imgId) {
			this.imgId = imgId;
		}
		public int getCommunityComplainFlag() {
			return communityComplainFlag;
		}
		public void setCommunityComplainFlag(int communityComplainFlag) {
			this.communityComplainFlag = communityComplainFlag;
		}
		public int getCommunityRepairFlag() {
			return communityRepairFlag;
		}
		public void setCommunityRepairFlag(int communityRepairFlag) {
			this.communityRepairFlag = communityRepairFlag;
		}
		public int getCommunityShopFlag() {
			return communityShopFlag;
		}
		public void setCommunityShopFlag(int communityShopFlag) {
			this.communityShopFlag = communityShopFlag;
		}
		
	}
}
