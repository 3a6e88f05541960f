/*
 * Plain holder for one amount option of a pay method, kept in the gearInfoList of PayMethod. All
 * five values are strings that start empty rather than null, so a new instance can be read without
 * null checks.
 */
package com.bravalio.platform.android.newpay.model;

public class GearInfo {
	private String currencyId = "";
	private String currencyName = "";
	/**
	 * Kept as text, and nothing here parses it, so any numeric check is up to the caller.
	 */
	private String payAmount = "";
	private String defaultCurrency = "";
	private String defaultAmount = "";

	public GearInfo() {
		super();
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public String getCurrencyName() {
		return currencyName;
	}

	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getDefaultCurrency() {
		return defaultCurrency;
	}

	public void setDefaultCurrency(String defaultCurrency) {
		this.defaultCurrency = defaultCurrency;
	}

	public String getDefaultAmount() {
		return defaultAmount;
	}

	public void setDefaultAmount(String defaultAmount) {
		this.defaultAmount = defaultAmount;
	}

	
}
