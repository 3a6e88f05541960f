/*
 * Receives the WeChat open SDK's callbacks: each intent the activity gets is passed to the IWXAPI,
 * which calls onReq or onResp. A pay response of any error code, including a cancel, starts
 * DoPurchase's order check. The activity finishes as soon as it has handled its first intent, so
 * it never shows anything.
 */
package com.lanbenia.whisper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravalio.platform.android.newpay.request.DoPurchase;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.weixin.WeixinFunction;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat's pay answer comes back to this activity (the WeChat SDK's convention: the app's
 * package plus .wxapi.WXPayEntryActivity). A pay answer has the order checked at the platform.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api is built with whatever WeixinFunction.APP_ID holds at this moment, so it must be
		// set before WeChat returns here.
		api = WXAPIFactory.createWXAPI(this, WeixinFunction.APP_ID);
		api.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// This reuses the api made in onCreate, so it relies on onCreate having run first.
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		XinydUtils.logE("wechat pay answer: " + resp.errCode + " " + resp.errStr);
		// Other response types are only logged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			DoPurchase.checkWXOrder();
		}
	}
}
