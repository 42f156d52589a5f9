/*
 * Shows the user's comments as rows with title, time and text, each with a delete button that asks
 * for confirmation. On confirm, the item is removed from the list and the rows refresh before a
 * DeleteUserComment request is sent for its remark ID. A handler built per request restores the
 * item at its old index if the request fails. getView recycles rows through a ViewHolder tag and
 * also stores the last bound holder in a field that the click listener reads.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.ralravo.wow.Entity.UserCommentInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.R;

public class UserCommentListAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, not a copy. Deletes and restores edit it in place, so the
	 * caller sees those changes as well.
	 */
	private ArrayList<UserCommentInfo> userCommentInfoList = null;
	private LayoutInflater inflater;
	private Animation push_left_in;
	private Animation push_right_in;
	private Animation slide_top_to_bottom;
	private Animation slide_bottom_to_top;
	/**
	 * Made for each delete request; success only refreshes the rows, since the item has already
	 * been removed from the list, and failure puts the item back where it was.
	 */
	TextHttpResponseHandler DeleteCommentCallback(final int position, final UserCommentInfo info) {
		return new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

				LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
				Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
				// The index is clamped in case other deletes shrank the list meanwhile. For
				// example, an item removed at 5 from 6 items, followed by one more delete that
				// leaves 4, returns at min(5, 4) = 4, the end of the list.
				userCommentInfoList.add(Math.min(position, userCommentInfoList.size()), info);
				notifyDataSetChanged();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				notifyDataSetChanged();
			}
		};
	}

	/**
	 * Needed for the failure toast and for the confirmation dialog, which needs a context able to
	 * show windows, such as an Activity.
	 */
	Context mContext = null;

	public UserCommentListAdapter(ArrayList<UserCommentInfo> userCommentInfos, Context context) {
		inflater = LayoutInflater.from(context);
		userCommentInfoList = userCommentInfos;
		mContext = context;
		push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		slide_top_to_bottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
		slide_bottom_to_top = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
	}

	@Override
	public int getCount() {

		return userCommentInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers read rows from the list they passed in.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift after each delete or restore.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// With no recycled row, one is inflated and its child views are cached in a ViewHolder tag
		// for later rebinds.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_usercomment, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.title = (TextView) view.findViewById(R.id.uc_usercomment_title);
			holder.time = (TextView) view.findViewById(R.id.uc_usercomment_time);
			holder.desc = (TextView) view.findViewById(R.id.uc_usercomment_desc);
			holder.btnDel = (ImageView) view.findViewById(R.id.uc_usercomment_delete);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Replaced on every bind so the listener carries this row's current position. Each
		// notifyDataSetChanged rebinds the rows, which keeps these positions in step with the
		// list.
		holder.btnDel.setOnClickListener(new DeleteButtonListener(position));
		holder.title.setText(userCommentInfoList.get(position).getClipTitle());
		holder.time.setText(userCommentInfoList.get(position).getCommitTime());
		holder.desc.setText(userCommentInfoList.get(position).getRemarkDesc());
		// Even positions slide in one way and odd positions the other. The shared Animation
		// objects get their 500 ms duration reset on each bind.
		if (position % 2 == 0) {
			push_left_in.setDuration(500);
			view.setAnimation(push_left_in);
		} else {
			push_right_in.setDuration(500);
			view.setAnimation(push_right_in);
		}

		return view;
	}

	/**
	 * Overwritten by every getView call, so it points to the last bound row, not the clicked one.
	 */
	ViewHolder holder;

	/**
	 * Sends nothing, and keeps the row, when no user is logged in; otherwise the row is removed at
	 * once, before the server replies. The remark ID is appended to the query without encoding.
	 */
	private void DeleteComment(int position) {
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo != null && !userInfo.getUserID().equals("")) {
			// Takes out the item at the index captured at bind time; remove returns it so the
			// failure handler can put it back.
			UserCommentInfo info = userCommentInfoList.remove(position);
			notifyDataSetChanged();
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=DeleteUserComment&SessionKey=" + URLEncoder.encode(userInfo.getSessionKey()) + "&remarkId=" + info.getRemarkId(), DeleteCommentCallback(position, info));
		}
	}

	class DeleteButtonListener implements View.OnClickListener {
		private int position;

		DeleteButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Compares against the shared holder's delete button ID. All rows inflate the same
			// layout, so this matches the delete button of any row.
			if (vid == holder.btnDel.getId()) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The row is removed at once, before the server replies, and put back if the
						// request fails; the list is told at once.
						DeleteComment(position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
		}

	}

	/**
	 * Caches one row's child views and is stored as the row's tag.
	 */
	static class ViewHolder {
		TextView title;
		TextView time;
		TextView desc;
		ImageView btnDel;

	}

}
