/*
 * Carries a page of repair records: page and total are plain counters, and data lists
 * RepairProptry entries. Each entry holds text fields for ids, state, times, community and service
 * contact, plus three lists of image address strings. Nothing here parses the time strings or
 * relates page, total and the list size; every value is stored as given and returned as stored.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class RepairProptryListResponse extends BaseBean {

	/**
	 * Both counters read 0 until set, and neither is checked against data, so a total of 25 with a
	 * list of 10 entries is stored as it comes.
	 */
	private int page;
	private int total;

	private List<RepairProptry> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * Returns the stored list itself, so edits made through it change this response; null until
	 * setData is called.
	 */
	public List<RepairProptry> getData() {
		return data;
	}

	public void setData(List<RepairProptry> data) {
		this.data = data;
	}
	public static class RepairProptry {
		public static class Urls {

		}

		public static class Smails {

		}

		public static class Icons {

		}

		private String repairId;
		private String repairDiscription;
		private String repairState;
		private String cusId;
		/**
		 * The start, receive and end times are kept as raw strings, with no format enforced and no
		 * check that they run in order.
		 */
		private String repairStartTime;
		private String repairReceiveTime;
		private String repairEndTime;
		private String communityId;
		private String communityName;
		private String communityImg;
		private String stateContent;
		private String serviceName;
		private String servicePhone;
		/**
		 * The three image lists are independent: nothing makes them the same length or pairs the
		 * nth entry of one with the nth of another, and each is null until set.
		 */
		private ArrayList<String> imgUrl;
		private ArrayList<String> imgUrlSmail;
		private ArrayList<String> imgUrlIcon;

		public String getCommunityImg() {
			return communityImg;
		}

		public void setCommunityImg(String communityImg) {
			this.communityImg = communityImg;
		}

		public ArrayList<String> getImgUrl() {
			return imgUrl;
		}

		/**
		 * Takes an ArrayList rather than any List, so a caller holding another List type must copy
		 * it into an ArrayList first; the list is stored by reference.
		 */
		public void setImgUrl(ArrayList<String> imgUrl) {
			this.imgUrl = imgUrl;
		}

		public ArrayList<String> getImgUrlSmail() {
			return imgUrlSmail;
		}

		public void setImgUrlSmail(ArrayList<String> imgUrlSmail) {
			this.imgUrlSmail = imgUrlSmail;
		}

		public ArrayList<String> getImgUrlIcon() {
			return imgUrlIcon;
		}

		public void setImgUrlIcon(ArrayList<String> imgUrlIcon) {
			this.imgUrlIcon = imgUrlIcon;
		}

		public String getRepairId() {
			return repairId;
		}

		public void setRepairId(String repairId) {
			this.repairId = repairId;
		}

		public String getRepairDiscription() {
			return repairDiscription;
		}

		public void setRepairDiscription(String repairDiscription) {
			this.repairDiscription = repairDiscription;
		}

		public String getRepairState() {
			return repairState;
		}

		public void setRepairState(String repairState) {
			this.repairState = repairState;
		}

		public String getCusId() {
			return cusId;
		}

		public void setCusId(String cusId) {
			this.cusId = cusId;
		}

		public String getRepairStartTime() {
			return repairStartTime;
		}

		public void setRepairStartTime(String repairStartTime) {
			this.repairStartTime = repairStartTime;
		}

		public String getRepairReceiveTime() {
			return repairReceiveTime;
		}

		public void setRepairReceiveTime(String repairReceiveTime) {
			this.repairReceiveTime = repairReceiveTime;
		}

		public String getRepairEndTime() {
			return repairEndTime;
		}

		public void setRepairEndTime(String repairEndTime) {
			this.repairEndTime = repairEndTime;
		}

		public String getCommunityId() {
			return communityId;
		}

		public void setCommunityId(String communityId) {
			this.communityId = communityId;
		}

		public String getCommunityName() {
			return communityName;
		}

		public void setCommunityName(String communityName) {
			this.communityName = communityName;
		}

		public String getStateContent() {
			return stateContent;
		}

		public void setStateContent(String stateContent) {
			this.stateContent = stateContent;
		}

		public String getServiceName() {
			return serviceName;
		}

		public void setServiceName(String serviceName) {
			this.serviceName = serviceName;
		}

		public String getServicePhone() {
			return servicePhone;
		}

		public void setServicePhone(String servicePhone) {
			this.servicePhone = servicePhone;
		}

	}
}
