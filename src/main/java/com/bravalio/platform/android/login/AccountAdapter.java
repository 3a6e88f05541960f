/*
 * Backs the drop-down of saved accounts on the login view. The stored users are loaded through
 * UserDBManager into one list whose first entry is the chosen account, shown in a header text view
 * outside the list, while the ListView rows show the remaining entries, so row p reads list index
 * p + 1. refresh pushes entry 0 into LoginView and the header, sets its type icon and hides the
 * expand arrow and list container when fewer than two accounts remain. Tapping a row moves that
 * account to the front and closes the drop-down; tapping its cross deletes the user from the
 * database and the list, then calls refresh.
 */
package com.bravalio.platform.android.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravalio.platform.android.model.XinydUser;
import com.bravalio.platform.android.utility.UserDBManager;

import java.util.List;

/**
 * ListView的适配器
 */
public class AccountAdapter extends BaseAdapter {

	/**
	 * Used to build the row views and to reach the user database.
	 */
	private Activity context;
	/**
	 * Index 0 is the chosen account; the rest appear as rows in the same order.
	 */
	private List<XinydUser> xinydUserList;
	/**
	 * Supplies icons by resource name and the zoom and dp2px scaling, and receives the chosen
	 * account.
	 */
	private LoginView loginView;
	/**
	 * Header view that shows entry 0's email and icon.
	 */
	private TextView selectedAccountView;
	/**
	 * Arrow that opens the drop-down; shown only while there is at least one row.
	 */
	private ImageView expandListImage;
	/**
	 * Its parent is the container that is hidden when the drop-down closes.
	 */
	private ListView listView;
	
	public AccountAdapter(Activity context, LoginView loginView, ListView listView, 
			TextView accountView, ImageView expandListImage) {
		super();
		this.context = context;
		this.loginView = loginView;
		this.selectedAccountView = accountView;
		this.expandListImage = expandListImage;
		this.listView = listView;
		// Loads and shows the accounts at once, so at least one user must already be stored,
		// because refresh reads index 0.
		refreshDB();
	}
	
	/**
	 * Replaces the list with a fresh read of all stored users, dropping any reordering done by row
	 * taps, then redraws.
	 */
	public void refreshDB(){
		xinydUserList = UserDBManager.getAllUser(context);
		refresh();
	}

