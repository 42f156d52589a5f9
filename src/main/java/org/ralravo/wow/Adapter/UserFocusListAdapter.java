/*
 * Binds a list of followed users to rows of the uc_userfocus layout, filling in each row's name,
 * signature, head picture and level badge, and lets the user drop a followed user from the list.
 * getView reuses recycled rows through a holder stored in the view tag, and gives each row's
 * button a listener that remembers its position. Confirming the dialog sends the request through
 * SetFocus, removes the entry and calls notifyDataSetChanged so rows rebind with their new
 * positions, while the shared SetFocusCallback handles the server reply. The constructors keep a
 * reference to the caller's list, so removals here change that list too.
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

public class UserFocusListAdapter extends BaseAdapter{
	
	private ArrayList<UserFansInfo> userFansInfoList=null;
	private LayoutInflater inflater;
	/**
	 * Holder of the row bound most recently; FocusButtonListener compares against it, which
	 * matches any row's button because every row inflates the same layout and so carries the same
	 * button id.
	 */
	private ViewHolder holder;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext=null;
	private Animation push_left_in;
	private Animation push_right_in;
	private Animation slide_top_to_bottom;
	private Animation slide_bottom_to_top;
	/**
	 * When false, every row's focus button is hidden; only the three-argument constructor can
	 * change it from true.
	 */
	private Boolean isShow=true;
	
	public UserFocusListAdapter(ArrayList<UserFansInfo> userFansInfos, Context context) {
		mContext=context;
		this.inflater = LayoutInflater.from(context);
		this.userFansInfoList=userFansInfos;
		this.push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		this.push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		this.slide_top_to_bottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
		this.slide_bottom_to_top = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
	}
	
	public UserFocusListAdapter(ArrayList<UserFansInfo> userFansInfos, Context context,Boolean viewShow) {
		mContext=context;
		this.inflater = LayoutInflater.from(context);
		this.isShow=viewShow;
		this.userFansInfoList=userFansInfos;
		this.push_left_in = AnimationUtils.loadAnimation(context, R.anim.push_left_in);
		this.push_right_in = AnimationUtils.loadAnimation(context, R.anim.push_right_in);
		this.slide_top_to_bottom = AnimationUtils.loadAnimation(context, R.anim.slide_top_to_bottom);
		this.slide_bottom_to_top = AnimationUtils.loadAnimation(context, R.anim.slide_bottom_to_top);
	}
	@Override
	public int getCount() {
		return userFansInfoList.size();
	}
	@Override
	public Object getItem(int position) {
		// Always null; rows are read from userFansInfoList by index instead.
		return null;
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift down by one for every entry after a removed
		// one.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=convertView;
		// A row is inflated only when the ListView offers no recycled view; otherwise its holder
		// comes back from the tag, which avoids repeating the findViewById lookups.
		if(view==null){
			view=inflater.inflate(R.layout.uc_userfocus, parent,false);
			holder=new ViewHolder();
			assert view!=null;
			holder.userName=(TextView)view.findViewById(R.id.uc_userfocus_username);
			holder.userSignature=(TextView)view.findViewById(R.id.uc_userfocus_usersignature);
			holder.image=(ImageView)view.findViewById(R.id.uc_userfocus_image);
			holder.levelImage=(ImageView)view.findViewById(R.id.uc_userfocus_userlevel);
			holder.btnFocus=(Button)view.findViewById(R.id.uc_userfocus_btnfocus);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		// A new listener is set on every bind because a recycled row may now stand for a different
		// position.
		holder.btnFocus.setOnClickListener(new FocusButtonListener(position));
		holder.userName.setText(userFansInfoList.get(position).getSubscribedUserName());
		holder.userSignature.setText(userFansInfoList.get(position).getUserSignature());
		String userHeadUrl=userFansInfoList.get(position).getUserHeadUrl();
		// A null or empty URL falls back to the bundled default head picture.
		if(userHeadUrl!=null&&userHeadUrl.length()>0)
			imageLoader.displayImage( userHeadUrl, holder.image,LoadImageOptions.getHttpImageOptions(70) );
		else
			imageLoader.displayImage( "drawable://" + R.drawable.user_head ,holder.image, LoadImageOptions.getLocalImageOptions(60));
		
		// Levels 1 to 4 map to badges v1 to v4; any other value, such as 0 or 7, gets the v5
		// badge.
		int userLevel=userFansInfoList.get(position).getUserLevel();
		if(userLevel==1){
			imageLoader.displayImage( "drawable://" + R.drawable.v1, holder.levelImage,LoadImageOptions.getLocalImageOptions());
		}
		else if(userLevel==2){
			imageLoader.displayImage( "drawable://" + R.drawable.v2, holder.levelImage,LoadImageOptions.getLocalImageOptions() );
		}
		else if(userLevel==3){
			imageLoader.displayImage( "drawable://" + R.drawable.v3, holder.levelImage,LoadImageOptions.getLocalImageOptions() );
		}
		else if(userLevel==4)
			imageLoader.displayImage( "drawable://" + R.drawable.v4, holder.levelImage,LoadImageOptions.getLocalImageOptions() );
		else
			imageLoader.displayImage( "drawable://" + R.drawable.v5, holder.levelImage,LoadImageOptions.getLocalImageOptions() );
		
		// This only ever hides the button, and since isShow is fixed for the adapter's lifetime,
		// recycled rows never need it reset.
		if(isShow==false){
			holder.btnFocus.setVisibility(android.view.View.GONE);
		}
		
		// Even positions slide in from the left and odd ones from the right, so rows 0 and 2 enter
		// from the left and row 1 from the right; all rows of one parity share one Animation
		// object.
		if((position%2)==0){
			push_left_in.setDuration(500);
			view.setAnimation(push_left_in);
		}else{
			push_right_in.setDuration(500);
			view.setAnimation(push_right_in);
		}
		
		return view;
	}
	
	static class ViewHolder{
		TextView userName;
		TextView userSignature;
		Button btnFocus;
		ImageView image;
		ImageView levelImage;
	}	
	
	class FocusButtonListener implements View.OnClickListener{
		private int position;
		/**
		 * The position is captured at bind time; it stays correct because each removal calls
		 * notifyDataSetChanged and every visible row is rebound with a fresh listener.
		 */
		FocusButtonListener(int pos){
			this.position=pos;
		}
		@Override
		public void onClick(View v) {
			int vid=v.getId();
			if(vid==holder.btnFocus.getId()) {
				new AlertDialog.Builder(mContext)
				.setTitle("提示")
				.setMessage("确定取消关注?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The request goes out first because the id has to be read from the entry
						// while it is still in the list.
						SetFocus(userFansInfoList.get(position).getSubscribedUserId());
						// The row is removed locally before the server replies and is not restored
						// if the request fails; the list is told at once.
						userFansInfoList.remove(position);
						notifyDataSetChanged();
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
	
	/**
	 * Does nothing when no user info is stored or the user id is empty; otherwise it sends a GET
	 * carrying the URL-encoded session key and the given user id, and SetFocusCallback receives
	 * the reply.
	 */
	private void SetFocus(int userId){
		UserInfo userInfo=GlobalData.getUserInfo();
		if(userInfo!=null&&!userInfo.getUserID().equals("")){
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface+"PowerClient.aspx?action=AddFocus&SessionKey="+URLEncoder.encode(userInfo.getSessionKey())+"&userId="+userId,SetFocusCallback); 
		}
	}
	
	/**
	 * A single handler is shared by all requests; failure only logs and shows a toast, and success
	 * only refreshes the rows.
	 */
	TextHttpResponseHandler SetFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String res,
				Throwable t) {
			LogFile.v("onFailure:" + t + " statusCode:" + statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络",Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, String res) {
			notifyDataSetChanged();
		}
	};
}
