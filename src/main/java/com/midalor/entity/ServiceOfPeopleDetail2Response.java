/*
 * Carries a list of store service entries plus a total count; each ServiceOfPeopleDetail2 extends
 * ServiceOfPeopleDetailBean with store ids, two prices, text fields and a standard type. Entries
 * can only be built by passing a viewType to the superclass constructor.
 */
package com.midalor.entity;

import com.midalor.app.BaseBean;

import java.util.List;

public class ServiceOfPeopleDetail2Response extends BaseBean {

	/**
	 * Not derived from data, so it can differ from the list size; it reads 0 until set.
	 */
	private int total;

	private List<ServiceOfPeopleDetail2> data;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<ServiceOfPeopleDetail2> getData() {
		return data;
	}

	public void setData(List<ServiceOfPeopleDetail2> data) {
		this.data = data;
	}

	public static class ServiceOfPeopleDetail2 extends ServiceOfPeopleDetailBean{

		/**
		 * The one standardType value named here; compare with
		 * STANDARD_TYPE_FLEXIBLE.equals(getStandardType()) so a null type gives false, since
		 * setStandardType accepts any string.
		 */
		public static final String STANDARD_TYPE_FLEXIBLE = "FLEXIBLE";

		private String storeServeId;
		private String storeId;
		/**
		 * Both prices are stored independently; nothing checks vipPrice against marketPrice.
		 */
		private double marketPrice;
		private double vipPrice;
		private String serveContent;
		private String storeServeUse;
		private String storeName;
		private String standardType;

		/**
		 * The only constructor, so every instance needs a viewType, which is handed straight to
		 * the superclass.
		 */
		public ServiceOfPeopleDetail2(int viewType) {
			super(viewType);
		}

		public String getStoreServeId() {
			return storeServeId;
		}

		public void setStoreServeId(String storeServeId) {
			this.storeServeId = storeServeId;
		}

		public String getStoreId() {
			return storeId;
		}

		public void setStoreId(String storeId) {
			this.storeId = storeId;
		}

		public double getMarketPrice() {
			return marketPrice;
		}

		public void setMarketPrice(double marketPrice) {
			this.marketPrice = marketPrice;
		}

		public double getVipPrice() {
			return vipPrice;
		}

		public void setVipPrice(double vipPrice) {
			this.vipPrice = vipPrice;
		}

		public String getServeContent() {
			return serveContent;
		}

		public void setServeContent(String serveContent) {
			this.serveContent = serveContent;
		}

		public String getStoreServeUse() {
			return storeServeUse;
		}

		public void setStoreServeUse(String storeServeUse) {
			this.storeServeUse = storeServeUse;
		}

		public String getStoreName() {
			return storeName;
		}

		public void setStoreName(String storeName) {
			this.storeName = storeName;
		}

		public String getStandardType() {
			return standardType;
		}

		public void setStandardType(String standardType) {
			this.standardType = standardType;
		}
	}

}
