/*
 * Static helpers for the pay screens. They fetch pay-method icons into the app's external
 * downloads folder and look up localized words. They scale sizes laid out for a 1920 by 1080
 * design to the screen, and turn a chosen PayMethod plus order details into a PayOrder sent to a
 * DoPurchase route. They also work out how much of an order a stored virtual balance covers.
 * Several helpers read Constant.activity, so it must be set before they run.
 */
package com.bravalio.platform.android.newpay.model;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.view.WindowManager;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.request.DoPurchase;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class PurchaseUtils {

	public static void downloadPayIcon(final String iconName) {
		// A null or empty name returns without touching disk or network.
		if (TextUtils.isEmpty(iconName)) {
			return;
		}
		String imageSDCardPath = Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/pay/image/" + iconName + ".png";
		File file = new File(imageSDCardPath);
		// A non-empty file on disk counts as already downloaded, while an empty one is fetched
		// again.
		if (file.exists() && file.length() > 0) {
		} else {
			// The fetch runs on its own thread, so the caller returns at once and the icon reaches
			// disk later.
			new Thread(new Runnable() {
				public void run() {
					String imageUrl = Constant.payURL + "assets/img/pay_method_img/" + iconName + ".png";
					XinydUtils.logE("下载图片路径为：" + imageUrl);
					try {
						// 创建URL
						URL url = new URL(imageUrl);
						// 创建连接
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						InputStream inputStream = conn.getInputStream();
						// 保存图片
						saveImage(inputStream, iconName);
						conn.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
						// After the first failure, up to three more attempts follow, four in all.
						// An exception thrown out of saveImage also counts as a failure, such as a
						// NullPointerException when the response does not decode to a bitmap.
						for (int i = 0; i < 3; i++) {
							try {
								// 创建URL
								URL url = new URL(imageUrl);
								// 创建连接
								HttpURLConnection conn = (HttpURLConnection) url.openConnection();
								InputStream inputStream = conn.getInputStream();
								// 保存图片
								saveImage(inputStream, iconName);
								conn.disconnect();
							} catch (Exception e1) {
								e1.printStackTrace();
								continue;
							}
							return;
						}
						// Shown once, after all four attempts have failed.
						XinydToastUtil.showMessage(Constant.activity, XinydUtils.getWords("networkError"));
					}
				}
			}).start();

		}
	}

	/**
	 * Writes only while external storage is mounted. A file that already exists with nonzero
	 * length is left untouched; an empty one, left by a failed write, is written again.
	 */
	public static void saveImage(InputStream inputStream, String name) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+ "/pay/image/");
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+ "/pay/image/" + name + ".png");
			if (!file.exists() || file.length() == 0) {
				try {
					// A failure here is only logged, and the FileOutputStream below still tries to
					// open the file.
					file.createNewFile();
				} catch (IOException e) {
					XinydUtils.logE("create image file failed:" + name);
				}
				// 将图片保存到本地
				FileOutputStream fos = null;
				try {
					fos = new FileOutputStream(file);

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				// 将输入流转成Bitmap
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				try {
					// 压缩图片
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					// 将缓冲区中的数据全部写入到文件中
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// 关闭输出流
					try {
						// Closing in finally releases the file handle even when compress or flush
						// throws IOException.
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	public static String getWords(String key) {
		String result = "";
		try {
			// Looks up the current language's map first, then falls back to en_EN when that result
			// is null or empty. Any exception, such as a missing language map, returns the key
			// itself. If en_EN exists but lacks the key, the result is null.
			result = PurchaseConstant.purchaseWords.get(Constant.language).get(key);
			if (TextUtils.isEmpty(result)) {
				result = PurchaseConstant.purchaseWords.get("en_EN").get(key);
			}
		} catch (Exception e) {
			result = key;
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	public static int getPXWidth(Activity activity, int width_1920) {
		WindowManager wm = activity.getWindowManager();
		Configuration configuration = Constant.activity.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = configuration.orientation; //获取屏幕方向
		int width = 1920;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			width = wm.getDefaultDisplay().getWidth();   //1920*1080
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			width = wm.getDefaultDisplay().getHeight();
		}
		// Scales by the screen's long side over 1920. Landscape uses the display width and
		// portrait uses the height, while any other orientation keeps 1920, a factor of 1.
		// Example: on a 1280-wide landscape screen the factor is 1280/1920, so 300 becomes 200
		// after the int cast truncates.
		float w = width / (float) 1920;
		return (int) (width_1920 * w);
	}

	
	@SuppressWarnings("deprecation")
	public static int getPXHeight(Activity activity, int height_1080) {
		WindowManager wm = activity.getWindowManager();
		Configuration configuration = Constant.activity.getResources().getConfiguration(); // 获取设置的配置信息
		int ori = configuration.orientation; //获取屏幕方向
		int height = 1080;
		if (ori == Configuration.ORIENTATION_LANDSCAPE) {
			height = wm.getDefaultDisplay().getHeight();
		} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
			height = wm.getDefaultDisplay().getWidth();  //1920*1080
		}
		// Same scheme on the short side over 1080: a 720-high landscape screen turns 540 into 360.
		float h = height / (float) 1080;
		return (int) (height_1080 * h);
	}

	public static void pay(PayMethod payMethod,String serverId,String giftbagId,String payMethodData,
			boolean useVirtual,String payAmount,String currencyId,String currencyName,String extraData){
		XinydUtils.logE("选中的支付方式： " + payMethod.getMethodName());
		XinydUtils.logE("选中的支付类型： " + payMethod.getTriggerMode());
		PayOrder payOrder = new PayOrder();
		payOrder.setPayMethod(payMethod);
		payOrder.setServerId(serverId);
		payOrder.setGiftbagId(giftbagId);
		payOrder.setPayMethodData(payMethodData);
		payOrder.setUseVirtual(useVirtual ? "1" : "0");
		payOrder.setPayAmount(payAmount);
		payOrder.setCurrencyId(currencyId);
		payOrder.setCurrencyName(currencyName);
		payOrder.setExtraData(extraData);
		// Each listed mode hands the order to one DoPurchase call and returns, with "url" and
		// "url_post" both going to doWebPay with the method name. A null triggerMode throws
		// NullPointerException at this switch.
		switch(payMethod.getTriggerMode()) {
			case "google_store":
				DoPurchase.doGooglePurchase(payOrder);
				return;
			case "bank":
				DoPurchase.doBankPurchase(payOrder);
				return;
			case "url":
				DoPurchase.doWebPay(payMethod.getMethodName(), payOrder,null);
				return;
			case "google_pay":
				DoPurchase.doGooglePay(payOrder);
				return;
			case "alipay":
				DoPurchase.doAliPay(payOrder,null);
				return;
			case "url_post":
				DoPurchase.doWebPay(payMethod.getMethodName(), payOrder,null);
				return;
			case "wechat":
				DoPurchase.doWechatPay(payOrder,null);
				return;
			default:
				break;
		}

		// Modes that match no case reach here. Outside "cn_channel" mode nothing is paid, and any
		// exception from the channel is only logged.
		if(Constant.mode.equals("cn_channel")){
			try {
				Constant.CURRENT_CNCHANNEL.pay(Constant.activity, serverId, payAmount, giftbagId, payMethodData);
			} catch (Exception e) {
				XinydUtils.logE("cn purchase error:" + e.getMessage());
			}
		}

	}
	
	
	public static String calculateNeedAmount(PayOrder payOrder){
		String needAmount = payOrder.getPayAmount();
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		// The balance is looked up by the method's paymentUniqueId, and only the first currency
		// whose id equals the order's currencyId is used.
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(vb!=null){
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for(int i = 0; i < currencyList.size(); i++){
				Currency currency = currencyList.get(i);
				if(payOrder.getCurrencyId().equals(currency.getCurrencyId())){
					String balance = currency.getCurrencyCount();
					// Example: a need of "10" and a balance of "3.5" give "6.5". A balance of "3"
					// gives "7.0", because String.valueOf prints a double, and a balance of "12"
					// gives "0". Without a balance entry or a matching currency, the pay amount
					// comes back unchanged.
					if(Double.parseDouble(balance)>=Double.parseDouble(needAmount)){
						needAmount = "0";
					}else{
						needAmount = String.valueOf(Double.parseDouble(needAmount)-Double.parseDouble(balance));
					}
					break;
				}
			}
		}
		return needAmount;
	}
	
	public static String getVirtualAmount(PayOrder payOrder){
		String virtualAmount = "0";
		PayMethod payMethod = payOrder.getPayMethod();
		String paymentUniqueId = payMethod.getPaymentUniqueId();
		VirtualBalance vb = PurchaseConstant.allVirBalance.get(paymentUniqueId);
		if(vb!=null){
			ArrayList<Currency> currencyList = vb.getCurrencyList();
			for(int i = 0; i < currencyList.size(); i++){
				Currency currency = currencyList.get(i);
				if(payOrder.getCurrencyId().equals(currency.getCurrencyId())){
					// Returns the whole stored balance, even when it is larger than the order's
					// pay amount. The result is "0" when there is no balance entry or no matching
					// currency.
					virtualAmount = currency.getCurrencyCount();
					break;
				}
			}
		}
		return virtualAmount;
	}
	
	
	
	
	
	public interface OnSelectedItemListener {
		public void onSelected(final String field);
	}

}
