package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;

/**
 * The virtual balance a user holds for one payment method, one entry per currency.
 */
public class VirtualBalance {
	private ArrayList<Currency> currencyList = new ArrayList<Currency>();

	public VirtualBalance() {
		super();
	}

	public ArrayList<Currency> getCurrencyList() {
		return currencyList;
	}
}
