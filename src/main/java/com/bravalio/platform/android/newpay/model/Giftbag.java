/*
 * Mutable holder for a gift bag's id, name, description and type, plus lists of Currency values
 * grouped under string keys. The getters return the stored objects themselves, so a caller that
 * changes the returned map changes this bag.
 */
package com.bravalio.platform.android.newpay.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Giftbag {
	/**
	 * An unset id reads as "-1", while the other strings read as empty.
	 */
	private String giftbagId = "-1";
	private String giftbagName = "";
	private String giftbagDescription = "";
	private String giftbagType = "";
	/**
	 * Keys map to lists of Currency. A setter call may replace this map with null, after which
	 * getPayMethodList returns null.
	 */
	private Map<String, ArrayList<Currency>> payMethodList = new HashMap<String, ArrayList<Currency>>();

	public Giftbag() {
		super();
	}

	public String getGiftbagId() {
		return giftbagId;
	}

	public void setGiftbagId(String giftbagId) {
		this.giftbagId = giftbagId;
	}

	public String getGiftbagName() {
		return giftbagName;
	}

	public void setGiftbagName(String giftbagName) {
		this.giftbagName = giftbagName;
	}

	public String getGiftbagDescription() {
		return giftbagDescription;
	}

	public void setGiftbagDescription(String giftbagDescription) {
		this.giftbagDescription = giftbagDescription;
	}

	public String getGiftbagType() {
		return giftbagType;
	}

	public void setGiftbagType(String giftbagType) {
		this.giftbagType = giftbagType;
	}

	public Map<String, ArrayList<Currency>> getPayMethodList() {
		return payMethodList;
	}

	public void setPayMethodList(Map<String, ArrayList<Currency>> payMethodList) {
		this.payMethodList = payMethodList;
	}


}
