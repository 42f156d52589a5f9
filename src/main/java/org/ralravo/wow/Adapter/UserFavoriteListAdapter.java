/*
 * Binds a list of ProductInfo clips to uc_userfavorite rows showing a title, a short description,
 * either a picture or a text excerpt, and a favorite button labelled from each entry's isFavorite
 * string. getView fills a ViewHolder kept in the row tag and attaches a FavoriteButtonListener
 * that holds the row position. Confirming that listener's dialog sends an AddFavorite request
 * through SetFavorite, removes the entry from the list and refreshes the view at once.
 * SetFavoriteCallback only shows a toast on failure and refreshes again on success.
 */
package org.ralravo.wow.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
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
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.R;

public class UserFavoriteListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ViewHolder holder;
	private ArrayList<ProductInfo> productList = null;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Animation push_left_in;
	private Animation push_right_in;
	private Animation slide_top_to_bottom;
	private Animation slide_bottom_to_top;
	Context mContext = null;

	/**
	 * Keeps the caller's list reference, so removals made in onClick change the caller's list as
	 * well; all four animations are loaded once here.
	 */
	public UserFavoriteListAdapter(ArrayList<ProductInfo> products,
			Context context) {
		this.inflater = LayoutInflater.from(context);
		this.productList = products;
		this.mContext = context;
		push_left_in = AnimationUtils.loadAnimation(context,
				R.anim.push_left_in);
		push_right_in = AnimationUtils.loadAnimation(context,
				R.anim.push_right_in);
		slide_top_to_bottom = AnimationUtils.loadAnimation(context,
				R.anim.slide_top_to_bottom);
		slide_bottom_to_top = AnimationUtils.loadAnimation(context,
				R.anim.slide_bottom_to_top);
	}

	@Override
	public int getCount() {
		return productList.size();
	}

	@Override
	public Object getItem(int position) {
		// Always null; getItemId returns the position, so entries are read from productList
		// directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Child views are looked up only for a freshly inflated row; a recycled row takes its
		// holder from the tag.
		if (convertView == null) {
			view = inflater.inflate(R.layout.uc_userfavorite, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.title = ((TextView) view
					.findViewById(R.id.uc_userfavorite_title));
			holder.desc = ((TextView) view
					.findViewById(R.id.uc_userfavorite_desc));
			holder.image = ((ImageView) view
					.findViewById(R.id.uc_userfavorite_image));
			holder.text = ((TextView) view
					.findViewById(R.id.uc_userfavorite_productText));
			holder.btnFavorite = (Button) view
					.findViewById(R.id.uc_userfavorite_btnfavorite);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Rebound on every call so a recycled row's listener holds its current position.
		holder.btnFavorite.setOnClickListener(new FavoriteButtonListener(
				position));
		holder.title.setText(productList.get(position).getClipTitle());

		String clipTextshort = productList.get(position).getClipText();
		// Cuts the raw text before HTML parsing, so markup counts toward the limit; e.g. 25
		// characters become the first 20 plus "...", while exactly 20 stay whole.
		if(clipTextshort.length() > 20){
			clipTextshort = clipTextshort.substring(0, 20) + "...";
		}
		holder.desc.setText(Html.fromHtml(clipTextshort, null, null));

		String clipVidePicUrl = productList.get(position).getClipVideoPicUrl();
		String clipPicUrl = productList.get(position).getClipPicUrl();

		// The video picture wins when it is non-empty, then the picture; text is shown only when
		// both are null or empty.
		if (clipVidePicUrl != null && clipVidePicUrl.length() > 0) {
			holder.text.setVisibility(View.GONE);
			imageLoader.displayImage(clipVidePicUrl, holder.image,
					LoadImageOptions.getHttpImageOptions());
		}else if (clipPicUrl != null && clipPicUrl.length() > 0) {
			holder.text.setVisibility(View.GONE);
			imageLoader.displayImage(clipPicUrl, holder.image,
					LoadImageOptions.getHttpImageOptions());
		} else {
			// This fallback allows 60 characters instead of 20, cut the same way, and the
			// background drawable fills the image slot.
			String clipText = productList.get(position).getClipText();
			if(clipText.length() > 60){
				clipText = clipText.substring(0, 60) + "...";
			}
			holder.text.setVisibility(View.VISIBLE);
			holder.text.setText(Html.fromHtml(clipText, null, null));
			imageLoader.displayImage("drawable://" + R.drawable.ms_img_small_bg,
					holder.image, LoadImageOptions.getLocalImageOptions());
		}

		LogFile.d("UserFavoriteListAdapter", productList.get(position)
				.getIsFavorite());
		// Only the exact string "True" gives the cancel label; any other value shows the favorite
		// label.
		if (productList.get(position).getIsFavorite().equals("True")) {
			holder.btnFavorite.setText("取消收藏");
		} else {
			holder.btnFavorite.setText("收     藏");
		}

		// Even positions use push_left_in and odd ones push_right_in, each set to 500 ms.
		if (position % 2 == 0) {
			push_left_in.setDuration(500);
			view.setAnimation(push_left_in);
		} else {
			push_right_in.setDuration(500);
			view.setAnimation(push_right_in);
		}
		
		return view;
	}

	TextHttpResponseHandler SetFavoriteCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			// Only logs and shows a toast; the row already removed in onClick stays removed.
			LogFile
					.v("onFailure:" + throwable + " statusCode:"
							+ statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// The response body is not read; this only redraws the list that onClick already
			// changed.
			notifyDataSetChanged();
		}
	};

	/**
	 * Returns without a request when there is no login, yet onClick still removes the row locally;
	 * sndlvlId is sent as typeId.
	 */
	private void SetFavorite(int clipId, int sndlvlId) {
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo == null || userInfo.getUserID().equals("")) {
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?"
				+ "action=AddFavorite" + "&SessionKey="
				+ URLEncoder.encode(userInfo.getSessionKey()) + "&clipId="
				+ clipId + "&typeId=" + sndlvlId, SetFavoriteCallback);
	}

	class FavoriteButtonListener implements View.OnClickListener {
		private int position;

		FavoriteButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Every click opens the cancel-favorite confirmation, whatever the entry's flag;
			// choosing the negative button changes nothing.
			if (vid == holder.btnFavorite.getId()) {
				new AlertDialog.Builder(mContext).setTitle("提示")
						.setMessage("确定取消收藏?")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// Both ids are read before remove(position), which shifts
										// every later entry down one index; position is the index
										// captured at the last bind.
										SetFavorite(productList.get(position)
												.getClipId(), productList
												.get(position).getSndlvlId());
										productList.remove(position);
										// the list shrank; tell the view at once, not only on request success
										notifyDataSetChanged();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
			}
		}
	}

	/**
	 * Caches one row's child views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView title;
		TextView desc;
		TextView text;
		ImageView image;
		Button btnFavorite;
	}
}