	public void refresh() {
		// Entry 0 becomes the chosen account on every call, so after a delete the front account
		// stays chosen.
		loginView.setChosenAccount(xinydUserList.get(0));
		selectedAccountView.setText(xinydUserList.get(0).getEmail());
		
		Drawable accountImage;
		// Types 0, 4, 5 and 10 each have their own icon; any other type is logged as an error and
		// falls back to the quick-login icon. The rows and the row tap use the same mapping.
		switch (xinydUserList.get(0).getUserType()) {
		case 0:
			accountImage = loginView
					.getDrawableFromResource("quick_login_icon");
			break;
		case 4:
			accountImage = loginView
					.getDrawableFromResource("weibo_login_icon");
			break;
		case 5:
			accountImage = loginView.getDrawableFromResource("weixin_login_icon");
			break;
		case 10:
			accountImage = loginView.getDrawableFromResource("phone_number_login_icon");
			break;
		default:
			Log.e("AccountAdapter", "no AccountLoginType as " + xinydUserList.get(0).getUserType());
			accountImage = loginView
					.getDrawableFromResource("quick_login_icon");
			break;
		}
		// setCompoundDrawables draws nothing without bounds, so the icon gets a square of zoom(40)
		// dp converted to pixels.
		accountImage.setBounds(0, 0, loginView.dp2px(loginView.zoom(40)), loginView.dp2px(loginView.zoom(40)));
		selectedAccountView.setCompoundDrawables(accountImage, null, null, null);
		
		// With one account there are no rows, so the arrow and the container are both hidden; with
		// two or more only the arrow is made visible again.
		if (xinydUserList.size() < 2) {
			expandListImage.setVisibility(View.GONE);
			((ViewGroup)listView.getParent()).setVisibility(View.GONE);
		} else {
			expandListImage.setVisibility(View.VISIBLE);
		}
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// Entry 0 sits in the header rather than in the list, so for example three stored users
		// give two rows.
		return xinydUserList.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return xinydUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A new row is built in code as a RelativeLayout holding a full-size text view and a cross
		// icon on the right. Its listeners are attached once and read holder.position when tapped.
		if (convertView == null){
			final ViewHolder holder = new ViewHolder();
			holder.position = position;
			RelativeLayout layout = new RelativeLayout(context);
			
			// Each row is zoom(430) by zoom(80) dp; a ListView child takes
			// AbsListView.LayoutParams.
			AbsListView.LayoutParams baseViewParams = new AbsListView.LayoutParams(
					loginView.dp2px(loginView.zoom(430)), loginView.dp2px(loginView.zoom(80)));
			layout.setLayoutParams(baseViewParams);
			
			TextView accountView = new TextView(context);
			
			RelativeLayout.LayoutParams accountViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			layout.addView(accountView, accountViewParams);
			accountView.setTextColor(Color.rgb(49, 49, 49));
			// The size is given in pixels because dp2px has already converted the scaled value.
			accountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginView.dp2px(loginView.zoom(20)));
			accountView.setPadding(loginView.dp2px(loginView.zoom(20)), 0, 0, 0);
			accountView.setIncludeFontPadding(false);
			accountView.setText(xinydUserList.get(position + 1).getEmail());
			accountView.setBackgroundColor(Color.rgb(255, 255, 255));
			accountView.setGravity(Gravity.CENTER_VERTICAL);
			holder.accountView = accountView;

			Drawable accountImage;
			switch (xinydUserList.get(position + 1).getUserType()) {
			case 0:
				accountImage = loginView
						.getDrawableFromResource("quick_login_icon");
				break;
			case 4:
				accountImage = loginView
						.getDrawableFromResource("weibo_login_icon");
				break;
			case 5:
				accountImage = loginView.getDrawableFromResource("weixin_login_icon");
				break;
			case 10:
				accountImage = loginView.getDrawableFromResource("phone_number_login_icon");
				break;
			default:
				Log.e("AccountAdapter", "no AccountLoginType as " + xinydUserList.get(position + 1).getUserType());
				accountImage = loginView
						.getDrawableFromResource("quick_login_icon");
				break;
			}
			accountImage.setBounds(0, 0, loginView.dp2px(loginView.zoom(40)), loginView.dp2px(loginView.zoom(40)));
			accountView.setCompoundDrawables(accountImage, null, null, null);
			//添加文字和图片的间隔距离
			accountView.setCompoundDrawablePadding(loginView.dp2px(loginView.zoom(15)));

			ImageView deleteAccountImage = new ImageView(context);
			deleteAccountImage.setPadding(loginView.dp2px(loginView.zoom(8)), loginView.dp2px(loginView.zoom(8)), 
					loginView.dp2px(loginView.zoom(8)), loginView.dp2px(loginView.zoom(8)));
			deleteAccountImage.setImageDrawable(loginView
					.getDrawableFromResource("delete_account_icon"));
			RelativeLayout.LayoutParams deleteAccountImageParams = new RelativeLayout.LayoutParams(
					loginView.dp2px(loginView.zoom(32)), loginView.dp2px(loginView.zoom(32)));
			deleteAccountImageParams.setMargins(0, 0, loginView.dp2px(loginView.zoom(19)), 0);
			deleteAccountImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			deleteAccountImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layout.addView(deleteAccountImage, deleteAccountImageParams);
			// The holder on the tag is what the recycled-row branch reads to rebind this row.
			layout.setTag(holder);
			//账户选择项触发事件
			accountView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("Adapter", "选中User" + xinydUserList.get(holder.position + 1).getEmail());
					XinydUser chosenAccount = xinydUserList.get(holder.position + 1);
					// parent is the ListView, so the line after this closes the drop-down by
					// hiding the ListView's container.
					loginView.setChosenAccount(chosenAccount);
					((ViewGroup)parent.getParent()).setVisibility(View.GONE);
					//将选中项移到列表首位
					xinydUserList.add(0,chosenAccount);
					// Inserting at 0 shifts the tapped entry from position + 1 to position + 2, so
					// that copy is removed. Example: [A, B, C] with row 1 tapped gives [C, A, B,
					// C], and removing index 3 leaves [C, A, B]; the previous choice A becomes the
					// first row.
					xinydUserList.remove(holder.position + 2);
					
					selectedAccountView.setText(xinydUserList.get(0).getEmail());
					//图片选择
					Drawable selectedAccountImage;
					switch (xinydUserList.get(0).getUserType()) {
					case 0:
						selectedAccountImage = loginView.getDrawableFromResource("quick_login_icon");
						break;
					case 4:
						selectedAccountImage = loginView.getDrawableFromResource("weibo_login_icon");
						break;
					case 5:
						selectedAccountImage = loginView.getDrawableFromResource("weixin_login_icon");
						break;
					case 10:
						selectedAccountImage = loginView.getDrawableFromResource("phone_number_login_icon");
						break;
					default :
						Log.e("AccountAdapter", "no AccountLoginType as " + xinydUserList.get(0).getUserType());
						selectedAccountImage = loginView
								.getDrawableFromResource("quick_login_icon");
						break;
					}
					selectedAccountImage.setBounds(0,0,loginView.dp2px(loginView.zoom(40)),loginView.dp2px(loginView.zoom(40)));
					selectedAccountView.setCompoundDrawables(selectedAccountImage, null, null, null);
					// The reorder leaves the row count unchanged; notifying rebinds each row to
					// its shifted entry.
					notifyDataSetChanged();
				}
			});
			//删除按钮触发事件
			deleteAccountImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//列表首项为当前选中账户，因此这里采用position + 1来获取数据
					Log.d("Adapter", "点击叉号，删除User" + xinydUserList.get(holder.position + 1).getEmail());
					// The database row is deleted by user id, then the list entry at the same
					// index. refresh then keeps entry 0 chosen and hides the arrow and container
					// if only one account is left.
					UserDBManager.deleteUser(context, xinydUserList.get(holder.position + 1).getUserId());
					xinydUserList.remove(holder.position + 1);
					refresh();
				}
			});
			return layout;
		} else {
			// A recycled row gets new text, a new icon and its new position, which its click
			// listeners read.
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.position = position;
			TextView accountView = holder.accountView;
			//列表首项为当前选中账户，因此这里采用position + 1来获取数据
			accountView.setText(xinydUserList.get(position + 1).getEmail());
			Drawable accountImage;
			switch (xinydUserList.get(position + 1).getUserType()) {
			case 0:
				accountImage = loginView
						.getDrawableFromResource("quick_login_icon");
				break;
			case 4:
				accountImage = loginView
						.getDrawableFromResource("weibo_login_icon");
				break;
			case 5:
				accountImage = loginView.getDrawableFromResource("weixin_login_icon");
				break;
			case 10:
				accountImage = loginView.getDrawableFromResource("phone_number_login_icon");
				break;
			default:
				Log.e("AccountAdapter", "no AccountLoginType as " + xinydUserList.get(position + 1).getUserType());
				accountImage = loginView
						.getDrawableFromResource("quick_login_icon");
				break;
			}
			accountImage.setBounds(0, 0, loginView.dp2px(loginView.zoom(40)), loginView.dp2px(loginView.zoom(40)));
			accountView.setCompoundDrawables(accountImage, null, null, null);
			accountView.setCompoundDrawablePadding(loginView.dp2px(loginView.zoom(15)));
			return convertView;
		}
	}
	
	/**
	 * Keeps the row's text view so a recycled row can be rebound without searching its children,
	 * and the position the row shows now.
	 */
	static class ViewHolder {
		TextView accountView;
		/**
		 * Position from the latest bind; the listeners add 1 to map it into the list.
		 */
		int position;
		
	}
}
