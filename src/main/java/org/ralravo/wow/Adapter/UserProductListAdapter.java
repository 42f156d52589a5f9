/*
 * Shows a user's published clips as rows of the uc_userpublish layout, with title, update time and
 * status, and lets each row be deleted after a confirmation dialog. getView reuses recycled rows
 * through a holder kept in the view tag and binds a DeleteButtonListener that carries the row's
 * position. Confirming calls DeleteClip, which removes the entry, refreshes the list and sends the
 * delete request. A handler built for each request by DeleteClipCallback keeps the position and
 * clip so it can restore the row if the request fails. The constructor keeps the caller's list, so
 * that list is the one changed.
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
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.R;

public class UserProductListAdapter extends BaseAdapter{
	
	private ArrayList<ProductInfo> productList=null;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; DeleteButtonListener compares against its delete
	 * button id, which every row shares because all rows inflate one layout.
	 */
	private ViewHolder holder;
	Context mContext=null;
	private Animation push_left_in;
	private Animation push_right_in;
	private Animation slide_top_to_bottom;
	private Animation slide_bottom_to_top;
	
	public UserProductListAdapter(ArrayList<ProductInfo> products, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.productList=products;
		mContext=context;
		this.push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		this.push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		this.slide_top_to_bottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
		this.slide_bottom_to_top = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
	}
	@Override
	public int getCount() {
		return productList.size();
	}
	@Override
	public Object getItem(int position) {
		// Always null; entries are read from productList by index.
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		// A row is inflated only when no recycled view is offered; otherwise the holder kept in
		// the tag is reused.
		if(view==null){
			view=inflater.inflate(R.layout.uc_userpublish, parent,false);
			holder=new ViewHolder();
			assert view!=null;
			holder.title=(TextView)view.findViewById(R.id.uc_userpublish_title);
			holder.time=(TextView)view.findViewById(R.id.uc_userpublish_time);
			holder.status=(TextView)view.findViewById(R.id.uc_userpublish_status);
			holder.btnDel=(ImageView)view.findViewById(R.id.uc_userpublish_delete);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		// Set again on each call because a recycled row may now stand for another position.
		holder.btnDel.setOnClickListener(new DeleteButtonListener(position));
		holder.title.setText(productList.get(position).getClipTitle());
		holder.time.setText(productList.get(position).getClipUpdateTime());
		holder.status.setText(productList.get(position).getClipStatus());
		// Rows enter alternately, even positions from the left and odd ones from the right, with
		// one shared Animation object for each side.
		if((position%2)==0){
			push_left_in.setDuration(500);
			view.setAnimation(push_left_in);
		}else{
			push_right_in.setDuration(500);
			view.setAnimation(push_right_in);
		}
		return view;
	}
	class DeleteButtonListener implements View.OnClickListener{
		private int position;
		/**
		 * The captured position stays valid because each removal calls notifyDataSetChanged, which
		 * rebinds visible rows with new listeners.
		 */
		DeleteButtonListener(int pos){
			this.position=pos;
		}
		@Override
		public void onClick(View v) {
			int vid=v.getId();
			if(vid==holder.btnDel.getId()) {
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("确定删除?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Local removal happens immediately and is undone if the delete request
						// fails; the list is told at once.
						DeleteClip(position);
					}	
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.show();
			}
		}
	}
	
	static class ViewHolder{
		TextView title;
		TextView time;
		TextView status;
		ImageView btnDel;
	}
	
	/**
	 * Removes the row and asks the server to delete the clip; skipped, keeping the row, when no
	 * user is logged in or the user id is empty.
	 */
	private void DeleteClip(int position){
		UserInfo userInfo=GlobalData.getUserInfo();
		if(userInfo!=null&&!userInfo.getUserID().equals("")){
			// The removed entry is kept so its clip id can go into the request and the callback
			// can put it back.
			ProductInfo product=productList.remove(position);
			notifyDataSetChanged();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface+"PowerClient.aspx?action=DeleteUserClip&SessionKey="+URLEncoder.encode(userInfo.getSessionKey())+"&clipId="+product.getClipId(),DeleteClipCallback(position,product)); 
		}
	}
	
	/**
	 * Made for each delete request; success only refreshes the already shortened list, failure
	 * puts the clip back where it was.
	 */
	TextHttpResponseHandler DeleteClipCallback(final int position, final ProductInfo product) {
		return new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String res,
					Throwable t) {
				LogFile.v("onFailure:" + t + " statusCode:" + statusCode);
				Toast.makeText(mContext, "网络请求失败,请检查手机网络",Toast.LENGTH_SHORT).show();
				// The index is clamped because the list may have shrunk since the removal. For
				// example, removing position 5 from six entries and then deleting two more leaves
				// three entries, so the clip goes back at index 3, the end.
				productList.add(Math.min(position, productList.size()), product);
				notifyDataSetChanged();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String res) {
				// Nothing else changes here, since DeleteClip already removed the entry.
				notifyDataSetChanged();
			}
		};
	}
}
