package com.bravalio.platform.android.weixin;

/**
 * The game's WeChat open platform app id, read from the settings (weixin_app_id).
 */
public class WeixinFunction {
	public static String APP_ID = "";
}
