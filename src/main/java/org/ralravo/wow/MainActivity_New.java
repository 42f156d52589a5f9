/*
 * Builds the app's main screen as a tab host with five content activities, switched by a row of
 * custom LinearLayout buttons rather than by the tab widget's own indicators. onCreate stops early
 * when no network is found. Otherwise initCtrl runs before setupIntent, because setupIntent reads
 * the intents that initCtrl creates. Button clicks go through ChangeIndex, which first greys every
 * button with clearAllTabFource, then highlights one button and selects the matching tab tag. The
 * live, post and user buttons check the global session first and send logged-out users to the
 * login screen.
 */
package org.ralravo.wow;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.EnvInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Util.FunCom;

public class MainActivity_New extends TabActivity {
	protected final String TAG = "MainActivity_New";
	/**
	 * Null until setupIntent assigns it from getTabHost().
	 */
	private TabHost mTabHost;// 定义一个TabHost对象

	/**
	 * Each intent becomes the content of the tab whose tag starts with the same letter (A_TAB
	 * through E_TAB) in setupIntent.
	 */
	private Intent mAIntent;// Home
	private Intent mBIntent;// Found
	private Intent mCIntent;// 直播
	private Intent mDIntent;// 玩拍
	private Intent mEIntent;// 我的

	/**
	 * These are the custom bottom-bar buttons; changeTabStatus recolours their ImageView and
	 * TextView children to mark which one is selected.
	 */
	public LinearLayout llHome = null;
	public LinearLayout llFound = null;
	public LinearLayout llLive = null;
	public LinearLayout llPlay = null;
	public LinearLayout llUser = null;
	Context mContext = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because the platform rejects window feature
		// requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_new);
		mContext = this;
		UmengUpdateAgent.update(this);

		// A failure inside the network check is only printed, so startup continues as if a network
		// were present.
		try {
			if (!EnvInfo.isNetworkAvailable(mContext)) {
				Toast.makeText(mContext, "当前没有可用网络", Toast.LENGTH_LONG).show();
				// Calling finish and then return stops onCreate before any tab or listener is set
				// up, so the activity closes without building its UI.
				finish();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The order matters: initCtrl creates the intents and button references that setupIntent
		// and ChangeIndex read.
		initCtrl();

		setupIntent();
	}

	@Override
	protected void onDestroy() {
		FunCom.closeLogFile("MainActivity_New", "主窗口关闭");
		super.onDestroy();
	}

	public void onResume() {
		super.onResume();
		// This must stay paired with the MobclickAgent.onPause call in onPause so the Umeng
		// analytics session for this screen is closed.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Nothing is highlighted here; ChangeIndex, and so any highlight, is only reached from clicks.
	 */
	void initCtrl() {
		// 创建Intent对象
		mAIntent = new Intent(this, HomeActivity.class);
		mBIntent = new Intent(this, LivePrepareActivity.class);
		mDIntent = new Intent(this, TabPlayActivity.class);
		mEIntent = new Intent(this, TabUserActivity.class);

		llHome = (LinearLayout) findViewById(R.id.ll_home_new);
		llFound = (LinearLayout) findViewById(R.id.ll_Found_new);
		llLive = (LinearLayout) findViewById(R.id.ll_live_new);
		llPlay = (LinearLayout) findViewById(R.id.ll_play_new);
		llUser = (LinearLayout) findViewById(R.id.ll_user_new);

		llHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ChangeIndex(1);
			}
		});

