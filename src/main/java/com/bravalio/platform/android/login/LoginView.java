/*
 * Builds the login panel as a view tree, lays it over the game through the activity's window
 * manager, and signs accounts in at the platform. createWindow builds the panel once and caches it
 * in mWindow; showWindow adds it, and removeWindow takes it away and clears the cache. Each button
 * calls signIn, which sends the login request on a worker thread. On success onSignedIn saves the
 * account, makes it the current user and, on the UI thread, closes the panel and tells the
 * listener; on failure the reason is toasted and written under the buttons.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.Xinyd;
import com.bravalio.platform.android.XinydTracking;
import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.newpay.request.PurchaseRequest;
import com.bravalio.platform.android.utility.UserDBManager;
import com.bravalio.platform.android.utility.XinydPictureUtils;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The login screen, built in code and shown as an application panel over the game. With saved
 * accounts it shows the chosen one (the dropdown picks or deletes another) and logs it in; quick
 * login signs in a new guest account. Sizes are designed for a 720 dp short side and zoomed to
 * the screen.
 */
public class LoginView {

	private final Activity mActivity;
	private final Xinyd.XydLoginListener mListener;
	/**
	 * Design-to-screen factor for every size: the short side in landscape, or the long side over
	 * 1.5 in portrait, in dp, divided by 720. For a 1080x1920 px screen at density 3 in landscape,
	 * 1080 / 3 / 720 = 0.5, so zoom(490) is 245 dp; in portrait, 1920 / 1.5 / 3 / 720 ≈ 0.59.
	 */
	private final float mScale;
	private View mWindow;
	private TextView mMessage;
	/**
	 * The saved account that the login button signs in; while it is null, that button also does
	 * quick login.
	 */
	private XinydUser chosenAccount;

