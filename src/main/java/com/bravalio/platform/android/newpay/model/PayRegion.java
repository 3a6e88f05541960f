package com.bravalio.platform.android.newpay.model;

/**
 * A region a payment method is offered in: the code the catalogue orders by, and the name shown.
 */
public class PayRegion {
	private String regionCode = "";
	private String regionName = "";

	public PayRegion() {
		super();
	}

	public String getRegionCode() {
		return regionCode;
	}

	public void setRegionCode(String regionCode) {
		this.regionCode = regionCode;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
}
