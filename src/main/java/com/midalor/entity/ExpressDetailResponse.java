/*
 * Holds one express record lookup result: a success flag and a single ExpressDetail payload, each
 * set and read only through plain accessors. ExpressDetail is a mutable record of shipment,
 * receiver, sender and warehouse fields with no logic tying them together. Callers fill it through
 * setters and read back exactly what was stored. Nothing here checks success before data is read,
 * so a caller must test isSuccess itself and treat data as possibly null.
 */
package com.midalor.entity;

public class ExpressDetailResponse {
	/**
	 * Stays null until setData is called, and setSuccess never touches it, so a false success does
	 * not clear a previously set payload.
	 */
	private ExpressDetail data;
	private boolean success;
	public boolean isSuccess() {
		return success;
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public ExpressDetail getData() {
		return data;
	}
	public void setData(ExpressDetail data) {
		this.data = data;
	}
	/**
	 * Static nested, so an instance can be created without an enclosing ExpressDetailResponse.
	 * Unset String fields read back as null and numeric fields as 0, except for the two
	 * empty-string defaults below.
	 */
	public static class ExpressDetail{
		private String warehouseRecordId;
		private String warehouseState;
		/**
		 * Starts as the empty string rather than null, so a fresh instance yields "" from
		 * getWaybillNum; setWaybillNum(null) still replaces it with null.
		 */
		private String waybillNum="";
		private String expressCompanyName;
		private String receiverName;
		private String chargeType;
		private String receiverPhone;
		private String expressTypeName;
		private String serviceStationId;
		private String startAddress;
		private String endAddress;
		/**
		 * Held as a String, not a boolean, so its accessors are getIsDropIn/setIsDropIn and any
		 * text passed in is returned unchanged.
		 */
		private String isDropIn;
		/**
		 * Both amounts are double, so decimal values such as 0.1 are kept in binary floating point
		 * and may not be exact.
		 */
		private double customerFee;
		private double insuredMoney;
		private String goodsShelvesNum;
		/**
		 * An int, so only whole numbers fit; a fractional weight would need a cast that drops the
		 * fraction before setPackagesWeight accepts it.
		 */
		private int packagesWeight;
		private String destinationArea;
		private String sendAddress;
		/**
		 * Like waybillNum, defaults to "" so an untouched record returns an empty remark instead
		 * of null.
		 */
		private String sendExpressRemarks="";
		
		private String recipientsName;
		private String recipientsMobile;
		private String recipientsAddress;
		private String businessId;
		private String businessType;
		
		private String fullPath;
		
		/**
		 * Read and written only through getExpressStateByAPP/setExpressStateByAPP, which keep the
		 * upper-case suffix of the field name.
		 */
		private String expressStateByAPP;
		
		public String getExpressStateByAPP() {
			return expressStateByAPP;
		}
		public void setExpressStateByAPP(String expressStateByAPP) {
			this.expressStateByAPP = expressStateByAPP;
		}
		public String getSendExpressRemarks() {
			return sendExpressRemarks;
		}
		public void setSendExpressRemarks(String sendExpressRemarks) {
			this.sendExpressRemarks = sendExpressRemarks;
		}
		public String getRecipientsName() {
			return recipientsName;
		}
		public void setRecipientsName(String recipientsName) {
			this.recipientsName = recipientsName;
		}
		public String getRecipientsMobile() {
			return recipientsMobile;
		}
		public void setRecipientsMobile(String recipientsMobile) {
			this.recipientsMobile = recipientsMobile;
		}
		public String getRecipientsAddress() {
			return recipientsAddress;
		}
		public void setRecipientsAddress(String recipientsAddress) {
			this.recipientsAddress = recipientsAddress;
		}
		public String getBusinessId() {
			return businessId;
		}
		public void setBusinessId(String businessId) {
			this.businessId = businessId;
		}
		public String getBusinessType() {
			return businessType;
		}
		public void setBusinessType(String businessType) {
			this.businessType = businessType;
		}
		public String getFullPath() {
			return fullPath;
		}
		public void setFullPath(String fullPath) {
			this.fullPath = fullPath;
		}
		public String getWarehouseRecordId() {
			return warehouseRecordId;
		}
		public void setWarehouseRecordId(String warehouseRecordId) {
			this.warehouseRecordId = warehouseRecordId;
		}
		public String getWaybillNum() {
			return waybillNum;
		}
		public void setWaybillNum(String waybillNum) {
			this.waybillNum = waybillNum;
		}
		public String getWarehouseState() {
			return warehouseState;
		}
		public void setWarehouseState(String warehouseState) {
			this.warehouseState = warehouseState;
		}
		public String getExpressCompanyName() {
			return expressCompanyName;
		}
		public void setExpressCompanyName(String expressCompanyName) {
			this.expressCompanyName = expressCompanyName;
		}
		public String getReceiverName() {
			return receiverName;
		}
		public void setReceiverName(String receiverName) {
			this.receiverName = receiverName;
		}
		public String getChargeType() {
			return chargeType;
		}
		public void setChargeType(String chargeType) {
			this.chargeType = chargeType;
		}
		public String getReceiverPhone() {
			return receiverPhone;
		}
		public void setReceiverPhone(String receiverPhone) {
			this.receiverPhone = receiverPhone;
		}
		public String getExpressTypeName() {
			return expressTypeName;
		}
		public void setExpressTypeName(String expressTypeName) {
			this.expressTypeName = expressTypeName;
		}
		public String getServiceStationId() {
			return serviceStationId;
		}
		public void setServiceStationId(String serviceStationId) {
			this.serviceStationId = serviceStationId;
		}
		public String getStartAddress() {
			return startAddress;
		}
		public void setStartAddress(String startAddress) {
			this.startAddress = startAddress;
		}
		public String getEndAddress() {
			return endAddress;
		}
		public void setEndAddress(String endAddress) {
			this.endAddress = endAddress;
		}
		public String getIsDropIn() {
			return isDropIn;
		}
		public void setIsDropIn(String isDropIn) {
			this.isDropIn = isDropIn;
		}
		public double getCustomerFee() {
			return customerFee;
		}
		public void setCustomerFee(double customerFee) {
			this.customerFee = customerFee;
		}
		public double getInsuredMoney() {
			return insuredMoney;
		}
		public void setInsuredMoney(double insuredMoney) {
			this.insuredMoney = insuredMoney;
		}
		public String getGoodsShelvesNum() {
			return goodsShelvesNum;
		}
		public void setGoodsShelvesNum(String goodsShelvesNum) {
			this.goodsShelvesNum = goodsShelvesNum;
		}
		public int getPackagesWeight() {
			return packagesWeight;
		}
		public void setPackagesWeight(int packagesWeight) {
			this.packagesWeight = packagesWeight;
		}
		public String getDestinationArea() {
			return destinationArea;
		}
		public void setDestinationArea(String destinationArea) {
			this.destinationArea = destinationArea;
		}
		public String getSendAddress() {
			return sendAddress;
		}
		public void setSendAddress(String sendAddress) {
			this.sendAddress = sendAddress;
		}
		
	}
}
