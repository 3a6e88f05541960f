/*
 * Opens a payment page in a WebView overlay and, once the user backs out, checks the order's
 * status with the server. The page loads by GET, or by POST when post data is given. The back
 * control calls onClosed(false), removes the overlay, shows a loading dialog and starts a thread
 * that queries the order up to three times, five seconds apart. For a paid order it either closes
 * cpm, or updates mpm and fam and shows a PayResultWindow. After a third failed try it shows a
 * toast and calls onOpened.
 */
package com.bravalio.platform.android.newpay.horizontal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseConstant;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.lang.reflect.Method;

import org.json.JSONObject;

public class WebWindow {

	private Activity mActivity;
	private View mWindow;
	private String url;
	private String mPayName;
	private PayOrder mPayOrder;
	/**
	 * POST body, set only by the second constructor; while it is null the page loads with a plain
	 * GET.
	 */
	private byte[] mPostData;
	private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener = null;
	
	/**
	 * Shown by the back control while the order is queried; each ending of the query dismisses it
	 * on the UI thread.
	 */
	private Dialog loadingDialog;
	
	public WebWindow(Activity activity, PayOrder payOrder, String payName, String url, VerticalPayWindow.OnControlWindowListener listener) {
		this.mActivity = activity;
		this.mPayOrder = payOrder;
		this.mPayName = payName;
		this.url = url;
		this.mOnControlWindowListener = listener;
	}

	public WebWindow(Activity activity, PayOrder payOrder, String payName, String url, byte[] postData, VerticalPayWindow.OnControlWindowListener listener) {
		this.mActivity = activity;
		this.mPayOrder = payOrder;
		this.mPayName = payName;
		this.url = url;
		this.mPostData = postData;
		this.mOnControlWindowListener = listener;
	}
	
	public void showWindow(boolean isLandscape) {
		// As in SelectWindow, the orientation is fixed only when none is requested yet.
		if (mActivity.getRequestedOrientation() < 0) {
			int orientation = (isLandscape) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT; 
			mActivity.setRequestedOrientation(orientation);
		}
		try {
			View window = createWindow();
			
			WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
			wmParams.width = LayoutParams.MATCH_PARENT;
			wmParams.height = LayoutParams.MATCH_PARENT;
			wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			wmParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
			wmParams.format = PixelFormat.TRANSLUCENT;
			wmParams.gravity = Gravity.CENTER;
			mActivity.getWindowManager().addView(window, wmParams);
		} catch (Exception e) {
			e.printStackTrace();
			// No page shows: the caller hears back, as when the order can't be made
			if (mOnControlWindowListener != null) {
				mOnControlWindowListener.onOpened();
			}
		}
	}
	
	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		// Made together with the page, before any query, so the back handler can show it at once.
		loadingDialog = XinydUtils.createLoadingDialog(mActivity, PurchaseUtils.getWords("recharge_search"), "pay_loading");
		// 主包
		LinearLayout mainLayout = new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setBackground(XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_background"));
		
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setPadding(XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 5),
				XinydUtils.dip2px(mActivity, 5), 0);
		mainLayout.setGravity(Gravity.CENTER);
		
