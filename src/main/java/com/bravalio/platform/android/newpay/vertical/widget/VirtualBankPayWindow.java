/*
 * Shows a virtual-bank transfer payment panel as a centered window added straight to the
 * activity's WindowManager, listing bank details and a confirm button. Tapping confirm sends
 * payOrder through PurchaseRequest.initialPayOrder behind a loading dialog. When error_code is 0,
 * it stores the returned order number, keeps the digits of initial_res as payOrder's extra data,
 * and swaps this window for a VirtualBankPayResultWindow. The view tree is built once and cached
 * in mWindow, so showWindow can add it again after removeWindow without rebuilding. The caller's
 * listener gets onOpened when the user backs out here, and onClosed(false) when the result window
 * reports closing.
 */
package com.bravalio.platform.android.newpay.vertical.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.newpay.model.PayOrder;
import com.bravalio.platform.android.newpay.model.PurchaseUtils;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.newpay.vertical.VerticalPayWindow;
import com.bravalio.platform.android.utility.ExtraOrderDBManager;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class VirtualBankPayWindow {
	/**
	 * View id given to the back arrow so the back label can be placed RIGHT_OF it; it only has to
	 * be unique among backLayout's children.
	 */
	private static final int BACK_IMAGE_ID=1;
	private Activity mActivity;
    private View mWindow;
    private PayOrder payOrder;
    /**
     * Receives onOpened when the user taps back and onClosed(false) when the result window closes;
     * null is allowed and each call is guarded.
     */
    private VerticalPayWindow.OnControlWindowListener mOnControlWindowListener=null;
    private Button payBtn;
    /**
     * Created once in createWindow and shared by the pay button's click handler and the request
     * callback; while it is showing, further taps on the button are ignored.
     */
    private Dialog loadingDialog;
    
    /**
     * Stores the arguments only; no view is built until createWindow or showWindow runs. payOrder
     * is changed later by the pay flow, so the caller's object ends up carrying the order number
     * and extra data.
     */
    public VirtualBankPayWindow(Activity activity,PayOrder payOrder,
    							VerticalPayWindow.OnControlWindowListener onControlWindowListener) {
		mActivity=activity;
    	mOnControlWindowListener=onControlWindowListener;
    	this.payOrder=payOrder;
    }
    
    /**
     * Adds the cached or newly built view as an application panel, centered, at the same scaled
     * 970 width as the layout and wrapping its content height. Any exception from building or
     * adding the view is caught and dropped, so a failed show leaves no window and reports
     * nothing.
     */
    public void showWindow() {
        try {
			View window=createWindow();
			WindowManager.LayoutParams params=new WindowManager.LayoutParams(
																PurchaseUtils.getPXHeight(mActivity,970),
																LayoutParams.WRAP_CONTENT,
																WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
																WindowManager.LayoutParams.FLAG_FULLSCREEN  |
																		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
																PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.CENTER;
			// getIdentifier returns 0 when no style of that name exists in
			// Constant.resPackageName, which leaves the window without a custom animation.
			params.windowAnimations = mActivity.getResources().getIdentifier("window_show_style", "style", Constant.resPackageName);
			mActivity.getWindowManager().addView(window, params);
      	} catch(Exception e){
        	
      	}
    }

	/**
	 * Returns the existing tree when one was built, so loadingDialog and the click handlers are
	 * created only on the first call and the same views are reused after a remove and re-show.
	 */
	public View createWindow() {
		if(mWindow!=null)
			return mWindow;
		
		loadingDialog=XinydUtils.createLoadingDialog(mActivity, XinydUtils.getWords("loading"), "pay_loading");
		
		LinearLayout mainLayout=new LinearLayout(mActivity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,970), PurchaseUtils.getPXWidth(mActivity,1195)));
		mainLayout.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"new_purchase_background"));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		
		RelativeLayout navigationBar=new RelativeLayout(mActivity);
		LinearLayout.LayoutParams navigationBarLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		navigationBarLp.setMargins(PurchaseUtils.getPXHeight(mActivity,40), PurchaseUtils.getPXWidth(mActivity,55), 0, 0);
		navigationBar.setLayoutParams(navigationBarLp);
		
		RelativeLayout backLayout=new RelativeLayout(mActivity);
		RelativeLayout.LayoutParams backLayoutLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backLayoutLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backLayoutLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backLayout.setLayoutParams(backLayoutLp);
		
		// Back removes this window and then asks the listener to show its own window; because this
		// runs on the UI thread, removeWindow removes the view at once, before the listener is
		// called.
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeWindow();
				if(mOnControlWindowListener!=null)
					mOnControlWindowListener.onOpened();
			}
		});
		
		ImageView backImage=new ImageView(mActivity);
		RelativeLayout.LayoutParams backImageLp=new RelativeLayout.LayoutParams(
				PurchaseUtils.getPXHeight(mActivity,22), 
				PurchaseUtils.getPXWidth(mActivity,32));
		backImageLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImageLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backImage.setLayoutParams(backImageLp);
		backImage.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity,"new_purchase_back"));
		backImage.setId(BACK_IMAGE_ID);
		
		TextView backText=new TextView(mActivity);
		RelativeLayout.LayoutParams backTextLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		backTextLp.addRule(RelativeLayout.RIGHT_OF, BACK_IMAGE_ID);
		backTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		backTextLp.setMargins(PurchaseUtils.getPXHeight(mActivity,16), 0, 0, 0);
		backText.setLayoutParams(backTextLp);
		backText.setText(PurchaseUtils.getWords("back_to_upper"));
		backText.setTextColor(Color.rgb(149, 149, 149));
		backText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		
		backLayout.addView(backImage);
		backLayout.addView(backText);
		
		TextView selectPMText=new TextView(mActivity);
		RelativeLayout.LayoutParams selectPMTextLp=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		selectPMTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		selectPMText.setLayoutParams(selectPMTextLp);
		selectPMText.setText(PurchaseUtils.getWords("pay_bank_info"));
		selectPMText.setTextColor(Color.rgb(27, 27, 27));
		selectPMText.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		
		navigationBar.addView(backLayout);
		navigationBar.addView(selectPMText);
		
		// Four label/value rows follow with the same shape: a 300-unit label and a 520-unit value
		// at a 75-unit left inset; only the top margin differs, 65 for this first row and 45 for
		// the others.
		LinearLayout bankNameLL=new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankNameLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bankNameLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), 0, 0);
		bankNameLL.setLayoutParams(bankNameLp);
		bankNameLL.setOrientation(LinearLayout.HORIZONTAL);
		bankNameLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView bankName=new TextView(mActivity);
		bankName.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,300), LayoutParams.WRAP_CONTENT));
		bankName.setText(PurchaseUtils.getWords("bank_name"));
		bankName.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		bankName.setTextColor(Color.rgb(67, 67, 67));
		bankName.setPadding(0, 0, 0, 0);
		
		TextView bankNameContent=new TextView(mActivity);
		bankNameContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,520), LayoutParams.WRAP_CONTENT));
		bankNameContent.setText(PurchaseUtils.getWords("virtual_bank_name_content"));
		bankNameContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		bankNameContent.setTextColor(Color.rgb(67, 67, 67));
		bankNameContent.setPadding(0, 0, 0, 0);
		
		bankNameLL.addView(bankName);
		bankNameLL.addView(bankNameContent);
		
		LinearLayout bankCodeLL=new LinearLayout(mActivity);
		LinearLayout.LayoutParams bankCodeLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		bankCodeLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,45), 0, 0);
		bankCodeLL.setLayoutParams(bankCodeLp);
		bankCodeLL.setOrientation(LinearLayout.HORIZONTAL);
		bankCodeLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView bankCode=new TextView(mActivity);
		bankCode.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,300), LayoutParams.WRAP_CONTENT));
		bankCode.setText(PurchaseUtils.getWords("bank_code"));
		bankCode.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		bankCode.setTextColor(Color.rgb(67, 67, 67));
		bankCode.setPadding(0, 0, 0, 0);
		
		TextView bankCodeContent=new TextView(mActivity);
		bankCodeContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,520), LayoutParams.WRAP_CONTENT));
		// The one value in these rows set as a literal rather than looked up through
		// PurchaseUtils.getWords.
		bankCodeContent.setText("808");
		bankCodeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		bankCodeContent.setTextColor(Color.rgb(67, 67, 67));
		bankCodeContent.setPadding(0, 0, 0, 0);
		
		bankCodeLL.addView(bankCode);
		bankCodeLL.addView(bankCodeContent);
		
		LinearLayout timeLL=new LinearLayout(mActivity);
		LinearLayout.LayoutParams timeLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		timeLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,45), 0, 0);
		timeLL.setLayoutParams(timeLp);
		timeLL.setOrientation(LinearLayout.HORIZONTAL);
		timeLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView time=new TextView(mActivity);
		time.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,300), LayoutParams.WRAP_CONTENT));
		time.setText(PurchaseUtils.getWords("service_time"));
		time.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		time.setTextColor(Color.rgb(67, 67, 67));
		time.setPadding(0, 0, 0, 0);
		
		TextView timeContent=new TextView(mActivity);
		timeContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,520), LayoutParams.WRAP_CONTENT));
		timeContent.setText(PurchaseUtils.getWords("service_time_bank1"));
		timeContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		timeContent.setTextColor(Color.rgb(67, 67, 67));
		timeContent.setPadding(0, 0, 0, 0);
		
		timeLL.addView(time);
		timeLL.addView(timeContent);
		
		LinearLayout transferLL=new LinearLayout(mActivity);
		LinearLayout.LayoutParams transferLp=new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		transferLp.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,45), 0, 0);
		transferLL.setLayoutParams(transferLp);
		transferLL.setOrientation(LinearLayout.HORIZONTAL);
		transferLL.setGravity(Gravity.CENTER_VERTICAL);
		
		TextView transfer=new TextView(mActivity);
		transfer.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,300), LayoutParams.WRAP_CONTENT));
		transfer.setText(PurchaseUtils.getWords("transfer_time"));
		transfer.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		transfer.setTextColor(Color.rgb(67, 67, 67));
		transfer.setPadding(0, 0, 0, 0);
		
		TextView transferContent=new TextView(mActivity);
		transferContent.setLayoutParams(new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,520), LayoutParams.WRAP_CONTENT));
		transferContent.setText(PurchaseUtils.getWords("transfer_time_content"));
		transferContent.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,40));
		transferContent.setTextColor(Color.rgb(67, 67, 67));
		transferContent.setPadding(0, 0, 0, 0);
		
		transferLL.addView(transfer);
		transferLL.addView(transferContent);
		
		// The pay button starts the order request; its top and bottom margins of 65 space it from
		// the last row and the panel's lower edge.
		payBtn=new Button(mActivity);
		LinearLayout.LayoutParams payBtnLP=new LinearLayout.LayoutParams(PurchaseUtils.getPXHeight(mActivity,820), PurchaseUtils.getPXWidth(mActivity,125));
		payBtnLP.setMargins(PurchaseUtils.getPXHeight(mActivity,75), PurchaseUtils.getPXWidth(mActivity,65), 0, PurchaseUtils.getPXWidth(mActivity,65));
		payBtn.setLayoutParams(payBtnLP);
		payBtn.setPadding(0, 0, 0, 0);
		payBtn.setBackgroundDrawable(XinydPictureUtils.getDrawableFromResource(mActivity, "pay_button_background"));
		payBtn.setText(PurchaseUtils.getWords("confirm_and_pay"));
		payBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,PurchaseUtils.getPXWidth(mActivity,45));
		payBtn.setTextColor(Color.WHITE);
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While the dialog is up an order is pending, so a second tap sends nothing.
				if(loadingDialog!=null&&loadingDialog.isShowing())
					return;
				if(loadingDialog!=null)
					loadingDialog.show();
				
				// The request carries the same payOrder object; onComplete gets the raw response
				// text and dismisses the loading dialog first, so the dialog closes on success, on
				// a server error and on a parse failure alike.
				PurchaseRequest.initialPayOrder(payOrder, new PurchaseRequest.OnInitialPayOrderListener() {
					
					@Override
					public void onComplete(String res) {
						if(loadingDialog!=null&&loadingDialog.isShowing())
							loadingDialog.dismiss();
						
						try {
							JSONObject json = new JSONObject(res);
							// A missing or non-integer error_code falls back to -1 and is treated
							// as a failure, which shows error_msg, or an empty string when that
							// key is absent.
							int errorCode=json.optInt("error_code", -1);
							if(errorCode == 0){
								// getJSONObject throws when data is absent. The catch below logs
								// it and tells the user.
								JSONObject data=json.getJSONObject("data");
								String orderSn=data.optString("order_sn", "");
								// An empty or absent order_sn leaves payOrder's order number
								// unchanged and writes nothing through ExtraOrderDBManager.
								if(!TextUtils.isEmpty(orderSn)){
									payOrder.setOrderSn(orderSn);
									ExtraOrderDBManager.insertExtraOrder(orderSn);
								}
								// With no initial_res the account becomes an empty string, which
								// is still stored as extra data.
								String initialRes=data.optString("initial_res", "");
								String virtualAccount=getVirtualAccount(initialRes);
								payOrder.setExtraData(virtualAccount);
								// The window swap is posted through runOnUiThread so it runs on
								// the UI thread whichever thread delivers onComplete.
								mActivity.runOnUiThread(new Runnable() {
	
									@Override
									public void run() {
										removeWindow();
										// The result window gets its own listener: its onOpened
										// re-shows this cached panel, and its onClosed is passed
										// on as onClosed(false) to this window's listener.
										VirtualBankPayResultWindow vbprw=new VirtualBankPayResultWindow(mActivity, payOrder, 
																			new VerticalPayWindow.OnControlWindowListener() {
											
											@Override
											public void onOpened() {
												showWindow();
											}
											
											@Override
											public void onClosed(boolean isOpenOther) {
												if(mOnControlWindowListener!=null)
													mOnControlWindowListener.onClosed(false);
											}
										});
										vbprw.showWindow();
									}
	
								});
							}else{
								XinydToastUtil.showMessage(mActivity, json.optString("error_msg"));
							}
							
						} catch (Exception e) {
							e.printStackTrace();
							// Reached on malformed JSON or a missing data object; the stack trace
							// is printed and a fixed failure message is shown in place of
							// error_msg.
							XinydToastUtil.showMessage(mActivity, "儲值失敗");
						}
					}
				});
			}
		});
		
		// Children stack top to bottom in the order added: navigation bar, the four info rows,
		// then the pay button.
		mainLayout.addView(navigationBar);
		mainLayout.addView(bankNameLL);
		mainLayout.addView(bankCodeLL);
		mainLayout.addView(timeLL);
		mainLayout.addView(transferLL);
		mainLayout.addView(payBtn);
		
		mWindow = mainLayout;
		return mWindow;
	}

	/**
	 * Removes the view through runOnUiThread when one has been built: at once when called on the
	 * UI thread, posted for later otherwise, so the view may still be attached when this returns.
	 * mWindow is kept, so a later showWindow reuses it.
	 */
	public void removeWindow() {
		if(mWindow != null && mActivity != null){
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mActivity.getWindowManager().removeView(mWindow);
				}
			});
		}
	}
	
	// Keeps only the digits of the initial response as the virtual account number
	private String getVirtualAccount(String initialRes){
		// Deletes every non-digit character, so for example "Acct: 1234-5678 " becomes "12345678";
		// input with no digits yields an empty string.
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(initialRes).replaceAll("").trim();
	}

}
