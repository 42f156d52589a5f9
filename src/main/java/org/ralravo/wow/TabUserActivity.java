/*
 * Shows the signed-in user's head image, nickname and signature, with entries leading to fans,
 * attention, favorites, published items, comments, settings and logout. Profile data lives in the
 * shared UserInfo from GlobalData. GetUserSpaceInfo fetches it from the PowerClient endpoint
 * asynchronously. Its callback parses the XML response, copies group order, name, head URL and
 * signature into UserInfo, and logs out and restarts the launch screen when the account status is
 * not "1". The fetch runs once from initCtrl at creation and again through updateSpaceInfo on
 * every resume. setHead draws whatever UserInfo holds at that moment.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.ralravo.wow.Entity.BlogSpaceInfo;
import org.ralravo.wow.Entity.MySpace;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Entity.UserSpaceInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.Xml.BlogSpaceInfoHandler;

public class TabUserActivity extends Activity {
	static final String TAG = "TabUserActivity";
	LinearLayout layoutUserInfo;
	private ImageLoader imageLoader = ImageLoader.getInstance();  
	ImageView ivHeader = null;
	TextView tv_subTop_nick = null;
	TextView tv_subTop_signature = null;
	LinearLayout ll_subNum_fans;
	LinearLayout ll_subNum_attention;
	LinearLayout ll_subNum_favorite;
	LinearLayout ll_subList_upload;
	LinearLayout ll_subList_comment;
	LinearLayout ll_subList_setting;
	Button btn_logout = null;
	Context mContext=null;
	private BlogSpaceInfo blogSpaceInfo = null;  
	private UserSpaceInfo userSpaceInfo = null;
	MySpace spaceData = new MySpace();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogFile.d(TAG, "onCreate...");
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext=this;
		WoWApplication.getInstance().addActivity(this); 
		setContentView(R.layout.activity_user_center_wow);
		// Any exception from view setup is printed and swallowed, so the activity still opens with
		// whatever views were bound.
		try {
			initCtrl();
		} catch (Exception e) {
			e.printStackTrace();
		}				
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
    
	@Override
	public void onResume() {
		LogFile.d(TAG, "onResume...");
		// Runs on every resume, such as after returning from UserInfoSetActivity. A failure shows
		// a toast instead of ending the activity.
		try {
			updateSpaceInfo();
		} catch (Exception e) {
			FunCom.showToast("更新用户资料失败.");
			e.printStackTrace();
		}
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		LogFile.d(TAG, "onDestroy...");
		super.onDestroy();
	}
	/**
	 * Starts the package's launch activity with FLAG_ACTIVITY_CLEAR_TOP. If that activity is
	 * already in the task, the activities above it are finished.
	 */
	void redirectHome()
	{
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
	}	
	/**
	 * 界面控件初始化
	 */
	void initCtrl()
	{
		ivHeader	    = (ImageView)findViewById(R.id.iv_subTop_userHead);
		// The head image and the user-info block both open the same settings screen as the setting
		// entry.
		ivHeader.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoSetActivity.class);
				startActivity(intent);
			}
		});
		tv_subTop_nick	= (TextView)findViewById(R.id.tv_subTop_nick);
		tv_subTop_signature	= (TextView)findViewById(R.id.tv_subTop_signature);
		ll_subNum_fans	= (LinearLayout)findViewById(R.id.ll_subNum_fans);
		ll_subNum_attention	= (LinearLayout)findViewById(R.id.ll_subNum_attention);				
		ll_subNum_favorite	= (LinearLayout)findViewById(R.id.ll_subNum_favorite);		
		ll_subList_upload	= (LinearLayout)findViewById(R.id.ll_subList_upload);	
		ll_subList_comment	= (LinearLayout)findViewById(R.id.ll_subList_comment);	
		ll_subList_setting	= (LinearLayout)findViewById(R.id.ll_subList_setting);	
				
		ll_subNum_fans.setOnClickListener(clickListener);
		ll_subNum_attention.setOnClickListener(clickListener);
		ll_subNum_favorite.setOnClickListener(clickListener);		
		ll_subList_upload.setOnClickListener(clickListener);
		ll_subList_comment.setOnClickListener(clickListener);
		ll_subList_setting.setOnClickListener(clickListener);
		
		layoutUserInfo = (LinearLayout)findViewById(R.id.usercenter_userinfo);
		layoutUserInfo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, UserInfoSetActivity.class);
				startActivity(intent);
			}
		});
		btn_logout = (Button)findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(clickListener);
		
		// Only starts the request. Its data arrives later in GetUserSpaceInfoCallback, and
		// failures there are handled inside the callback rather than this catch.
		try {			
			GetUserSpaceInfo();  
		} catch (Exception e) {
			LogFile.v(e);
		}	
	}
	/**
	 * 设置头像及其它
	 */
	void setHead()
	{
		// Reads the cached UserInfo, so values from a fetch still in flight appear only on a later
		// call. The head image is also redrawn by the callback itself.
		UserInfo userInfo = GlobalData.getUserInfo();
		LogFile.d(TAG, "setHead().userInfo.getHeadUrl():"+userInfo.getHeadUrl());
		FunCom.setHeadIco(userInfo.getHeadUrl(), ivHeader);
		
		String nickName = userInfo.getNickName(); 
		// A null signature (an empty <spaceSignature/>) falls back to the default text.
		String signature = userInfo.getSignature()==null ? null : userInfo.getSignature().trim();   
		tv_subTop_nick.setText(nickName);    
		if(signature!=null&&signature.length()>0){
			tv_subTop_signature.setText(signature);
		}else{  
			tv_subTop_signature.setText("wow,发现惊喜");   
		}   
	}
	/**
	 * The user id from the cached UserInfo is appended to the query string. The request is
	 * asynchronous, so this returns before any field is updated.
	 */
	private void GetUserSpaceInfo(){ 
		UserInfo userInfo = GlobalData.getUserInfo();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
				+"PowerClient.aspx?action=GetUserInfo&userId="+userInfo.getUserID()
				, GetUserSpaceInfoCallback); 
	}
	TextHttpResponseHandler GetUserSpaceInfoCallback = new TextHttpResponseHandler() {   
        @Override 
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            // A failure is only printed, and UserInfo keeps its earlier values.
            System.out.println("onFailure:"+throwable+" statusCode:"+statusCode);   
        }   
           
        @Override   
        public void onSuccess(int statusCode, Header[] headers, String responseString) {   
            // If parsing yields null, userSpaceInfo keeps the value from an earlier response, and
            // that older value is applied again below.
            blogSpaceInfo = BlogSpaceInfoHandler.GetUserSpaceInfoForXml(responseString);
            if(blogSpaceInfo!=null)
            	userSpaceInfo = blogSpaceInfo.getUserSpaceInfo();
            try {
				if(userSpaceInfo!=null){
					// Any status other than "1", including null, clears the cached user and
					// restarts the launch screen. Execution then continues into the copy below.
					if(!"1".equals(userSpaceInfo.getUserStatus())){
						FunCom.showToast("抱歉，您的账号已停用！");
						//清空当前用户缓存信息
        				GlobalData.getUserInfo().LogOut();
        				redirectHome();
					}	
					UserInfo userInfo = GlobalData.getUserInfo();
    				// Integer.valueOf throws on a non-numeric group order. The catch only logs it,
    				// so name, head URL and signature, set after this line, stay unchanged.
    				userInfo.setGroupOrder(Integer.valueOf(userSpaceInfo.getGroupOrder()));
    				userInfo.setNickName(userSpaceInfo.getSpaceName());
    				userInfo.setHeadUrl(userSpaceInfo.getSpaceHeadUrl());
    				userInfo.setSignature(userSpaceInfo.getSpaceSignature());
    				FunCom.setHeadIco(userInfo.getHeadUrl(), ivHeader);
				}
			} catch (Exception e) {
				LogFile.v(e);
			}
        }   
    };   
    View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view) {     
			int resId = view.getId();
			// Each listed id starts its own activity, and any other id does nothing. Only the
			// publish page receives an extra, "Id" with the value "0".
			switch(resId){
			case  R.id.ll_subNum_fans://用户的粉丝列表
			{
				Intent intent = new Intent(mContext, UserFansActivity.class);
				startActivity(intent);					
				break;	
			}
				case  R.id.ll_subNum_attention://用户的关注列表
				{
					Intent intent_attention = new Intent(mContext, UserAttentionActivity.class);
					startActivity(intent_attention);
					break;	
				}
				case  R.id.ll_subList_upload://跳转到个人发布页面
				{
					Intent intent_publish = new Intent(mContext, UserPublishActivity.class);       
					intent_publish.putExtra("Id", "0");
					startActivity(intent_publish);   
					break; 
				}
				case  R.id.ll_subList_comment://评论
				{
					Intent intent = new Intent(mContext, UserCommentActivity.class);
					startActivity(intent);	
					break;
				}
				case  R.id.ll_subNum_favorite://收藏
				{
					Intent intent_favorite = new Intent(mContext, UserFavoriteActivity.class);
					startActivity(intent_favorite);
					break;
				}
				case  R.id.ll_subList_setting://设置
				{
					Intent intent = new Intent(mContext, UserInfoSetActivity.class);
					startActivity(intent);
					break;
				}
				case  R.id.btn_logout:
				{//退出登录
					// Clears the cached user, then restarts the launch activity the same way
					// redirectHome does. Any exception is printed, leaving the user on this
					// screen.
					try {
						//清空当前用户缓存信息
        				GlobalData.getUserInfo().LogOut();
        				Intent i = getBaseContext().getPackageManager()
        		                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        		        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        		        startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}	
					break;
				}
			}
		}    
	};
	/**
	 * Nulls the head image, text views and context, which setHead, updateSpaceInfo and the fetch
	 * callback all read.
	 */
	public void clearData() {
		ivHeader=null;
		tv_subTop_nick=null;
		tv_subTop_signature=null;
		mContext=null;
	}	    
	void updateSpaceInfo(){
		// The dialog surrounds a call that only starts the asynchronous request, so it is
		// dismissed at once. setHead then shows the values cached before this fetch completes.
		DialogTools.showProcessDialog(mContext);
		GetUserSpaceInfo();
		DialogTools.dismissProcessDialog();
		LogFile.d(TAG, "updateSpaceInfo.setHead...");
		setHead(); 
	}
}
