/*
 * Sends the pay calls to the platform and turns their JSON answers into model objects. Each call
 * starts from userParams, adds its own keys, and posts to Constant.payURL under a PurchaseMid name
 * through XinydUtils.makeRequest. loadPayData clears the two finished flags, then runs
 * queryPayMethodList and queryPayVirtualAmount on separate threads. Each load sets its flag only
 * after it has stored all its results in PurchaseConstant, so a reader should wait for the flag
 * before using the catalogue or allVirBalance. A failed load logs the error, leaves its flag false
 * and keeps the earlier PurchaseConstant values.
 */
package com.bravalio.platform.android.newpay.request;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.Currency;
import com.bravalio.platform.android.newpay.model.FixedAmount;
import com.bravalio.platform.android.newpay.model.GearInfo;
import com.bravalio.platform.android.newpay.model.Invoice;
import com.bravalio.platform.android.newpay.model.PayGroup;
import com.bravalio.platform.android.newpay.model.PayMethod;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PayRegion;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseMid;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.model.VirtualBalance;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The pay requests to the platform (Constant.payURL), named by PurchaseMid. Orders and invoices
 * answer their listener on a worker thread; the order check is synchronous, for the caller's own
 * worker thread. The catalogue and balance loads fill PurchaseConstant.
 */
public class PurchaseRequest {

	/**
	 * Called on the worker thread that made the request, so any view changes it makes have to be
	 * posted to the UI thread.
	 */
	public interface OnInitialPayOrderListener {
		void onComplete(String res);
	}

	/**
	 * Called on the worker thread: onSuccess only when error_code is 0, and onFailed in every
	 * other case.
	 */
	public interface OnRecordInvoiceInfoListener {
		void onSuccess();

		void onFailed(int errorCode, String errorMsg);
	}

