package com.bravalio.platform.android.newpay.model;

/**
 * One currency of a virtual balance: its id, name and the amount held (as text).
 */
public class Currency {
	private String currencyId = "";
	private String currencyName = "";
	private String currencyCount = "";

	public Currency() {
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

	public String getCurrencyCount() {
		return currencyCount;
	}

	public void setCurrencyCount(String currencyCount) {
		this.currencyCount = currencyCount;
	}
}
