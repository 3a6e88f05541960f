/*
 * Carries one purchase request. PurchaseUtils.pay fills every field except orderSn from its
 * arguments and hands the object to a DoPurchase method. calculateNeedAmount and getVirtualAmount
 * read its pay method, amount and currency id.
 */
package com.bravalio.platform.android.newpay.model;

public class PayOrder {
	/**
	 * Stays null until set. calculateNeedAmount and getVirtualAmount dereference it, so it must be
	 * set before either is called.
	 */
	private PayMethod payMethod = null;
	private String serverId = "";
	private String giftbagId = "";
	private String payMethodData = "";
	/**
	 * Holds "1" or "0", written by PurchaseUtils.pay from its boolean argument.
	 */
	private String useVirtual = "0";
	/**
	 * calculateNeedAmount parses this with Double.parseDouble when a matching balance exists, so
	 * text that is not a number throws NumberFormatException there.
	 */
	private String payAmount = "";
	private String currencyId = "";
	private String currencyName = "";
	private String orderSn = "";
	private String extraData = "";

	public PayOrder() {
		super();
	}


	public PayMethod getPayMethod() {
		return payMethod;
	}


	public void setPayMethod(PayMethod payMethod) {
		this.payMethod = payMethod;
	}


	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getUseVirtual() {
		return useVirtual;
	}

	public void setUseVirtual(String useVirtual) {
		this.useVirtual = useVirtual;
	}

	public String getPayMethodData() {
		return payMethodData;
	}

	public void setPayMethodData(String payMethodData) {
		this.payMethodData = payMethodData;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getGiftbagId() {
		return giftbagId;
	}

	public void setGiftbagId(String giftbagId) {
		this.giftbagId = giftbagId;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public String getOrderSn() {
		return orderSn;
	}

	public void setOrderSn(String orderSn) {
		this.orderSn = orderSn;
	}
	
	public String getExtraData() {
		return extraData;
	}

	public void setExtraData(String extraData) {
		this.extraData = extraData;
	}

	

	
	
	
	
	
	
	
	
}