	/**
	 * Builds a fresh map on every call with the keys each pay request carries, so a caller can add
	 * its own keys without touching another request's map. With no signed-in user, user_id is sent
	 * as an empty string.
	 */
	private static Map<String, String> userParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", Constant.CURRENT_USER == null ? "" : Constant.CURRENT_USER.getUserId());
		params.put("package_name", Constant.packageName);
		params.put("channel", Constant.channel);
		params.put("language", Constant.language);
		return params;
	}

	/**
	 * Creates the order at the platform. The listener gets the answer's text, or "" when the
	 * platform can't be reached.
	 */
	public static void initialPayOrder(final PayOrder order, final OnInitialPayOrderListener listener) {
		// Every value is read from the order here on the calling thread, before the worker starts,
		// so a change to the order after this call is not sent.
		final Map<String, String> params = userParams();
		PayMethod payMethod = order.getPayMethod();
		params.put("payment_unique_id", payMethod.getPaymentUniqueId());
		params.put("pay_type_id", payMethod.getPayTypeId());
		params.put("method_id", payMethod.getMethodId());
		params.put("method_code", payMethod.getMethodCode());
		params.put("trigger_mode", payMethod.getTriggerMode());
		params.put("server_id", order.getServerId());
		params.put("giftbag_id", order.getGiftbagId());
		params.put("pay_amount", order.getPayAmount());
		params.put("currency_id", order.getCurrencyId());
		params.put("currency_name", order.getCurrencyName());
		params.put("use_virtual", order.getUseVirtual());
		params.put("pay_method_data", order.getPayMethodData());
		params.put("extra_data", order.getExtraData());
		params.put("pay_version", PurchaseConstant.PAY_VERSION);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String res = "";
				try {
					res = XinydUtils.makeRequest(Constant.payURL, params, PurchaseMid.INITIAL_PAY_ORDER);
				} catch (IOException e) {
					XinydUtils.logE("initial pay order failed: " + e);
				}
				// Reached after a normal answer and after an IOException alike, so the listener is
				// always called for those two outcomes, on this worker thread.
				listener.onComplete(res);
			}
		}).start();
	}

	/** The order's state at the platform, as the answer's text. */
	public static String queryOrderStatus(String orderSn) throws IOException {
		// Starts no thread of its own, so the request blocks the caller and an IOException reaches
		// it unhandled.
		Map<String, String> params = userParams();
		params.put("order_sn", orderSn);
		return XinydUtils.makeRequest(Constant.payURL, params, PurchaseMid.QUERY_ORDER_STATUS);
	}

	public static void recordInvoiceInfo(Invoice invoice, final OnRecordInvoiceInfoListener listener) {
		final Map<String, String> params = userParams();
		params.put("invoice_type", invoice.getInvoiceType());
		params.put("real_name", invoice.getRealName());
		params.put("address", invoice.getAddress());
		params.put("area_code", invoice.getAreaCode());
		params.put("bank_account", invoice.getBankAccount());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(XinydUtils.makeRequest(Constant.payURL, params, PurchaseMid.RECORD_INVOICE_INFO));
					// A missing or non-numeric error_code reads as -1 and counts as a failure; a
					// missing error_msg becomes an empty string.
					int errorCode = json.optInt("error_code", -1);
					if (errorCode == 0) {
						listener.onSuccess();
					} else {
						listener.onFailed(errorCode, json.optString("error_msg"));
					}
				} catch (Exception e) {
					// Any exception lands here, whether the platform can't be reached or the
					// answer is not JSON, and is reported as code -1 with the localized
					// network-error text.
					listener.onFailed(-1, XinydUtils.getWords("networkError"));
				}
			}
		}).start();
	}

	/** Loads the pay catalogue and the user's virtual balance, each on its own worker thread. */
	public static void loadPayData() {
		// Both flags are cleared before either thread starts, so a flag left true by an earlier
		// load doesn't count for this one until its own thread sets it again.
		PurchaseConstant.isGetPayGroupsFinished = false;
		PurchaseConstant.isGetVirBalanceFinished = false;
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryPayMethodList();
			}
		}).start();
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryPayVirtualAmount();
			}
		}).start();
	}

	/**
	 * The catalogue: regions, the default region and default methods, and the pay groups with
	 * their methods, gears and fixed amounts. Each group's and method's icon is fetched once.
	 */
	static void queryPayMethodList() {
		try {
			JSONObject json = new JSONObject(XinydUtils.makeRequest(Constant.payURL, userParams(), PurchaseMid.QUERY_PAY_METHOD_LIST));
			// A missing or non-zero error_code ends the load here and leaves
			// isGetPayGroupsFinished false.
			if (json.optInt("error_code", -1) != 0) {
				XinydUtils.logE("pay method list: " + json.optString("error_msg"));
				return;
			}
			JSONObject data = json.getJSONObject("data");
			ArrayList<PayRegion> regions = new ArrayList<PayRegion>();
			// Maps region_code to region_name so that payMethod can give names to the bare codes
			// each method lists.
			HashMap<String, String> regionNames = new HashMap<String, String>();
			JSONArray regionArray = data.getJSONArray("regions");
			for (int i = 0; i < regionArray.length(); i++) {
				PayRegion region = new PayRegion();
				region.setRegionCode(regionArray.getJSONObject(i).getString("region_code"));
				region.setRegionName(regionArray.getJSONObject(i).getString("region_name"));
				regions.add(region);
				regionNames.put(region.getRegionCode(), region.getRegionName());
			}
			ArrayList<PayGroup> groups = new ArrayList<PayGroup>();
			// A group's icon is often its single method's icon; each is fetched once
			Set<String> icons = new LinkedHashSet<String>();
			JSONArray groupArray = data.getJSONArray("pay_groups");
			for (int i = 0; i < groupArray.length(); i++) {
				JSONObject groupJson = groupArray.getJSONObject(i);
				PayGroup group = new PayGroup();
				group.setGroupCode(groupJson.getString("group_code"));
				group.setMethodOrder(groupJson.optString("method_order"));
				// region_order is optional. Each of its keys is a region code whose value must be
				// an integer; otherwise getInt throws and the whole load is abandoned.
				JSONObject regionOrder = groupJson.optJSONObject("region_order");
				if (regionOrder != null) {
					for (Iterator<String> codes = regionOrder.keys(); codes.hasNext();) {
						String code = codes.next();
						group.getRegionToNumber().put(code, regionOrder.getInt(code));
					}
				}
				JSONArray methodArray = groupJson.getJSONArray("methods");
				for (int j = 0; j < methodArray.length(); j++) {
					PayMethod method = payMethod(methodArray.getJSONObject(j), regionNames);
					group.getMethods().add(method);
					icons.add(method.getMethodIcon());
				}
				icons.add(group.getGroupCode());
				groups.add(group);
			}
			// The downloads start only after every group has parsed, so a malformed group anywhere
			// in the answer stops the load before any icon is fetched.
			for (String icon : icons) {
				PurchaseUtils.downloadPayIcon(icon);
			}
			ArrayList<String> defaultIds = new ArrayList<String>();
			JSONArray defaultArray = data.optJSONArray("default_payment_unique_id");
			// A missing default_payment_unique_id gives an empty list, and
			// PayGroupUtils.getPayGroupsByGear then takes its three defaults only from the methods
			// shown for the price.
			for (int i = 0; defaultArray != null && i < defaultArray.length(); i++) {
				defaultIds.add(defaultArray.getString(i));
			}
			// Nothing is stored until the whole answer has parsed, so a failure above leaves the
			// previous catalogue in place. The finished flag is written last, after all the
			// fields.
			PurchaseConstant.allPayRegionsList = regions;
			PurchaseConstant.allPayRegionsMap = regionNames;
			PurchaseConstant.allPayGroups = groups;
			PurchaseConstant.defaultPaymentUniqueId = defaultIds;
			PurchaseConstant.defaultPayArea = data.optString("default_pay_area", "");
			PurchaseConstant.platformType = data.optString("platform_type", "");
			PurchaseConstant.isGetPayGroupsFinished = true;
		} catch (Exception e) {
			XinydUtils.logE("pay method list failed: " + e);
		}
	}

	/**
	 * Keys read with getString are required: payment_unique_id, method_code, trigger_mode, and
	 * each gear's currency and amount fields. A missing one throws and fails the whole catalogue.
	 * Keys read with optString default to an empty string, and rebate_rate and method_order
	 * default to 0.
	 */
	private static PayMethod payMethod(JSONObject json, HashMap<String, String> regionNames) throws Exception {
		PayMethod method = new PayMethod();
		method.setPaymentUniqueId(json.getString("payment_unique_id"));
		method.setPayTypeId(json.optString("pay_type_id"));
		method.setMethodId(json.optString("method_id"));
		method.setMethodCode(json.getString("method_code"));
		method.setMethodName(json.optString("method_name"));
		method.setMethodIcon(json.optString("method_icon"));
		method.setMethodDescription(json.optString("method_description"));
		method.setDefaultCurrency(json.optString("default_currency"));
		method.setTriggerMode(json.getString("trigger_mode"));
		method.setRebateRate(json.optDouble("rebate_rate", 0));
		method.setMethodOrder(json.optInt("method_order"));
		JSONArray regionCodes = json.optJSONArray("regions");
		for (int i = 0; regionCodes != null && i < regionCodes.length(); i++) {
			PayRegion region = new PayRegion();
			region.setRegionCode(regionCodes.getString(i));
			// A code that isn't among the catalogue's regions keeps the code as its name. For
			// example, a method listing "xx" with no region "xx" gets the name "xx", and
			// PayGroupUtils then compares defaultPayArea against that.
			region.setRegionName(regionNames.containsKey(region.getRegionCode()) ? regionNames.get(region.getRegionCode()) : region.getRegionCode());
			method.getPayRegions().add(region);
		}
		JSONArray gears = json.optJSONArray("gears");
		for (int i = 0; gears != null && i < gears.length(); i++) {
			JSONObject gearJson = gears.getJSONObject(i);
			GearInfo gear = new GearInfo();
			gear.setCurrencyId(gearJson.getString("currency_id"));
			gear.setCurrencyName(gearJson.getString("currency_name"));
			gear.setPayAmount(gearJson.getString("pay_amount"));
			gear.setDefaultCurrency(gearJson.optString("default_currency"));
			// Kept as text here; PayGroupUtils parses it with Double.parseDouble to match a price,
			// so a non-numeric value only fails there.
			gear.setDefaultAmount(gearJson.getString("default_amount"));
			method.getGearInfoList().add(gear);
		}
		JSONArray fixedAmounts = json.optJSONArray("fixed_amounts");
		for (int i = 0; fixedAmounts != null && i < fixedAmounts.length(); i++) {
			JSONObject fixedJson = fixedAmounts.getJSONObject(i);
			FixedAmount fixedAmount = new FixedAmount();
			fixedAmount.setCurrencyId(fixedJson.getString("currency_id"));
			// Every fixed_amounts entry must carry an amounts array; a missing one throws and
			// aborts the catalogue.
			JSONArray amounts = fixedJson.getJSONArray("amounts");
			for (int j = 0; j < amounts.length(); j++) {
				fixedAmount.getAmountList().add(amounts.getString(j));
			}
			method.getFixedAmountList().add(fixedAmount);
		}
		return method;
	}

	/** The user's virtual balance, by payment method, one entry per currency. */
	static void queryPayVirtualAmount() {
		try {
			JSONObject json = new JSONObject(XinydUtils.makeRequest(Constant.payURL, userParams(), PurchaseMid.QUERY_PAY_VIRTUAL_AMOUNT));
			if (json.optInt("error_code", -1) != 0) {
				XinydUtils.logE("virtual amount: " + json.optString("error_msg"));
				return;
			}
			JSONObject data = json.getJSONObject("data");
			HashMap<String, VirtualBalance> balances = new HashMap<String, VirtualBalance>();
			// Each key of data is a payment_unique_id whose value must be an array of currencies.
			// A non-array value throws, the whole balance load fails and isGetVirBalanceFinished
			// stays false.
			for (Iterator<String> ids = data.keys(); ids.hasNext();) {
				String paymentUniqueId = ids.next();
				JSONArray currencies = data.getJSONArray(paymentUniqueId);
				VirtualBalance balance = new VirtualBalance();
				for (int i = 0; i < currencies.length(); i++) {
					Currency currency = new Currency();
					currency.setCurrencyId(currencies.getJSONObject(i).getString("currency_id"));
					currency.setCurrencyName(currencies.getJSONObject(i).getString("currency_name"));
					// The count is kept as text exactly as sent, so "12.50" is stored as "12.50"
					// with no parsing here.
					currency.setCurrencyCount(currencies.getJSONObject(i).getString("currency_count"));
					balance.getCurrencyList().add(currency);
				}
				balances.put(paymentUniqueId, balance);
			}
			// Replaces allVirBalance only after every entry has parsed. A payment method absent
			// from data has no entry in the new map.
			PurchaseConstant.allVirBalance = balances;
			PurchaseConstant.isGetVirBalanceFinished = true;
		} catch (Exception e) {
			XinydUtils.logE("virtual amount failed: " + e);
		}
	}
}
