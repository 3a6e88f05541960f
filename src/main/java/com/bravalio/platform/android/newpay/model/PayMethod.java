/*
 * Describes one selectable way to pay as PurchaseUtils reads it. In PurchaseUtils.pay, triggerMode
 * picks the DoPurchase route, and methodName is logged and passed to web payments. paymentUniqueId
 * is the key used to find a VirtualBalance when working out how much of an order that balance
 * covers. The three lists start empty and are shared by reference through their getters and
 * setters.
 */
package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;

public class PayMethod {
	/**
	 * Key into PurchaseConstant.allVirBalance. An id with no entry there makes calculateNeedAmount
	 * return the full pay amount and getVirtualAmount return "0".
	 */
	private String paymentUniqueId = "";
	private String payTypeId = "";
	private String methodId = "";
	private String methodCode = "";
	private String methodName = "";
	private String methodIcon = "";
	private String methodDescription = "";
	private String defaultCurrency = "";
	/**
	 * Compared against fixed strings such as "google_store", "url" or "wechat" in
	 * PurchaseUtils.pay. A value outside that set leads to a payment only when Constant.mode is
	 * "cn_channel", and a null value makes that switch throw a NullPointerException.
	 */
	private String triggerMode = "";
	private double rebateRate = 0;
	/**
	 * This is an int, unlike the String order kept by PayGroup.
	 */
	private int methodOrder = 0;
	private ArrayList<PayRegion> payRegions = new ArrayList<PayRegion>();
	private ArrayList<FixedAmount> fixedAmountList = new ArrayList<FixedAmount>();
	private ArrayList<GearInfo> gearInfoList = new ArrayList<GearInfo>();

	public PayMethod(){
		
	}

	
	public String getPaymentUniqueId() {
		return paymentUniqueId;
	}


	public void setPaymentUniqueId(String paymentUniqueId) {
		this.paymentUniqueId = paymentUniqueId;
	}


	public String getPayTypeId() {
		return payTypeId;
	}


	public void setPayTypeId(String payTypeId) {
		this.payTypeId = payTypeId;
	}


	public String getMethodId() {
		return methodId;
	}

	public void setMethodId(String methodId) {
		this.methodId = methodId;
	}

	public String getMethodCode() {
		return methodCode;
	}

	public void setMethodCode(String methodCode) {
		this.methodCode = methodCode;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getMethodIcon() {
		return methodIcon;
	}

	public void setMethodIcon(String methodIcon) {
		this.methodIcon = methodIcon;
	}

	public String getMethodDescription() {
		return methodDescription;
	}

	public void setMethodDescription(String methodDescription) {
		this.methodDescription = methodDescription;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public String getTriggerMode() {
		return triggerMode;
	}

	public void setTriggerMode(String triggerMode) {
		this.triggerMode = triggerMode;
	}


	public void setRebateRate(double rebateRate) {
		this.rebateRate = rebateRate;
	}

	
	public double getRebateRate() {
		return rebateRate;
	}

	

	public int getMethodOrder() {
		return methodOrder;
	}

	public void setMethodOrder(int methodOrder) {
		this.methodOrder = methodOrder;
	}

	public ArrayList<PayRegion> getPayRegions() {
		return payRegions;
	}

	public void setPayRegions(ArrayList<PayRegion> payRegions) {
		this.payRegions = payRegions;
	}

	public ArrayList<FixedAmount> getFixedAmountList() {
		return fixedAmountList;
	}

	public void setFixedAmountList(ArrayList<FixedAmount> fixedAmountList) {
		this.fixedAmountList = fixedAmountList;
	}
	
	
	public ArrayList<GearInfo> getGearInfoList() {
		return gearInfoList;
	}


	public void setGearInfoList(ArrayList<GearInfo> gearInfoList) {
		this.gearInfoList = gearInfoList;
	}
	
	




}
