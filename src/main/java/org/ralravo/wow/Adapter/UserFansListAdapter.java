/*
 * Binds a list of UserFansInfo entries to uc_userfans rows showing name, signature, avatar, a
 * level badge and a follow button labelled from each entry's isFocus string. getView fills a
 * ViewHolder kept in each row's tag and attaches a FocusButtonListener that holds the row
 * position. A click sends an AddFocus request through SetFocus and flips the entry's flag locally
 * at once. SetFocusCallback then relabels the button in the holder field and calls
 * notifyDataSetChanged, so rows are redrawn from the list.
 */
package org.ralravo.wow.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.ralravo.wow.Entity.UserFansInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.R;
import org.ralravo.wow.Util.Xml.BlogFocusInfoHandler;

public class UserFansListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Shared by all rows: every getView call reassigns it, and the listener and the callback read
	 * it later.
	 */
	private ViewHolder holder;
	private ArrayList<UserFansInfo> userFansInfoList = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Animation push_left_in;
	private Animation push_right_in;
	Context mContext = null;
	/**
	 * Starts true; only the three-argument constructor can set it false, which hides the follow
	 * button.
	 */
	private Boolean isShow = true;

	/**
	 * Stores the caller's list reference itself and loads both animations once; every row reuses
	 * them.
	 */
	public UserFansListAdapter(ArrayList<UserFansInfo> userFansInfos,
			Context context) {
		this.inflater = LayoutInflater.from(context);
		this.userFansInfoList = userFansInfos;
		this.mContext = context;
		push_left_in = AnimationUtils.loadAnimation(context,
				R.anim.push_left_in);
		push_right_in = AnimationUtils.loadAnimation(context,
				R.anim.push_right_in);
	}

	public UserFansListAdapter(ArrayList<UserFansInfo> userFansInfos,
			Context context, Boolean viewShow) {
		this.inflater = LayoutInflater.from(context);
		this.userFansInfoList = userFansInfos;
		this.isShow = viewShow;
		this.mContext = context;
		push_left_in = AnimationUtils.loadAnimation(context,
				R.anim.push_left_in);
		push_right_in = AnimationUtils.loadAnimation(context,
				R.anim.push_right_in);
	}

	@Override
	public int getCount() {
		return userFansInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers read entries from their own list; getItemId returns the
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Only a freshly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.uc_userfans, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.userName = ((TextView) view
					.findViewById(R.id.uc_userfans_username));
			holder.userSignature = ((TextView) view
					.findViewById(R.id.uc_userfans_usersignature));
			holder.image = ((ImageView) view
					.findViewById(R.id.uc_userfans_image));
			holder.levelImage = ((ImageView) view
					.findViewById(R.id.uc_userfans_userlevel));
			holder.btnFocus = (Button) view
					.findViewById(R.id.uc_userfans_btnfocus);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A new listener is set on every bind because a recycled row may now show a different
		// position.
		holder.btnFocus.setOnClickListener(new FocusButtonListener(position));
		holder.userName.setText(userFansInfoList.get(position).getUserName());
		holder.userSignature.setText(userFansInfoList.get(position)
				.getUserSignature());

		String userHeadUrl = userFansInfoList.get(position).getUserHeadUrl();
		// Any non-null URL, even an empty one, goes to the network loader with option 70; only
		// null falls back to the bundled user_head drawable.
		if (userHeadUrl != null && userHeadUrl.length() >= 0) {
			imageLoader.displayImage(userHeadUrl, holder.image,
					LoadImageOptions.getHttpImageOptions(70));
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.user_head,
					holder.image, LoadImageOptions.getLocalImageOptions(60));
		}

		// Levels 1 to 4 pick v1 to v4; any other value, such as 0 or 7, shows v5.
		int userLevel = userFansInfoList.get(position).getUserLevel();
		if (userLevel == 1) {
			imageLoader.displayImage("drawable://" + R.drawable.v1,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else if (userLevel == 2) {
			imageLoader.displayImage("drawable://" + R.drawable.v2,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else if (userLevel == 3) {
			imageLoader.displayImage("drawable://" + R.drawable.v3,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else if (userLevel == 4) {
			imageLoader.displayImage("drawable://" + R.drawable.v4,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.v5,
					holder.levelImage, LoadImageOptions.getLocalImageOptions());
		}

		LogFile.d("UserFansListAdapter", userFansInfoList.get(position)
				.getIsFocus());
		// Exact, case-sensitive match: only the string "True" counts as followed, so "true" or
		// "False" both give the follow label.
		if (userFansInfoList.get(position).getIsFocus().equals("True")) {
			holder.btnFocus.setText("取消关注");
		} else {
			holder.btnFocus.setText("关   注");
		}

		if (isShow == false) {
			holder.btnFocus.setVisibility(View.GONE);
		}

		// Even positions slide in from the left and odd ones from the right, e.g. position 3 uses
		// push_right_in, each for 500 ms.
		if (position % 2 == 0) {
			push_left_in.setDuration(500);
			view.setAnimation(push_left_in);
		} else {
			push_right_in.setDuration(500);
			view.setAnimation(push_right_in);
		}

		return view;
	}

	TextHttpResponseHandler SetFocusCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Only logs and shows a toast; the flag that onClick toggled is left as it is.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			LogFile.d("UserFansListAdapter", responseString);
			// The label comes from the parsed reply; notifyDataSetChanged then rebinds visible
			// rows from the isFocus strings that onClick already toggled.
			boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			if(isFocus == true){
				holder.btnFocus.setText("取消关注");
			}else{
				holder.btnFocus.setText("关   注");
			}
			notifyDataSetChanged();
		}
	};

	/**
	 * Returns without a request when nobody is logged in or the user ID is empty. The same
	 * AddFocus action is sent for both follow and unfollow, and URLEncoder.encode without a
	 * charset uses the platform default.
	 */
	private void SetFocus(int userId) {
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo == null || userInfo.getUserID().equals("")) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?"
				+ "action=AddFocus" + "&SessionKey="
				+ URLEncoder.encode(userInfo.getSessionKey()) + "&userId="
				+ userId, SetFocusCallback);
	}

	/**
	 * The id check compares against the shared holder's button, which has the same layout id in
	 * every row.
	 */
	class FocusButtonListener implements View.OnClickListener {
		private int position;

		FocusButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			if (vid == holder.btnFocus.getId()) {
				// Unfollowing needs a confirmation dialog, while following sends the request at
				// once; on both paths the flag flips right after sending, without waiting for the
				// reply.
				if (userFansInfoList.get(position).getIsFocus().equals("True")) {
					new AlertDialog.Builder(mContext)
							.setTitle("提示")
							.setMessage("确定取消关注?")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											SetFocus(userFansInfoList.get(
													position).getUserId());
											if (userFansInfoList.get(position)
													.getIsFocus().equals("True")) {
												userFansInfoList
														.get(position)
														.setIsFocus("False");
											} else {
												userFansInfoList
														.get(position)
														.setIsFocus("True");
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else {
					SetFocus(userFansInfoList.get(position).getUserId());
					if (userFansInfoList.get(position).getIsFocus()
							.equals("True")) {
						userFansInfoList.get(position).setIsFocus("False");
					} else {
						userFansInfoList.get(position).setIsFocus("True");
					}
				}
			}
		}
	}

	static class ViewHolder {
		TextView userName;
		TextView userSignature;
		ImageView image;
		ImageView levelImage;
		Button btnFocus;
	}
}
