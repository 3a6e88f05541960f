/*
 * Starts in-app purchases over several payment routes: Google Play billing, a bank route, a web
 * page, an external link, Alipay and WeChat Pay. Most methods show a shared loading dialog, ask
 * the server to create an order (through PurchaseRequest.initialPayOrder, or a direct request for
 * Google billing), dismiss the dialog when the answer arrives, and then hand off to the matching
 * SDK, window or intent. Most of them also save the returned order number with
 * ExtraOrderDBManager. Alipay and WeChat payments are confirmed by polling
 * PurchaseRequest.queryOrderStatus up to three times, five seconds apart, before a PayResultWindow
 * or a toast is shown. initWXPay has to succeed before doWechatPay, and doWechatPay has to run
 * before checkWXOrder, because they pass the WeChat client, request, order number and window
 * listener through static fields.
 */
package com.bravalio.platform.android.newpay.request;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.horizontal.PayResultWindow;
import com.bravalio.platform.android.newpay.horizontal.WebWindow;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PayResult;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest.OnInitialPayOrderListener;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow.OnControlWindowListener;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydGoogleUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.weixin.WeixinFunction;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DoPurchase {
	
	/**
	 * WeChat pay request made once in initWXPay and refilled by each doWechatPay call; it stays
	 * null if initWXPay failed or never ran.
	 */
	private static PayReq req;
	/**
	 * WeChat client registered with WeixinFunction.APP_ID in initWXPay; doWechatPay reads it
	 * directly, so initWXPay must have succeeded first.
	 */
	private static IWXAPI api;
	
	/**
	 * One dialog slot shared by every flow here: each flow stores a new dialog in it, and later
	 * dismiss calls act on whichever dialog was stored last.
	 */
	static Dialog loadingDialog;
	
	/**
	 * 對google信用卡申請進行網路請求
	 * @param order
	 */
	public static void doGooglePurchase(final PayOrder order) {
		
		// Showing is posted to the UI thread; the isShowing check keeps a dialog already on screen
		// from being shown a second time.
		loadingDialog = XinydUtils.createLoadingDialog(
				Constant.activity, XinydUtils.getWords("loading"), "pay_loading"); 
		Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		
		// The order request blocks on the network, so it runs on a new thread and this method
		// returns at once.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					Map<String,String> map = new HashMap<String,String>();
					map.put("os_type", "android");
					map.put("pay_user_id", Constant.CURRENT_USER.getUserId());
					map.put("server_id", order.getServerId());
					map.put("platform_type", "google");
					map.put("giftbag_id", order.getGiftbagId());
					map.put("package_name", Constant.packageName);
					
					// extra_data is sent as a JSON string with sdk_id (the channel ID as text),
					// plus "extra" only when Constant.purchaseExtra is non-empty; for example,
					// channel 12 with no extra gives {"sdk_id":"12"}.
					JSONObject gameData = new JSONObject();
					try {
						gameData.put("sdk_id", String.valueOf(Constant.channelID));
						if (!TextUtils.isEmpty(Constant.purchaseExtra))
							gameData.put("extra",Constant.purchaseExtra);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					map.put("extra_data", gameData.toString());
					final String res = XinydUtils.makeRequest(Constant.platformURL, map, "initial_platform_unique_order");
					XinydUtils.logE("doNewGooglePurchase res: " + res);
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					// A reply that is not JSON throws here and ends in the generic toast of the
					// outer catch; so does a success reply without a data object, since
					// getJSONObject throws.
					JSONObject json = new JSONObject(res);
					int error_code = json.optInt("error_code", -1);
					// Only error_code 0 counts as success; a missing key reads as -1 and takes the
					// error branch, which shows error_msg or a default text.
					if(error_code == 0) {
						JSONObject data = json.getJSONObject("data");
						final String sku = data.optString("third_product_id", "");
						final String orderId = data.optString("order_sn", "");
						
						// Play billing is started on yet another thread, with third_product_id as
						// the SKU and order_sn as the order id; either is empty if the server left
						// it out.
						new Thread() {
							public void run() {
								XinydGoogleUtils.initGooglePlay(Constant.activity, sku, orderId, null, Constant.CURRENT_USER.getUserId(), true, false, true);
							}
						}.start();
					}else {
						XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg", "創建訂單失敗"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(Constant.activity, "創建訂單失敗");
				}
			}
		}).start();
	}
	
	/**
	 * 快捷支付，裝載參數
	 * @param order
	 */
	public static void doBankPurchase(final PayOrder order) {
		// No dialog is created here; this shows whatever dialog an earlier call left in
		// loadingDialog, if there is one.
		Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		
		// Unlike the other flows, order_sn is read from the top level of the reply, not from data.
		// On success only the order number is stored, and no payment screen is opened in this
		// method.
		PurchaseRequest.initialPayOrder(order, new OnInitialPayOrderListener() {
			
			@Override
			public void onComplete(final String res) {
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(res);
					int error_code = json.optInt("error_code", -1);
					if(error_code == 0) {
						String orderSn = json.optString("order_sn", "");
						if (!TextUtils.isEmpty(orderSn)) {
							// The order number goes into the PayOrder and the local extra-order
							// table only when it is non-empty.
							order.setOrderSn(orderSn);
							ExtraOrderDBManager.insertExtraOrder(orderSn);
						}
					}else {
						XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 網頁支付
	 * @param order
	 * @param listener
	 */
	public static void doWebPay(final String paymentChannelName, final PayOrder order,
			final OnControlWindowListener listener) {
		loadingDialog = XinydUtils.createLoadingDialog(
				Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
		Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		
		// Every failure path below calls listener.onOpened, so the caller hears back even when no
		// WebWindow opens.
		PurchaseRequest.initialPayOrder(order, new OnInitialPayOrderListener() {
			
			@Override
			public void onComplete(final String res) {
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(res);
					int error_code = json.optInt("error_code", -1);
					if(error_code == 0) {
						final JSONObject data = json.getJSONObject("data");
						final String orderSn = data.optString("order_sn", "");
						
						// Saving the order and opening the WebWindow both run on the UI thread.
						Constant.activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if (!TextUtils.isEmpty(orderSn)) {
									order.setOrderSn(orderSn);
									ExtraOrderDBManager.insertExtraOrder(orderSn);
								}
								
								try {
									// Two reply shapes are handled: a pay_infos object means a
									// form POST to its post_url, with its other entries as the
									// body; otherwise the window loads url directly. For example,
									// a reply with url set and no pay_infos opens the plain-URL
									// window at the else branch.
									String url = data.optString("url", "");
									JSONObject payInfos = data.optJSONObject("pay_infos");
									//當pay_infos不為空或者URL為空時，都是post請求
									if(payInfos != null || TextUtils.isEmpty(url)) {
										// postURL is empty when pay_infos has no post_url entry.
										String postURL = payInfos.optString("post_url", "");
										
										String postData = "";
										// Every key except post_url whose value is non-empty is
										// URL-encoded as UTF-8 and appended as "&key=value", and the
										// leading "&" is then dropped. For example, {post_url: u,
										// amount: "10", note: "a b"} gives "amount=10&note=a+b". Key
										// order follows the JSONObject's iteration order.
										for (Iterator<String> iterator = payInfos.keys(); iterator.hasNext();) {
											String key = iterator.next();
											String value = payInfos.optString(key, "");
											if(!key.equals("post_url") && !TextUtils.isEmpty(value))
												postData += "&"+key+"="+URLEncoder.encode(value,"UTF-8");
										}
										postData = postData.replaceFirst("^&", "");
										XinydUtils.logE("postData ------> " + postData);
										
										// The form body is passed to WebWindow as UTF-8 bytes.
										new WebWindow(Constant.activity, order, paymentChannelName, postURL, EncodingUtils.getBytes(postData, "UTF-8"), listener).showWindow(false);
									}
									else {
										new WebWindow(Constant.activity, order, paymentChannelName, url, listener).showWindow(false);
									}
									
								} catch (Exception e) {
									e.printStackTrace();
									// An answer with neither pay_infos nor url opens no window
									XinydToastUtil.showMessage(Constant.activity, "儲值失敗");
									if (listener!=null)
										listener.onOpened();
								}
							}
						});
					}else {
						XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg", "創建訂單失敗"));
						// Same signal for an order the server refused; the listener call is posted
						// to the UI thread.
						if (listener!=null)
							Constant.activity.runOnUiThread(new Runnable() {
							
								@Override
								public void run() {
									listener.onOpened();
								}
							});
					}
				} catch (Exception e) {
					// Reached on a reply that is not JSON, or on a success reply without a data
					// object, since getJSONObject throws.
					XinydToastUtil.showMessage(Constant.activity, "儲值失敗");
					if (listener!=null)
						Constant.activity.runOnUiThread(new Runnable() {
						
							@Override
							public void run() {
								listener.onOpened();
							}
						});
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * google支付
	 * @param order
	 */
	public static void doGooglePay(final PayOrder order) {
		loadingDialog = XinydUtils.createLoadingDialog(
				Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
		Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		
		PurchaseRequest.initialPayOrder(order, new OnInitialPayOrderListener() {
			
			@Override
			public void onComplete(final String res) {
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(res);
					int error_code = json.optInt("error_code", -1);
					if(error_code == 0) {
						// If data is absent, optJSONObject returns null and the next line throws
						// into the outer catch, which only logs.
						JSONObject data = json.optJSONObject("data");
						
							final String orderSn = data.optString("order_sn", "");
							
							// sdk_url defaults to the empty string; the link is opened with an
							// ACTION_VIEW intent, so the system chooses which app handles it.
							final String url = data.optString("sdk_url");
							
	
							Constant.activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (!TextUtils.isEmpty(orderSn)) {
										order.setOrderSn(orderSn);
										ExtraOrderDBManager.insertExtraOrder(orderSn);
									}
									
									try {
										Uri uri = Uri.parse(url);
										Intent intent = new Intent(Intent.ACTION_VIEW, uri);
										Constant.activity.startActivity(intent);
									} catch (Exception e) {
										// This catches the ActivityNotFoundException thrown when
										// no app can handle the link; it is only logged.
										e.printStackTrace();
									}
								}
							});
					
					}
					
					else {
						XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * 使用支付寶支付
	 * @param order
	 */
	public static void doAliPay(final PayOrder order, final OnControlWindowListener listener) {
		loadingDialog = XinydUtils.createLoadingDialog(
				Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
		Constant.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		
		
		PurchaseRequest.initialPayOrder(order, new OnInitialPayOrderListener() {
			
			@Override
			public void onComplete(String res) {
				if(loadingDialog != null && loadingDialog.isShowing())
					loadingDialog.dismiss();
				try {
					JSONObject json = new JSONObject(res);
					int error_code = json.optInt("error_code", -1);
					if(error_code == 0) {
						JSONObject data = json.optJSONObject("data");
						// initial_res is passed to PayTask.payV2 unchanged.
						final String initialRes = data.optString("initial_res");
						final String orderSn = data.optString("order_sn", "");
						// payV2 blocks until the Alipay screen returns, so it runs on its own
						// thread; its true argument asks the SDK to show its own loading
						// indicator.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								PayTask aliPay = new PayTask(Constant.activity);
								Map<String,String> result = aliPay.payV2(initialRes, true);
								PayResult payResult = new PayResult(result);
								final String resultInfo = payResult.getResult();// 同步返回需要验证的信息
								final String resultStatus = payResult.getResultStatus();
								XinydUtils.logE("resultStatus: "+resultStatus+",resultInfo: "+resultInfo);	
								XinydUtils.logE("memo ----> " + payResult.getMemo());
								// Only "9000", Alipay's success status, leads to the server check;
								// any other status ends this thread after the log lines above.
								if (resultStatus.equals("9000")) {
									// A new dialog with the "recharge_search" text replaces the
									// shared one while the order is checked.
									Constant.activity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											// 加载提示框
											loadingDialog = XinydUtils.createLoadingDialog(Constant.activity,
													PurchaseUtils.getWords("recharge_search"), "pay_loading");

											if (loadingDialog != null && !loadingDialog.isShowing())
												loadingDialog.show();
										}
									});
									
									// Polling runs on its own thread so the sleeps block nothing
									// else. Tries run at count 0, 1 and 2. A failed check at 0 or
									// 1 sleeps 5000 ms and retries; a failed check at 2 dismisses
									// the dialog, shows errorMsg and calls listener.onOpened. The
									// worst case therefore waits about 10 seconds plus request
									// time.
									new Thread(new Runnable() {
										
										@Override
										public void run() {
											
											int count = 0;
											while (count<3) {
												try {
													String res = PurchaseRequest.queryOrderStatus(orderSn);

													JSONObject json = new JSONObject(res);
													// The status is read from "error_code". If that key
													// is absent, the value is -1 and the try counts as
													// failed.
													int errorCode = json.optInt("error_code", -1);
													final String errorMsg;
													// errorMsg falls back to the
													// "search_recharge_failed" words when error_msg is
													// missing or empty; it is also the text of the
													// failure result window further down.
													if (TextUtils.isEmpty(json.optString("error_msg", "")))
														errorMsg = PurchaseUtils.getWords("search_recharge_failed");
													else
														errorMsg = json.optString("error_msg", "");
													if (errorCode != 0) {
														if (count == 2) {
															Constant.activity.runOnUiThread(new Runnable() {
																
																@Override
																public void run() {
																	
																	if (loadingDialog != null && loadingDialog.isShowing())
																		loadingDialog.dismiss();
																	
																	XinydToastUtil.showMessage(Constant.activity, errorMsg);
																	
																	if (listener != null)
																		listener.onOpened();
																}
															});
														} else {
															Thread.sleep(5000);
														}

														count++;
														continue;
													}

													JSONObject data = json.optJSONObject("data");
													// order_status must be true; false or missing counts
													// as a failed try under the same wait-and-retry
													// rule. A missing data object throws here and goes
													// to the catch.
													boolean orderStatus = data.optBoolean("order_status", false);
													final String giftbagName = data.optString("giftbag_name", "");

													if (!orderStatus) {
														if (count == 2) {
															Constant.activity.runOnUiThread(new Runnable() {
																
																@Override
																public void run() {

																	if (loadingDialog != null && loadingDialog.isShowing())
																		loadingDialog.dismiss();
																	XinydToastUtil.showMessage(Constant.activity, errorMsg);
																	
																	if (listener != null)
																		listener.onOpened();
																}
															});
														} else {
															Thread.sleep(5000);
														}

														count++;
														continue;
													}

													Constant.activity.runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															
															if (loadingDialog != null && loadingDialog
																	.isShowing())
																loadingDialog
																		.dismiss();
															
															// Which window opens depends on giftbag_name: an
															// empty name shows the failure window with errorMsg,
															// a non-empty one shows the success window with no
															// text.
															if (TextUtils.isEmpty(giftbagName)){
																new PayResultWindow(
																		Constant.activity, errorMsg, false, listener).showWindow();
															}else{
																new PayResultWindow(
																		Constant.activity, "", true, listener).showWindow();
															}
															
														}
													});
													// The loop ends at the first confirmed try, so no
													// further queries are sent.
													break;
												} catch (Exception e) {
													// An exception uses up one try with no 5-second wait
													// before the next query; on the third try it is told
													// like a failed query.
													e.printStackTrace();
													if (count == 2) {
														Constant.activity.runOnUiThread(new Runnable() {
															
															@Override
															public void run() {
																if (loadingDialog != null && loadingDialog.isShowing())
																	loadingDialog.dismiss();
																XinydToastUtil.showMessage(Constant.activity, PurchaseUtils.getWords("search_recharge_failed"));
																if (listener != null)
																	listener.onOpened();
															}
														});
													}
													count++;
												}
											}
										}
									}).start();
								}
							}
						}).start();
					}else {
						// A refused order stops here with the server's message; the Alipay screen
						// never opens.
						XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					XinydToastUtil.showMessage(Constant.activity, "儲值失敗");
				}
			}
		});
	}
	
	/**
	 * 初始化微信支付（僅在微信SDK存在時）
	 */
	public static void initWXPay(){
		try {
			// Class.forName checks that the WeChat SDK class can be loaded; if it cannot, the
			// exception is caught and api and req stay null.
			Class.forName("com.tencent.mm.opensdk.modelpay.PayReq");
			api = WXAPIFactory.createWXAPI(Constant.activity, null);
			api.registerApp(WeixinFunction.APP_ID);
			// A single PayReq is kept and refilled for each payment.
			req = new PayReq();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 使用微信支付
	 * @param order
	 */
	public static void doWechatPay(PayOrder order, OnControlWindowListener listener) {
		
		// WeChat's presence is checked before any order is created, so no server order is made
		// when the app is missing.
		if (!api.isWXAppInstalled()) {
			XinydToastUtil.showMessage(Constant.activity, "请先安装微信");
		} else {
			
			// The listener is kept in a static field because checkWXOrder, not this method,
			// reports the final result.
			PurchaseConstant.mOnControlWindowListener = listener;
			
			loadingDialog = XinydUtils.createLoadingDialog(
					Constant.activity, XinydUtils.getWords("loading"), "pay_loading");
			Constant.activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (loadingDialog != null && !loadingDialog.isShowing())
						loadingDialog.show();
				}
			});
			
			PurchaseRequest.initialPayOrder(order, new OnInitialPayOrderListener() {
				
				@Override
				public void onComplete(String res) {
					if(loadingDialog != null && loadingDialog.isShowing())
						loadingDialog.dismiss();
					try {
						JSONObject json = new JSONObject(res);
						int error_code = json.optInt("error_code", -1);
						if(error_code == 0) {
							JSONObject data = json.optJSONObject("data");
							String orderSn = data.optString("order_sn", "");
							// WxOrderId is the order that checkWXOrder queries; it is set and
							// saved even when prepayid later turns out to be empty.
							Constant.WxOrderId = orderSn;
							ExtraOrderDBManager.insertExtraOrder(Constant.WxOrderId);
	
							String prepayId = data.optString("prepayid");
							XinydUtils.logE("prepayId: "+prepayId);
							// Without a prepayid no request is sent; this toast goes to
							// Constant.purchaseActivity, not Constant.activity.
							if (TextUtils.isEmpty(prepayId)) {
								XinydToastUtil.showMessage(Constant.purchaseActivity, XinydUtils.getWords("networkError"));
							}else{
								// The fields are copied from the server's answer; packageValue
								// takes the fixed "Sign=WXPay" value of a WeChat pay request, and
								// sign is passed through as the server sent it.
								req.appId = WeixinFunction.APP_ID;
								req.partnerId = data.optString("partnerid");
								req.prepayId = prepayId;
								req.packageValue = "Sign=WXPay";
								req.nonceStr = data.optString("noncestr");
								req.timeStamp = data.optString("timestamp");	
								req.sign = data.optString("sign");
								
								// sendReq hands the request to the WeChat app; the payment's
								// outcome is not handled in this method.
								api.sendReq(req);
							}
						}else {
							XinydToastUtil.showMessage(Constant.activity, json.optString("error_msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
						XinydToastUtil.showMessage(Constant.activity, "儲值失敗");
					}
				}
			});
		}
	}
	
	/**
	 * 微信支付后進行查詢操作
	 */
	public static void checkWXOrder() {
		// Uses Constant.WxOrderId and PurchaseConstant.mOnControlWindowListener as doWechatPay
		// left them, and follows the same three-try polling as doAliPay.
		Constant.activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 加载提示框
				loadingDialog = XinydUtils.createLoadingDialog(Constant.activity,
						PurchaseUtils.getWords("recharge_search"), "pay_loading");

				if (loadingDialog != null && !loadingDialog.isShowing())
					loadingDialog.show();
			}
		});
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				int count = 0;
				// Tries run at count 0, 1 and 2. A failed check at 0 or 1 sleeps 5000 ms and
				// retries; a failed check at 2 dismisses the dialog, shows errorMsg and tells the
				// stored listener.
				while (count<3) {
					try {
						String res = PurchaseRequest.queryOrderStatus(Constant.WxOrderId);

						JSONObject json = new JSONObject(res);
						// The status is read from "error_code". If that key is absent, the value is
						// -1 and the try counts as failed.
						int errorCode = json.optInt("error_code", -1);
						final String errorMsg;
						// errorMsg falls back to the "search_recharge_failed" words when error_msg
						// is missing or empty; the failure result window below also uses it.
						if (TextUtils.isEmpty(json.optString("error_msg", "")))
							errorMsg = PurchaseUtils.getWords("search_recharge_failed");
						else
							errorMsg = json.optString("error_msg", "");
						if (errorCode != 0) {
							if (count == 2) {
								Constant.activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										if (loadingDialog != null && loadingDialog.isShowing())
											loadingDialog.dismiss();
										
										XinydToastUtil.showMessage(Constant.activity, errorMsg);
										
										if (PurchaseConstant.mOnControlWindowListener != null)
											PurchaseConstant.mOnControlWindowListener.onOpened();
									}
								});
							} else {
								Thread.sleep(5000);
							}

							count++;
							continue;
						}

						JSONObject data = json.optJSONObject("data");
						// order_status must be true; false or missing counts as a failed try. A
						// missing data object throws here and goes to the catch.
						boolean orderStatus = data.optBoolean("order_status", false);
						final String giftbagName = data.optString("giftbag_name", "");

						if (!orderStatus) {
							if (count == 2) {
								Constant.activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										if (loadingDialog != null && loadingDialog.isShowing())
											loadingDialog.dismiss();
										XinydToastUtil.showMessage(Constant.activity, errorMsg);
										
										if (PurchaseConstant.mOnControlWindowListener != null)
											PurchaseConstant.mOnControlWindowListener.onOpened();
									}
								});
							} else {
								Thread.sleep(5000);
							}

							count++;
							continue;
						}

						Constant.activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (loadingDialog != null && loadingDialog
										.isShowing())
									loadingDialog
											.dismiss();
								
								// An empty giftbag_name opens the failure window with errorMsg; a
								// non-empty one opens the success window.
								if (TextUtils.isEmpty(giftbagName)){
									new PayResultWindow(
											Constant.activity, errorMsg, false, PurchaseConstant.mOnControlWindowListener).showWindow();
								}else{
									new PayResultWindow(
											Constant.activity, "", true, PurchaseConstant.mOnControlWindowListener).showWindow();
								}
								
							}
						});
						// The loop stops after the first confirmed try.
						break;
					} catch (Exception e) {
						// An exception counts as a try and retries at once without the 5-second
						// wait; on the third try it is told like a failed query.
						e.printStackTrace();
						if (count == 2) {
							Constant.activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (loadingDialog != null && loadingDialog.isShowing())
										loadingDialog.dismiss();
									XinydToastUtil.showMessage(Constant.activity, PurchaseUtils.getWords("search_recharge_failed"));
									if (PurchaseConstant.mOnControlWindowListener != null)
										PurchaseConstant.mOnControlWindowListener.onOpened();
								}
							});
						}
						count++;
					}
				}
			}
		}).start();
	}
}