		// The Found button selects B_TAB, whose content intent opens LivePrepareActivity.
		llFound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ChangeIndex(2);
			}
		});
		// With no user or an empty session key, login starts with request code 300. Otherwise
		// LivePrepareActivity opens as its own activity rather than as a tab, and the bar
		// highlight stays unchanged.
		llLive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserInfo mUserInfo = GlobalData.getUserInfo();
				if (mUserInfo == null
						|| mUserInfo.getSessionKey().equals("")) {
					FunCom.showToast("请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 300);
				} else {
					// 跳转到直播界面
					Intent intent = new Intent(mContext, LivePrepareActivity.class);
					startActivity(intent);
				}

			}
		});

		// This uses the same login check as the live button; a logged-in user gets the publish
		// popup instead of a tab change.
		llPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserInfo mUserInfo = GlobalData.getUserInfo();
				if (mUserInfo == null
						|| mUserInfo.getSessionKey().equals("")) {
					FunCom.showToast("请先登录");
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivityForResult(intent, 300);
				} else {
					showPopupWindow();
				}
			}
		});

		// Unlike the live and post buttons, this starts login with startActivity and shows no
		// toast, so no result comes back here; a logged-in user switches to E_TAB.
		llUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				UserInfo userInfo = GlobalData.getUserInfo();
				if (userInfo == null
						|| userInfo.getSessionKey().equals("")) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				} else {
					ChangeIndex(5);
				}
			}
		});

	}

	/**
	 * Values 1 to 5 map to A_TAB to E_TAB; any other value greys every button and selects nothing.
	 * For example, ChangeIndex(5) greys all five buttons, selects E_TAB and gives llUser the
	 * menu_wo_b icon and the highlight colour. Case 4 only changes the highlight and does not
	 * select a tab.
	 */
	private void ChangeIndex(int index) {
		clearAllTabFource();
		try {
			switch (index) {
			case 1: // Home
				mTabHost.setCurrentTabByTag("A_TAB");
				changeTabStatus(llHome, R.drawable.menu_index_b,
						R.color.wow_top_title_color1);
				break;
			case 2: // Found
				mTabHost.setCurrentTabByTag("B_TAB");
				changeTabStatus(llFound, R.drawable.menu_quest_b,
						R.color.wow_top_title_color1);
				break;
			case 3: // 直播
				mTabHost.setCurrentTabByTag("C_TAB");
				changeTabStatus(llLive, R.drawable.menu_zhibo_b,
						R.color.wow_top_title_color1);
				break;
			case 4: // 玩拍
				changeTabStatus(llPlay, R.drawable.menu_wanpai_b,
						R.color.wow_top_title_color1);
				break;
			case 5: // 我的
				mTabHost.setCurrentTabByTag("E_TAB");
				changeTabStatus(llUser, R.drawable.menu_wo_b,
						R.color.wow_top_title_color1);
				break;
			}
		} catch (Exception e) {
			LogFile.v(e);
		}
	}

	/***
	 * 初始化选项卡
	 */
	private void setupIntent() {
		// setCurrentTabByTag in ChangeIndex finds tabs by these tags, so renaming a tag here means
		// renaming it there too.
		this.mTabHost = getTabHost();

		// changeTabStatus never touches these indicators; it only recolours the custom buttons.
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.tab_home,
				R.drawable.menu_index_b, this.mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.tab_found,
				R.drawable.menu_quest_b, this.mBIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", R.string.tab_live,
				R.drawable.menu_zhibo_b, this.mCIntent));
		mTabHost.addTab(buildTabSpec("D_TAB", R.string.tab_wp,
				R.drawable.menu_wanpai_b, this.mDIntent));
		mTabHost.addTab(buildTabSpec("E_TAB", R.string.tab_user,
				R.drawable.menu_wo_b, this.mEIntent));
	}

	/**
	 * Walks only the direct children of llCurrent: an ImageView gets the new image, a TextView
	 * gets the colour list and other views are skipped. A null layout does nothing.
	 */
	private void changeTabStatus(LinearLayout llCurrent, int imageRID,
			int colorRid) {
		if (llCurrent != null) {
			for (int n = 0; n < llCurrent.getChildCount(); n++) {
				View view = llCurrent.getChildAt(n);
				// This is an exact class comparison, so subclasses such as Button, which extends
				// TextView, are not updated.
				if (view.getClass() == ImageView.class) {
					ImageView iv = (ImageView) view;
					iv.setImageResource(imageRID);
				} else if (view.getClass() == TextView.class) {
					Resources resource = getBaseContext()
							.getResources();
					ColorStateList csl = resource
							.getColorStateList(colorRid);
					if (csl != null)
						((TextView) view).setTextColor(csl);
				}
			}
			
		}
	}

	/**
	 * 创建选项卡
	 * 
	 * @param tag
	 *            选项卡的标签
	 * @param resLabel
	 *            资源id
	 * @param resIcon
	 *            图标资源
	 * @param content
	 *            内容Intent对象
	 * @return 选项卡
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The label is looked up from a string resource and the icon from a drawable resource when
		// the spec is built.
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}

	/**
	 * Resets all five buttons to their unselected (_a) icon and the grey text colour; ChangeIndex
	 * relies on this so that only one button stays highlighted.
	 */
	void clearAllTabFource() {
		changeTabStatus(llHome, R.drawable.menu_index_a, R.color.tab_gray);
		changeTabStatus(llFound, R.drawable.menu_quest_a, R.color.tab_gray);
		changeTabStatus(llLive, R.drawable.menu_zhibo_a, R.color.tab_gray);
		changeTabStatus(llPlay, R.drawable.menu_wanpai_a, R.color.tab_gray);
		changeTabStatus(llUser, R.drawable.menu_wo_a, R.color.tab_gray);
	}

	/**
	 * 按返回键时回到桌面
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Acting only on ACTION_DOWN means one back press launches the home screen once instead of
		// again on key-up.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// The home-category main intent brings up the launcher, and the event is still
				// passed to the default dispatch afterwards.
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setIntent);
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void showPopupWindow(){
		// Measuring with unspecified specs gives the content its natural size; the popup itself is
		// full width and wraps its content height.
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.uc_play_popup, null);
		//动态设置PopuWindow的宽高
		contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		final PopupWindow pop = 
				new PopupWindow(contentView,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout layoutVideo = (LinearLayout) contentView.findViewById(R.id.playpopup_video);
		// Each of the three publish options opens TabPlayActivity with a "Type" extra naming the
		// kind of post, then dismisses the popup.
		layoutVideo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(mContext, TabPlayActivity.class);
			    intent.putExtra("Type", "发表视频");
			    mContext.startActivity(intent);
			    pop.dismiss();
			    pop.dismiss();
			}
		});
		LinearLayout layoutPicture = (LinearLayout) contentView.findViewById(R.id.playpopup_picture);
		layoutPicture.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(mContext, TabPlayActivity.class);
			    intent.putExtra("Type", "发表图片");
			    mContext.startActivity(intent);
			    pop.dismiss();
			}
		});
		LinearLayout layoutText = (LinearLayout) contentView.findViewById(R.id.playpopup_text);
		layoutText.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				Intent intent = new Intent(mContext, TabPlayActivity.class);
			    intent.putExtra("Type", "发表文字");
			    mContext.startActivity(intent);
			    pop.dismiss();
			}
		});

		ImageView imgClose = (ImageView) contentView.findViewById(R.id.playpopup_close);
		imgClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				pop.dismiss();
			}
		});
		// A background drawable is set so that touches outside the popup can dismiss it;
		// setFocusable lets the popup receive key events.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		pop.showAtLocation((View) findViewById(R.id.main_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Dims the activity window to 0.2 alpha while the popup shows; the dismiss listener
		// restores full opacity however the popup is closed.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.2f;
		getWindow().setAttributes(lp);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener(){

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
			
		});
	}

}