	public LoginView(Activity activity, Xinyd.XydLoginListener listener, boolean isLandscape) {
		mActivity = activity;
		mListener = listener;
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// In portrait only the long side is divided by 1.5, because division binds tighter than
		// the conditional.
		float side = isLandscape ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels) / 1.5f;
		mScale = side / dm.density / 720f;
	}

	public void setChosenAccount(XinydUser user) {
		chosenAccount = user;
	}

	public Drawable getDrawableFromResource(String name) {
		return XinydPictureUtils.getDrawableFromResource(mActivity, name);
	}

	public int dp2px(float dp) {
		return XinydUtils.dip2px(mActivity, dp);
	}

	public float zoom(int size) {
		return size * mScale;
	}

	public void showWindow() {
		WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
		wmParams.width = LayoutParams.MATCH_PARENT;
		wmParams.height = LayoutParams.MATCH_PARENT;
		// An application panel filling the activity's window; the translucent format lets the
		// mask's half-transparent black show the game underneath.
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		wmParams.format = PixelFormat.TRANSLUCENT;
		wmParams.gravity = Gravity.CENTER;
		// createWindow returns the cached view if there is one, so the panel is built on the first
		// show.
		mActivity.getWindowManager().addView(createWindow(), wmParams);
	}

	public void removeWindow() {
		// When nothing is shown this does nothing; clearing mWindow makes the next createWindow
		// build a fresh panel.
		if (mWindow != null) {
			mActivity.getWindowManager().removeView(mWindow);
			mWindow = null;
		}
	}

	public View createWindow() {
		if (mWindow != null) {
			return mWindow;
		}
		LinearLayout mask = new LinearLayout(mActivity);
		// Alpha 0x80 out of 0xFF, about half-transparent black over the whole screen; gravity
		// centres the panel in it.
		mask.setBackgroundColor(0x80000000);
		mask.setGravity(Gravity.CENTER);

		LinearLayout panel = new LinearLayout(mActivity);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setPadding(dp2px(zoom(30)), dp2px(zoom(30)), dp2px(zoom(30)), dp2px(zoom(30)));
		mask.addView(panel, new LinearLayout.LayoutParams(dp2px(zoom(490)), LayoutParams.WRAP_CONTENT));

		// The account row, dropdown and login button appear only when at least one account is
		// saved; otherwise quick login is the only choice.
		if (!UserDBManager.getAllUser(mActivity).isEmpty()) {
			// The chosen account, the arrow that opens the dropdown, and the dropdown below them
			LinearLayout accountRow = new LinearLayout(mActivity);
			accountRow.setGravity(Gravity.CENTER_VERTICAL);
			TextView accountView = new TextView(mActivity);
			accountView.setTextColor(Color.rgb(49, 49, 49));
			accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(zoom(24)));
			accountView.setCompoundDrawablePadding(dp2px(zoom(15)));
			// Zero width with weight 1 gives the account text all of the row except the 40-unit
			// arrow.
			accountRow.addView(accountView, new LinearLayout.LayoutParams(0, dp2px(zoom(80)), 1));
			ImageView expand = new ImageView(mActivity);
			expand.setImageDrawable(getDrawableFromResource("icon_down"));
			accountRow.addView(expand, new LinearLayout.LayoutParams(dp2px(zoom(40)), dp2px(zoom(40))));
			panel.addView(accountRow);

			final FrameLayout dropdown = new FrameLayout(mActivity);
			ListView listView = new ListView(mActivity);
			dropdown.addView(listView);
			dropdown.setVisibility(View.GONE);
			panel.addView(dropdown, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// The adapter is handed this view, the list, the account text and the arrow;
			// chosenAccount is written only through setChosenAccount.
			listView.setAdapter(new AccountAdapter(mActivity, this, listView, accountView, expand));
			expand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The arrow toggles the dropdown between shown and gone, starting from gone.
					dropdown.setVisibility(dropdown.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});

			Button login = button("登入遊戲", Color.rgb(47, 128, 237));
			login.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					signIn(chosenAccount);
				}
			});
			panel.addView(login);
		}

		Button quickLogin = button("快速登入", Color.rgb(66, 66, 66));
		Drawable quickIcon = getDrawableFromResource("quick_login_icon");
		quickIcon.setBounds(0, 0, dp2px(zoom(40)), dp2px(zoom(40)));
		quickLogin.setCompoundDrawables(quickIcon, null, null, null);
		quickLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null makes signIn ask for a new guest account.
				signIn(null);
			}
		});
		panel.addView(quickLogin);

		mMessage = new TextView(mActivity);
		mMessage.setTextColor(Color.rgb(200, 30, 30));
		panel.addView(mMessage);
		mWindow = mask;
		return mWindow;
	}

	private Button button(String text, int color) {
		Button button = new Button(mActivity);
		button.setText(text);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(color);
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(zoom(26)));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp2px(zoom(80)));
		lp.topMargin = dp2px(zoom(20));
		button.setLayoutParams(lp);
		return button;
	}

	/**
	 * Signs the account in at the platform; null is quick login, which makes a new guest account.
	 */
	private void signIn(final XinydUser user) {
		final Map<String, String> params = new HashMap<>();
		params.put("package_name", Constant.packageName);
		params.put("channel", Constant.channel);
		if (user == null) {
			// user_type 0 with no user_id asks for a new quick-login account; a saved account
			// sends its own id and type.
			params.put("user_type", "0");
		} else {
			params.put("user_id", user.getUserId());
			params.put("user_type", String.valueOf(user.getUserType()));
		}
		// The request runs off the UI thread, because Android forbids network calls on the main
		// thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String message;
				try {
					JSONObject json = new JSONObject(XinydUtils.makeRequest(Constant.platformURL, params, "login"));
					// Only error_code 0 counts as success; a missing code reads as -1 and fails.
					if (json.optInt("error_code", -1) == 0) {
						JSONObject data = json.getJSONObject("data");
						// optInt and optString give 0 and an empty string when user_type or email
						// is missing; a missing user_id throws and is reported as a network error.
						onSignedIn(new XinydUser(data.getString("user_id"), data.optInt("user_type"), data.optString("email")));
						return;
					}
					// The platform's error_msg is shown when present, otherwise the network error
					// words; any exception, bad JSON included, gives the network error words too.
					message = json.optString("error_msg", XinydUtils.getWords("networkError"));
				} catch (Exception e) {
					message = XinydUtils.getWords("networkError");
				}
				final String refused = message;
				XinydToastUtil.showMessage(mActivity, refused);
				// The message view may only be changed on the UI thread, so the text is posted
				// there.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mMessage != null) {
							mMessage.setText(refused);
						}
					}
				});
			}
		}).start();
	}

	private void onSignedIn(final XinydUser user) {
		// Runs on the worker thread. The account is saved and set as Constant.CURRENT_USER before
		// loadPayData and the listener are called, so it is already in place for both.
		UserDBManager.saveUser(mActivity, user);
		Constant.CURRENT_USER = user;
		XinydTracking.loginTracking(user);
		PurchaseRequest.loadPayData();
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the panel and calling the listener touch views, so they run on the UI
				// thread, with the panel removed first.
				removeWindow();
				if (mListener != null) {
					mListener.onLoginSuccess(user);
				}
			}
		});
	}
}
