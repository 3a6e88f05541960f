package com.bravalio.platform.android.newpay.model;

import java.util.Map;

/**
 * Alipay's answer to payV2: resultStatus ("9000" is paid), result (the signed text to check at
 * the platform) and memo. A key missing from the map reads as "".
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";
	private String memo = "";

	public PayResult(Map<String, String> rawResult) {
		if (rawResult == null) {
			return;
		}
		for (Map.Entry<String, String> entry : rawResult.entrySet()) {
			String value = entry.getValue() == null ? "" : entry.getValue();
			if ("resultStatus".equals(entry.getKey())) {
				resultStatus = value;
			} else if ("result".equals(entry.getKey())) {
				result = value;
			} else if ("memo".equals(entry.getKey())) {
				memo = value;
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}

	public String getMemo() {
		return memo;
	}
}