		// 导航栏
		RelativeLayout navigationBar = new RelativeLayout(mActivity);
		navigationBar.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, XinydUtils.dip2px(mActivity, 40)));
		navigationBar.setBackgroundColor(Color.TRANSPARENT);
		navigationBar.setPadding(XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5),
				XinydUtils.dip2px(mActivity, 10), XinydUtils.dip2px(mActivity, 5));
		
		// 返回键
		TextView back = new TextView(mActivity);
		RelativeLayout.LayoutParams backLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		back.setLayoutParams(backLp);
		Drawable backPic = XinydPictureUtils.getDrawableFromResource(mActivity, "new_purchase_back");
		// The back arrow is drawn at 5 x 10 dp; setCompoundDrawables draws nothing without bounds.
		backPic.setBounds(0, 0, XinydUtils.dip2px(mActivity, 5), XinydUtils.dip2px(mActivity, 10));
		back.setCompoundDrawables(backPic, null, null, null);
		back.setText(PurchaseUtils.getWords("back_to_upper"));
		back.setTextColor(Color.GRAY);
		// Unlike the pixel sizes in PayResultWindow, setTextSize(15) is in sp.
		back.setTextSize(15);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// onClosed(false) comes before the status check starts; onOpened follows later
				// only if the check fails.
				if (mOnControlWindowListener != null) {
					mOnControlWindowListener.onClosed(false);
				}
				
				removeWindow();
				
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				
				// The network query runs off the UI thread, and each UI change it makes goes
				// through runOnUiThread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int queryCount = 0;
						// Tries are numbered 0, 1 and 2: a failed try 0 or 1 sleeps 5000 ms and
						// repeats, try 2 reports, and a paid order breaks out. The worst case is
						// ten seconds of sleep plus three requests.
						while (queryCount < 3) {
							try {
								String queryJson = PurchaseRequest.queryOrderStatus(mPayOrder.getOrderSn());
								JSONObject json = new JSONObject(queryJson);
								
								// A missing error_code counts as -1, a failure; only 0 means the
								// query itself succeeded.
								int errorCode = json.optInt("error_code", -1);
								final String errorMsg;
								// An empty or missing error_msg falls back to
								// search_recharge_failed; the message is fixed before any branch
								// so each report can use it.
								if (TextUtils.isEmpty(json.optString("error_msg", ""))) {
									errorMsg = PurchaseUtils.getWords("search_recharge_failed"); 
								} else {
									errorMsg = json.optString("error_msg", "");
								}
								
								if (errorCode != 0) {
									// 失败
									if (queryCount == 2) {
										mActivity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if (loadingDialog != null && loadingDialog.isShowing()) {
													loadingDialog.dismiss();
												}
												XinydToastUtil.showMessage(mActivity, errorMsg);
												if (mOnControlWindowListener != null) {
													mOnControlWindowListener.onOpened();
												}
											}
										});
									} else {
										Thread.sleep(5000);
									}
								} else {
									// If data is missing, the next line throws and the catch below
									// handles it like any failed try.
									JSONObject data = json.optJSONObject("data");
									
									// virtual_amount defaults to "0" and order_status to false, so
									// an incomplete reply counts as unpaid and is retried.
									final String virtualAmount = data.optString("virtual_amount", "0");
									boolean orderStatus = data.optBoolean("order_status", false);
									final String giftbagName = data.optString("giftbag_name", "");
									
									if (orderStatus) {
										mActivity.runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												if (loadingDialog != null && loadingDialog.isShowing()) {
													loadingDialog.dismiss();
												}
												
												// With cpm set, only cpm is closed and no result
												// window appears; otherwise mpm and fam, where
												// present, get the order and the new amount.
												if (PurchaseConstant.cpm != null) {
													PurchaseConstant.cpm.removeWindow();
												} else {
													if (PurchaseConstant.mpm != null) {
														PurchaseConstant.mpm.updateUIAndVirAmount(mPayOrder, virtualAmount);
													}
													if (PurchaseConstant.fam != null) {
														PurchaseConstant.fam.updateUIAndVirAmount(mPayOrder, virtualAmount);
													}
													
													// An empty giftbag_name gives a failure result
													// showing errorMsg; a name gives the success text,
													// which reads the name from
													// PurchaseConstant.currentGiftbag rather than from
													// this reply.
													if (TextUtils.isEmpty(giftbagName)) {
														new PayResultWindow(mActivity, errorMsg, false, mOnControlWindowListener).showWindow();
													} else {
														new PayResultWindow(mActivity, "", true, mOnControlWindowListener).showWindow();
													}
												}
											}
										});
										// Ends the loop once a paid order is seen; the UI work
										// above is only posted, not awaited.
										break;
									} else {
										// 失败
										if (queryCount == 2) {
											mActivity.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													if (loadingDialog != null && loadingDialog.isShowing()) {
														loadingDialog.dismiss();
													}
													XinydToastUtil.showMessage(mActivity, errorMsg);
													if (mOnControlWindowListener != null) {
														mOnControlWindowListener.onOpened();
													}
												}
											});
										} else {
											Thread.sleep(5000);
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								// The third try's failure is told like a failed query
								if (queryCount == 2) {
									mActivity.runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											if (loadingDialog != null && loadingDialog.isShowing()) {
												loadingDialog.dismiss();
											}
											XinydToastUtil.showMessage(mActivity, PurchaseUtils.getWords("search_recharge_failed"));
											if (mOnControlWindowListener != null) {
												mOnControlWindowListener.onOpened();
											}
										}
									});
								}
							}
							
							// Reached after every try except a paid one; after the third it ends
							// the loop.
							queryCount++;
						}
					}
				}).start();
			}
		});
		
		// 标题
		TextView title = new TextView(mActivity);
		RelativeLayout.LayoutParams titleLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		title.setLayoutParams(titleLp);
		title.setText(mPayName);
		title.setTextColor(Color.BLACK);
		title.setTextSize(15);
		
		navigationBar.addView(back);
		navigationBar.addView(title);
		
		// 网页
		LinearLayout webLL = new LinearLayout(mActivity);
		webLL.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		WebView webView = new WebView(mActivity);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		webLL.addView(webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSupportZoom(false);// 是否设置缩放
		webSettings.setLoadWithOverviewMode(true);// 设置缩放整个页面的大小
		webSettings.setUseWideViewPort(true);// 会使整个页面的大小都会改变
		webSettings.setDefaultTextEncodingName("utf-8"); // 设置文本编码
		webSettings.setLoadsImagesAutomatically(true); // 自动加载图片
		// JavaScript and DOM storage are on for the payment page, while file access stays off.
		webSettings.setJavaScriptEnabled(true);//打开javascript的支持
		webSettings.setSupportMultipleWindows(false);//不支持多窗口
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置自动开启页面
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setTextZoom(100);
		
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			webSettings.setAllowFileAccessFromFileURLs(false);
			// The setAllowUniversalAccessFromFileURLs setting is applied by reflection, and any
			// failure of that call is ignored.
			try {
				Class<?> clazz = webSettings.getClass();
				Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);

				if(method != null) {
					method.invoke(webSettings, false);
				}
			} catch (Exception e) {
			}
		}
		
		webView.setWebViewClient (new WebViewClient (){
			// Every navigation is handled here and returns true: URLs with the two prefixes below
			// go to the system as VIEW intents, so an installed app can take them, and all others
			// load in this same WebView.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {  
				if (url.startsWith("alipays:") || url.startsWith("alipay")) {  
					try {  
						// Starts from the shared Constant.activity rather than mActivity; when no
						// app can handle the URL, the failure is only logged.
						Constant.activity.startActivity(new Intent("android.intent.action.VIEW",  
								android.net.Uri.parse(url)));  
					} catch (Exception e) {  
						XinydUtils.logE("没有支付宝应用");
					}  
				}  
				else {  
					view.loadUrl(url);  
				}  
				return true;  
			}
		});
		
		// With no post data the URL is logged and loaded by GET; otherwise postUrl sends the bytes
		// as the POST body.
		if (mPostData == null) {
			XinydUtils.logE("url: " + url);
			webView.loadUrl(url);
		} else {
			webView.postUrl(url, mPostData);
		}
		
		mainLayout.addView(navigationBar);
		mainLayout.addView(webLL);
		
		mWindow = mainLayout;
		return mWindow;
	}
	
	/**
	 * Posts the removal to the UI thread; mWindow is kept, so a later createWindow returns the
	 * same view, page state included.
	 */
	public void removeWindow() {
		if (mWindow != null && mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}
}
