/*
 * Carries a list of store records with a total count; each ServiceInfo extends
 * ServiceOfPeopleDetailBean and adds store identity, contact, hours, registration numbers, ratings
 * and service type fields. Every value passes through its getter and setter unchanged, and the
 * only way to build a ServiceInfo is with a viewType for the superclass.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class ServiceOfpeopleResponse extends BaseBean {

	/**
	 * Kept apart from data and not derived from it; total reads 0 until set, and the list is null
	 * until setData is called.
	 */
	private int total;
	private List<ServiceInfo> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<ServiceInfo> getData() {
		return data;
	}

	public void setData(List<ServiceInfo> data) {
		this.data = data;
	}

	public static class ServiceInfo extends ServiceOfPeopleDetailBean{
		/**
		 * serviceType, serviceTypeId, storeServiceType and serviceTypeTitle are four separate
		 * fields; setting one never updates the others, so changing a store's type means setting
		 * each one it affects.
		 */
		private String serviceType;
		/**
		 * starLevel is a double while feedbackRate and orderAmount are ints, so a rating such as
		 * 4.5 survives here but a fractional feedback rate cannot; all three read 0 until set,
		 * with no range check.
		 */
		private double starLevel;
		private String communityId;
		/**
		 * businessHours is a separate string from the opening and closing hour and minute fields
		 * below; nothing builds it from them or checks that they agree.
		 */
		private String businessHours;
		private String storeId;
		private int feedbackRate;
		/**
		 * Hours and minutes are strings, so "09" and "30" become 9:30 only after Integer.parseInt,
		 * which throws NumberFormatException on non-numeric text; nothing checks that opening
		 * comes before closing.
		 */
		private String storeOpenHour;
		private String storeOpenMinute;
		private String storeClosingHour;
		private String storeClosingHminute;
		private String storeNotes;
		private String storeName;
		private String storeAddress;
		private String storeMobile;
		private String storeState;
		/**
		 * storeImgId and primaryImg are separate values; neither is derived from the other.
		 */
		private String storeImgId;
		private int serviceTypeId;
		private String communityName;
		private String storeServiceType;
		private int orderAmount;
		private String serviceTypeTitle;
		private String primaryImg;

		/**
		 * The registration numbers, together with storeLicenseNo and storeOrgenCode below, and the
		 * creation time are stored as raw text with no format check.
		 */
		private String storeTaxregNo;
		private String storeCreateTime;

		private String storePromise;//服务保障

		private String storeLicenseNo;
		private String storeOrgenCode;

		/**
		 * The only constructor: instances exist only with a viewType, which goes straight to the
		 * superclass.
		 */
		public ServiceInfo(int viewType) {
			super(viewType);
		}

		public String getStorePromise() {
			return storePromise;
		}

		public void setStorePromise(String storePromise) {
			this.storePromise = storePromise;
		}

		public String getStoreServiceType() {
			return storeServiceType;
		}

		public void setStoreServiceType(String storeServiceType) {
			this.storeServiceType = storeServiceType;
		}

		public int getFeedbackRate() {
			return feedbackRate;
		}

		public void setFeedbackRate(int feedbackRate) {
			this.feedbackRate = feedbackRate;
		}

		public String getStoreCreateTime() {
			return storeCreateTime;
		}

		public void setStoreCreateTime(String storeCreateTime) {
			this.storeCreateTime = storeCreateTime;
		}

		public String getStoreLicenseNo() {
			return storeLicenseNo;
		}

		public void setStoreLicenseNo(String storeLicenseNo) {
			this.storeLicenseNo = storeLicenseNo;
		}

		public String getStoreOrgenCode() {
			return storeOrgenCode;
		}

		public void setStoreOrgenCode(String storeOrgenCode) {
			this.storeOrgenCode = storeOrgenCode;
		}

		public String getStoreTaxregNo() {
			return storeTaxregNo;
		}

		public void setStoreTaxregNo(String storeTaxregNo) {
			this.storeTaxregNo = storeTaxregNo;
		}

		public String getStoreOpenHour() {
			return storeOpenHour;
		}

		public void setStoreOpenHour(String storeOpenHour) {
			this.storeOpenHour = storeOpenHour;
		}

		public String getStoreOpenMinute() {
			return storeOpenMinute;
		}

		public void setStoreOpenMinute(String storeOpenMinute) {
			this.storeOpenMinute = storeOpenMinute;
		}

		public String getStoreClosingHour() {
			return storeClosingHour;
		}

		public void setStoreClosingHour(String storeClosingHour) {
			this.storeClosingHour = storeClosingHour;
		}

		public String getStoreClosingHminute() {
			return storeClosingHminute;
		}

		public void setStoreClosingHminute(String storeClosingHminute) {
			this.storeClosingHminute = storeClosingHminute;
		}

		public String getStoreNotes() {
			return storeNotes;
		}

		public void setStoreNotes(String storeNotes) {
			this.storeNotes = storeNotes;
		}

		public String getBusinessHours() {
			return businessHours;
		}

		public void setBusinessHours(String businessHours) {
			this.businessHours = businessHours;
		}

		public String getServiceType() {
			return serviceType;
		}

		public void setServiceType(String serviceType) {
			this.serviceType = serviceType;
		}

		public double getStarLevel() {
			return starLevel;
		}

		public void setStarLevel(double starLevel) {
			this.starLevel = starLevel;
		}

		public String getCommunityId() {
			return communityId;
		}

		public void setCommunityId(String communityId) {
			this.communityId = communityId;
		}

		public String getStoreId() {
			return storeId;
		}

		public void setStoreId(String storeId) {
			this.storeId = storeId;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		public String getStoreAddress() {
			return storeAddress;
		}

		public void setStoreAddress(String storeAddress) {
			this.storeAddress = storeAddress;
		}

		public String getStoreMobile() {
			return storeMobile;
		}

		public void setStoreMobile(String storeMobile) {
			this.storeMobile = storeMobile;
		}

		public String getStoreState() {
			return storeState;
		}

		public void setStoreState(String storeState) {
			this.storeState = storeState;
		}

		public String getStoreImgId() {
			return storeImgId;
		}

		public void setStoreImgId(String storeImgId) {
			this.storeImgId = storeImgId;
		}

		public int getServiceTypeId() {
			return serviceTypeId;
		}

		public void setServiceTypeId(int serviceTypeId) {
			this.serviceTypeId = serviceTypeId;
		}

		public String getCommunityName() {
			return communityName;
		}

		public void setCommunityName(String communityName) {
			this.communityName = communityName;
		}

		public String getServiceTypeTitle() {
			return serviceTypeTitle;
		}

		public void setServiceTypeTitle(String serviceTypeTitle) {
			this.serviceTypeTitle = serviceTypeTitle;
		}

		public int getOrderAmount() {
			return orderAmount;
		}

		public void setOrderAmount(int orderAmount) {
			this.orderAmount = orderAmount;
		}

		public String getPrimaryImg() {
			return primaryImg;
		}

		public void setPrimaryImg(String primaryImg) {
			this.primaryImg = primaryImg;
		}

	}

}
