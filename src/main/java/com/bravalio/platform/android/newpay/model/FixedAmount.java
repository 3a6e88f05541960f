package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;

/**
 * The fixed amounts a payment method sells in one currency.
 */
public class FixedAmount {
	private String currencyId = "";
	private ArrayList<String> amountList = new ArrayList<String>();

	public FixedAmount() {
		super();
	}

	public String getCurrencyId() {
		return currencyId;
	}

	public void setCurrencyId(String currencyId) {
		this.currencyId = currencyId;
	}

	public ArrayList<String> getAmountList() {
		return amountList;
	}
}
