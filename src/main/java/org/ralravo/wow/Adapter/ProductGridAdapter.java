/*
 * Binds product entries to grid cells. Each cell shows a preview image or text, a type label, the
 * poster's head image and name, the update time, three counts and an optional price. A per-cell
 * button asks for confirmation and then sends an AddFocus request for that entry's user ID.
 * getView recycles cells through a ViewHolder tag and also keeps the last bound holder in a field
 * that the click listener reads. All requests share one response handler. Its success path only
 * calls notifyDataSetChanged and never alters the list; its failure path logs and shows a toast
 * through the stored context.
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

public class ProductGridAdapter extends BaseAdapter {
	private ArrayList<ProductInfo> productInfoList = null;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private Animation push_left_in;
	private Animation push_right_in;
	private Animation slide_top_to_bottom;
	private Animation slide_bottom_to_top;

	/**
	 * Used for the failure toast and for building the confirmation dialog. AlertDialog.Builder
	 * needs a context that can show windows, such as an Activity.
	 */
	Context mContext = null;

	public ProductGridAdapter(ArrayList<ProductInfo> productInfos, Context context) {
		this.mContext = context;

		imageLoader = ImageLoader.getInstance();
		inflater = LayoutInflater.from(context);
		productInfoList = productInfos;

		push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		slide_top_to_bottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
		slide_bottom_to_top = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
	}

	@Override
	public int getCount() {

		return productInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; cell data is read only from productInfoList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// With no recycled cell, one is inflated and its child views are cached in a ViewHolder
		// stored as the tag, so rebinding skips the lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.uc_productlist_wow, parent, false);
			holder = new ViewHolder();
			assert view != null;
			holder.productimage = (ImageView) view.findViewById(R.id.uc_productlist_productimage);

			holder.producttitle = (TextView) view.findViewById(R.id.uc_productlist_producttitle);
			holder.userimage = (ImageView) view.findViewById(R.id.uc_productlist_userimage);
			holder.username = (TextView) view.findViewById(R.id.uc_productlist_username);
			holder.producttime = (TextView) view.findViewById(R.id.uc_productlist_producttime);
			holder.favoritecount = (TextView) view.findViewById(R.id.uc_productlist_favoritecount);
			holder.remarkcount = (TextView) view.findViewById(R.id.uc_productlist_remarkcount);
			holder.totalclicks = (TextView) view.findViewById(R.id.uc_productlist_totalclicks);
			holder.productText = (TextView) view.findViewById(R.id.uc_productlist_productText);
			holder.video = (ImageView) view.findViewById(R.id.uc_productlist_video);
			holder.productPrice = (TextView) view.findViewById(R.id.uc_productlist_productprice);
			holder.productType = (TextView) view.findViewById(R.id.uc_productlist_type);
			holder.productFocus = (Button) view.findViewById(R.id.uc_productlist_focus);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.producttitle.setText(productInfoList.get(position).getClipTitle());

		String clipVidePicUrl = productInfoList.get(position).getClipVideoPicUrl();
		String clipPicUrl = productInfoList.get(position).getClipPicUrl();
		// The label, title and video icon start as the layout has them for a picture and are
		// overwritten for types 0 and 2, so a recycled row keeps nothing from an earlier item.
		holder.productType.setText("图片");
		holder.producttitle.setVisibility(View.VISIBLE);
		holder.video.setVisibility(View.GONE);
		// Type 0 is the only case that shows the video icon and the video label. The type 2 check
		// below cannot also match.
		if (productInfoList.get(position).getClipType() == 0) {
			holder.video.setVisibility(View.VISIBLE);
			holder.productType.setText("视频");
		}
		// Type 2 replaces the title with text and shows a local placeholder image, so getClipText
		// must be non-null here. Text longer than 100 characters is cut: a 150-character text
		// shows its first 100 characters followed by "...", parsed as HTML.
		if (productInfoList.get(position).getClipType() == 2) {
			holder.productText.setVisibility(View.VISIBLE);
			holder.producttitle.setVisibility(View.GONE);
			String clipText = productInfoList.get(position).getClipText();
			if (clipText.length() > 100) {
				clipText = clipText.substring(0, 100) + "...";
			}
			holder.productText.setText(Html.fromHtml(clipText, null, null));
			imageLoader.displayImage("drawable://" + R.drawable.ms_img_small_bg, holder.productimage, LoadImageOptions.getLocalImageOptions());
			holder.productType.setText("文字");
		}

		// The video thumbnail wins when it is non-empty, else the picture URL when that is
		// non-empty. Either branch also hides the text view set by type 2.
		if (clipVidePicUrl != null && clipVidePicUrl.length() > 0) {
			holder.productText.setVisibility(View.GONE);
			imageLoader.displayImage(clipVidePicUrl, holder.productimage, LoadImageOptions.getHttpImageOptions());

		} else {
			if (clipPicUrl != null && clipPicUrl.length() > 0) {
				holder.productText.setVisibility(View.GONE);
				imageLoader.displayImage(clipPicUrl, holder.productimage, LoadImageOptions.getHttpImageOptions());
			}
		}

		// A non-empty head URL is loaded with the HTTP options and the argument 40. Otherwise the
		// launcher drawable is loaded, still through the HTTP options.
		if (productInfoList.get(position).getUserHeadUrl() != null && productInfoList.get(position).getUserHeadUrl().length() >0) {
			imageLoader.displayImage(productInfoList.get(position).getUserHeadUrl(), holder.userimage, LoadImageOptions.getHttpImageOptions(40));
		} else {
			imageLoader.displayImage("drawable://" + R.drawable.ic_launcher, holder.userimage, LoadImageOptions.getHttpImageOptions(40));
		}
		holder.username.setText(productInfoList.get(position).getUserName());
		holder.producttime.setText(productInfoList.get(position).getClipUpdateTime());
		// Each of the three counts is an object whose toString is called, so each must be
		// non-null.
		holder.remarkcount.setText(productInfoList.get(position).getClipRemarkCount().toString());
		holder.favoritecount.setText(productInfoList.get(position).getClipFavoriteCount().toString());
		holder.totalclicks.setText(productInfoList.get(position).getClipTotalClicks().toString());
		// The price shows only when it is non-null and not exactly "0.00". For example, "12.50"
		// displays as ￥12.50, while null or "0.00" hides the price view.
		if (productInfoList.get(position).getClipPrice() != null && !productInfoList.get(position).getClipPrice().equals("0.00")) {
			holder.productPrice.setText("￥" + productInfoList.get(position).getClipPrice());
			holder.productPrice.setVisibility(View.VISIBLE);
		} else {
			holder.productPrice.setVisibility(View.GONE);
		}

		// A new listener is made on each bind to capture this cell's current position, since a
		// recycled cell may earlier have shown another item.
		holder.productFocus.setOnClickListener(new FocusButtonListener(position));

		// Even positions use one slide-in and odd positions the other. The Animation objects are
		// shared across cells, so the 500 ms duration is set again on every bind.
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
	 * Overwritten by every getView call, so it refers to the most recently bound cell, not the one
	 * whose button was clicked. The listener reads only the button's view ID from it.
	 */
	ViewHolder holder;

	/**
	 * Sends nothing unless a user is logged in with a non-empty ID. The session key is URL-encoded
	 * and the numeric user ID is appended. The request runs asynchronously and reports to
	 * SetFocusCallback.
	 */
	private void SetFocus(int userId) {
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo != null && !userInfo.getUserID().equals("")) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=AddFocus&SessionKey=" + URLEncoder.encode(userInfo.getSessionKey()) + "&userId=" + userId, SetFocusCallback);
		}
	}

	/**
	 * One handler serves every request. Success changes no data and only asks the grid to redraw;
	 * failure logs the status and shows a network toast.
	 */
	TextHttpResponseHandler SetFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			notifyDataSetChanged();
		}
	};

	/**
	 * Keeps the position captured when the cell was bound. The dialog's positive button looks that
	 * index up only when pressed, so the list must still hold it then.
	 */
	class FocusButtonListener implements View.OnClickListener {
		private int position;

		FocusButtonListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int vid = v.getId();
			// Compares against the shared holder's button ID. Every cell inflates the same layout,
			// so this matches a click on the focus button of any cell.
			if (vid == holder.productFocus.getId()) {
				new AlertDialog.Builder(mContext).setTitle("提示").setMessage("确定取消关注?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SetFocus(productInfoList.get(position).getUserId());
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Does nothing, so the negative button just closes the dialog.
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
			}
		}

	}

	/**
	 * Caches a cell's child views, stored as the cell's tag, so each rebind avoids repeated
	 * findViewById calls.
	 */
	static class ViewHolder {
		ImageView productimage;
		ImageView video;
		TextView producttitle;
		ImageView userimage;
		TextView username;
		TextView producttime;
		TextView favoritecount;
		TextView remarkcount;
		TextView totalclicks;
		TextView productText;
		TextView productPrice;
		TextView productType;
		Button productFocus;
	}

}
