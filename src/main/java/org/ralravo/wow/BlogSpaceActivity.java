/*
 * Shows another user's personal space: a header with avatar, name, signature, level badge and four
 * counters, plus one of four paged lists below it (published products, fans, followed users,
 * favourites), all fetched as XML from the PowerClient.aspx server interface. onCreate wires the
 * views and fires the first two requests: the follow-state check and page 1 of the space info.
 * Each counter click or pull gesture issues a request whose callback either replaces or appends to
 * its list and then calls SetViewHide to show only that list. All four tabs share one pageNo and
 * one pageCout, so every tab switch and every pull-down resets pageNo to 1.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.ralravo.wow.Adapter.ProductGridAdapter;
import org.ralravo.wow.Adapter.UserFansListAdapter;
import org.ralravo.wow.Adapter.UserFocusListAdapter;
import org.ralravo.wow.Entity.BlogSpaceInfo;
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.UserFansInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Entity.UserSpaceInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.Xml.BlogFocusInfoHandler;
import org.ralravo.wow.Util.Xml.BlogSpaceInfoHandler;
import org.ralravo.wow.Util.Xml.ProductListHandler;
import org.ralravo.wow.Util.Xml.UserFansInfoHandler;

public class BlogSpaceActivity extends Activity {

	private ImageLoader imageLoader = ImageLoader.getInstance();
	Context mContext = null;
	// 存放产品数据结果
	private ArrayList<ProductInfo> productInfos = null;
	// 存放收藏数据结果
	private ArrayList<ProductInfo> userFavoriteInfos = null;
	// 存放粉丝数据结果
	private ArrayList<UserFansInfo> userFansInfos = null;
	// 存放关注数据结果
	private ArrayList<UserFansInfo> userFocusInfos = null;

	/**
	 * Each adapter is rebuilt whenever its list is replaced by a fresh first page, and is only
	 * notified when a later page is appended to the existing list.
	 */
	private UserFansListAdapter userFansListAdapter = null;
	private ProductGridAdapter userFavoriteListAdapter = null;
	private UserFocusListAdapter userFocusListAdapter = null;
	private ProductGridAdapter productGridAdapter = null;

	/**
	 * Set only when a space-info response replaces the product list, that is on a first page or
	 * when the list was empty, so appended pages never change the header.
	 */
	private UserSpaceInfo userSpaceInfo;
	GridView productGridView;
	GridView userFavoriteGridView;
	ListView userFansListView;
	ListView userFocusListView;
	/**
	 * Parsed from the "Id" intent extra and sent as userId in every request; a missing or
	 * non-numeric extra makes Integer.parseInt throw in onCreate.
	 */
	int userId = 0;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	LinearLayout btnBack = null;
	ImageView levelImage = null;
	ImageView spaceHead = null;
	TextView spaceName = null;
	TextView spaceSignature = null;
	TextView spacePublishcount = null;
	TextView spaceFans = null;
	TextView spaceFocus = null;
	TextView spaceFavorite = null;
	TextView spacePublishcounttext = null;
	TextView spaceFanstext = null;
	TextView spaceFocustext = null;
	TextView spaceFavoritetext = null;
	Button btnFocus = null;
	/**
	 * One page cursor shared by all four tabs; every tab click and pull-down sets it back to 1,
	 * and only pull-up raises it.
	 */
	private int pageNo = 1;
	/**
	 * Page count read from the first item of the latest loaded page; it is shared too, so it holds
	 * whichever tab loaded last.
	 */
	private int pageCout = 0;

	LinearLayout layout_fans = null;
	LinearLayout layout_focus = null;
	LinearLayout layout_publish = null;
	LinearLayout layout_favorite = null;

	LinearLayout layout_fans_layout = null;
	LinearLayout layout_focus_layout = null;
	LinearLayout layout_publish_layout = null;
	LinearLayout layout_favorite_layout = null;

	private LinearLayout mainLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalspaceinfo);
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		mContext = this;
		// Registers this activity with the application object before any request is made.
		WoWApplication.getInstance().addActivity(this);
		// The loading dialog opened here is closed by the space-info callbacks, by the fans and
		// focus callbacks, or by a failed follow-state check.
		CustomDialog.startProgressDialog(mContext, "加载中");
		String userIdsString = getIntent().getStringExtra("Id");
		userId = Integer.parseInt(userIdsString);

		spaceHead = (ImageView) findViewById(R.id.personalspaceinfo_userimage);
		spaceName = (TextView) findViewById(R.id.personalspaceinfo_username);
		spaceSignature = (TextView) findViewById(R.id.personalspaceinfo_signature);
		spacePublishcount = (TextView) findViewById(R.id.personalspaceinfo_publishcount);
		spaceFans = (TextView) findViewById(R.id.personalspaceinfo_fans);
		spaceFocus = (TextView) findViewById(R.id.personalspaceinfo_focus);
		spaceFavorite = (TextView) findViewById(R.id.personalspaceinfo_favorite);
		spacePublishcounttext = (TextView) findViewById(R.id.personalspaceinfo_publishcounttext);
		spaceFanstext = (TextView) findViewById(R.id.personalspaceinfo_fanstext);
		spaceFocustext = (TextView) findViewById(R.id.personalspaceinfo_focustext);
		spaceFavoritetext = (TextView) findViewById(R.id.personalspaceinfo_favoritetext);
		layout_publish_layout = (LinearLayout) findViewById(R.id.personalspaceinfo_grid_layout);
		layout_favorite_layout = (LinearLayout) findViewById(R.id.personalspaceinfo_userfavorite_layout);
		layout_fans_layout = (LinearLayout) findViewById(R.id.personalspaceinfo_userfans_layout);
		layout_focus_layout = (LinearLayout) findViewById(R.id.personalspaceinfo_userfocus_layout);
		productGridView = (GridView) findViewById(R.id.personalspaceinfo_grid);
		userFavoriteGridView = (GridView) findViewById(R.id.personalspaceinfo_userfavorite_grid);
		userFansListView = (ListView) findViewById(R.id.personalspaceinfo_userfans_list);
		userFocusListView = (ListView) findViewById(R.id.personalspaceinfo_userfocus_list);
		layout_fans = (LinearLayout) findViewById(R.id.personalspaceinfo_fans_layout);
		layout_fans.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the list, not nulling it, makes the fans callback take its replace
				// branch and build a fresh adapter for page 1.
				if (userFansInfos != null && userFansInfos.size() > 0) {
					userFansInfos.clear();
				}
				pageNo = 1;
				GetUserFansInfo();
			}
		});
		layout_favorite = (LinearLayout) findViewById(R.id.personalspaceinfo_favorite_layout);
		layout_favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userFavoriteInfos != null && userFavoriteInfos.size() > 0) {
					userFavoriteInfos.clear();
				}
				pageNo = 1;
				GetUserFavorite();
			}
		});
		layout_focus = (LinearLayout) findViewById(R.id.personalspaceinfo_focus_layout);
		layout_focus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (userFocusInfos != null && userFocusInfos.size() > 0) {
					userFocusInfos.clear();
				}
				pageNo = 1;
				GetUserFocusInfo();
			}
		});
		layout_publish = (LinearLayout) findViewById(R.id.personalspaceinfo_publish_layout);
		layout_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (productInfos != null && productInfos.size() > 0) {
					productInfos.clear();
				}
				pageNo = 1;
				GetUserSpaceInfo();
			}
		});

		// The button sends AddFocus; its callback hides the button when the server reports that
		// the user is now followed.
		btnFocus = (Button) findViewById(R.id.personalspaceinfo_btnfocus);
		btnFocus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendFocus("AddFocus", AddFocusCallback);
			}
		});
		// Checks the follow state at start so the button shows only when the logged-in user does
		// not follow this user yet; with nobody logged in no request is made and the button keeps
		// its layout visibility.
		SendFocus("GetFocus", GetFocusCallback);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// 设置动作监听器
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Once any callback has run SetViewHide, exactly one of the four list layouts is
				// visible, so a pull reloads only the shown tab from page 1.
				if (layout_publish_layout.getVisibility() == View.VISIBLE) {
					// The list is still null when the first load of this tab failed.
					if (productInfos != null) {
						productInfos.clear();
					}
					pageNo = 1;
					GetUserSpaceInfo();
				}
				if (layout_fans_layout.getVisibility() == View.VISIBLE) {
					userFansInfos.clear();
					pageNo = 1;
					GetUserFansInfo();
				}
				if (layout_focus_layout.getVisibility() == View.VISIBLE) {
					userFocusInfos.clear();
					pageNo = 1;
					GetUserFocusInfo();
				}
				if (layout_favorite_layout.getVisibility() == View.VISIBLE) {
					userFavoriteInfos.clear();
					pageNo = 1;
					GetUserFavorite();
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Trace with pageCout 2: pageNo 1 becomes 2, then 2 becomes 3, then 3 stays 3, so
				// pulling past the end requests the same page again.
				if (pageNo <= pageCout) {
					pageNo++;
				}
				if (layout_publish_layout.getVisibility() == View.VISIBLE) {
					GetUserSpaceInfo();
				}
				if (layout_fans_layout.getVisibility() == View.VISIBLE) {
					GetUserFansInfo();
				}
				if (layout_focus_layout.getVisibility() == View.VISIBLE) {
					GetUserFocusInfo();
				}
				if (layout_favorite_layout.getVisibility() == View.VISIBLE) {
					GetUserFavorite();
				}
			}
		});

		// The inner ScrollView is kept from the pull-to-refresh wrapper, which owns the refresh
		// gestures.
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		btnBack = (LinearLayout) findViewById(R.id.personalspaceinfo_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The position indexes productInfos directly, which works because the grid's adapter is
		// always built on that same list.
		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ProductInfo productInfo = productInfos.get(position);
				if (productInfo != null) {
					Intent intent = new Intent(BlogSpaceActivity.this, ProductDetailsActivity.class);
					// Opens the product detail with the product's ClipId as the "Id" extra, the
					// same key this activity reads.
					intent.putExtra("Id", productInfo.getClipId());
					startActivity(intent);
				}
			}
		});

		levelImage = (ImageView) findViewById(R.id.personalspaceinfo_userlevel);
		// Loads page 1 of the space info; its callback fills the header and selects the published
		// tab.
		GetUserSpaceInfo();
		userFansListView.setEmptyView(findViewById(R.id.personalspaceinfo_userfans_list_empty));
		userFocusListView.setEmptyView(findViewById(R.id.personalspaceinfo_userfocus_list_empty));
		userFavoriteGridView.setEmptyView(findViewById(R.id.personalspaceinfo_userfavorite_grid_empty));
		productGridView.setEmptyView(findViewById(R.id.personalspaceinfo_grid_empty));
		productGridView.setFocusable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the Umeng analytics library can time how long this
		// screen was shown.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 获取个人空间信息
	 */
	private void GetUserSpaceInfo() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// pageNo is read when the request is built, so the page sent is the one set just before by
		// the click or pull handler.
		String url = ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetUserInfo&userId=" + userId + "&PageNo=" + pageNo;
		httpClient.get(url, GetUserSpaceInfoCallback);
	}

	/**
	 * Asks the server whether the logged-in user follows this user (GetFocus) or toggles it
	 * (AddFocus); nothing is sent when nobody is logged in.
	 */
	private void SendFocus(String action, TextHttpResponseHandler callback) {
		// A user counts as logged in only when GlobalData holds user info with a non-empty user
		// ID; the session key is URL-encoded into the query.
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo != null && !userInfo.getUserID().equals("")) {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=" + action + "&SessionKey=" + URLEncoder.encode(userInfo.getSessionKey()) + "&userId=" + userId, callback);
		}
	}

	TextHttpResponseHandler GetFocusCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast toast = Toast.makeText(BlogSpaceActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT);
			toast.show();
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
			// GetFocus parses the server's XML into a follow flag; true hides the follow button,
			// false shows it.
			boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			if (isFocus) {
				btnFocus.setVisibility(View.GONE);
			} else {
				btnFocus.setVisibility(View.VISIBLE);
			}
		}
	};

	TextHttpResponseHandler GetUserSpaceInfoCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast toast = Toast.makeText(BlogSpaceActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT);
			toast.show();
			mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
			// A response that cannot be parsed gives null, and then only the rebinding below runs.
			BlogSpaceInfo myBlogSpaceInfo = BlogSpaceInfoHandler.GetUserSpaceInfoForXml(responseString);

			// An empty later page or an unparsable one leaves the list, the page count and the tab
			// highlight unchanged; an empty first page still takes the header and an empty list.
			if (myBlogSpaceInfo != null && (myBlogSpaceInfo.getProductInfos().size() > 0 || productInfos == null || productInfos.size() == 0)) {
				// Append branch: the list already has rows and the new page has rows, so it grows
				// in place and pageCout is re-read from its first row.
				if (productInfos != null && productInfos.size() > 0 && myBlogSpaceInfo != null && myBlogSpaceInfo.getProductInfos().size() > 0) {
					productInfos.addAll(myBlogSpaceInfo.getProductInfos());
					pageCout = productInfos.get(0).getPageCount();
				} else {
					// Replace branch: taken for a first page or an empty list, and also the only
					// place the header data is refreshed.
					userSpaceInfo = myBlogSpaceInfo.getUserSpaceInfo();
					productInfos = myBlogSpaceInfo.getProductInfos();
					if (productInfos != null && productInfos.size() > 0) {
						pageCout = productInfos.get(0).getPageCount();
					}
				}
				SetViewHide(layout_publish_layout, spacePublishcount, spacePublishcounttext);
			}
			// The header is rebound and a new grid adapter built on every successful response,
			// even when the list did not change.
			BindBlogSpaceInfo();
			GetProductData();

			// 刷新图片列表
			productGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}
	};

	TextHttpResponseHandler AddFocusCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast toast = Toast.makeText(BlogSpaceActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT);
			toast.show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
			// Unlike the start-up check, a false flag after AddFocus also tells the user that
			// following failed.
			boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			if (isFocus) {
				btnFocus.setVisibility(View.GONE);
			} else {
				btnFocus.setVisibility(View.VISIBLE);
				Toast toast = Toast.makeText(BlogSpaceActivity.this, "关注失败", Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};

	/**
	 * 绑定个人空间信息
	 */
	private void BindBlogSpaceInfo() {
		// Nothing is bound until a first page has set userSpaceInfo.
		if (userSpaceInfo != null) {
			// An empty or missing avatar URL falls back to the bundled default avatar image.
			if (userSpaceInfo.getSpaceHeadUrl() != null && userSpaceInfo.getSpaceHeadUrl().length() > 0) {
				imageLoader.displayImage(userSpaceInfo.getSpaceHeadUrl(), spaceHead, LoadImageOptions.getHttpImageOptions(70));
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.usernomorl, spaceHead, LoadImageOptions.getLocalImageOptions(50));
			}

			spaceName.setText(userSpaceInfo.getSpaceName());
			spaceSignature.setText(userSpaceInfo.getSpaceSignature());
			spaceFans.setText(userSpaceInfo.getFans());
			spaceFavorite.setText(userSpaceInfo.getFavorite());
			spaceFocus.setText(userSpaceInfo.getFocus());
			spacePublishcount.setText(userSpaceInfo.getPublishcount());

			// Level 1 shows the level2 image, 2 shows level3, 3 shows level4, 4 shows level5, and
			// any other number shows level6; a non-numeric level makes parseInt throw.
			int userLevel = Integer.parseInt(userSpaceInfo.getUserLevel());
			if (userLevel == 1) {
				imageLoader.displayImage("drawable://" + R.drawable.level2, levelImage, LoadImageOptions.getLocalImageOptions());
			} else if (userLevel == 2) {
				imageLoader.displayImage("drawable://" + R.drawable.level3, levelImage, LoadImageOptions.getLocalImageOptions());
			} else if (userLevel == 3) {
				imageLoader.displayImage("drawable://" + R.drawable.level4, levelImage, LoadImageOptions.getLocalImageOptions());
			} else if (userLevel == 4) {
				imageLoader.displayImage("drawable://" + R.drawable.level5, levelImage, LoadImageOptions.getLocalImageOptions());
			} else {
				imageLoader.displayImage("drawable://" + R.drawable.level6, levelImage, LoadImageOptions.getLocalImageOptions());
			}
		}
	}

	/**
	 * 绑定产品列表
	 */
	private void GetProductData() {
		// A new adapter on the current productInfos replaces the old one each time, so the grid
		// never keeps an adapter on a list that was swapped out.
		productGridAdapter = new ProductGridAdapter(productInfos, BlogSpaceActivity.this);
		productGridView.setAdapter(productGridAdapter);
	}

	/**
	 * 获取用户粉丝信息
	 */
	private void GetUserFansInfo() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetBlogFans&userId=" + userId + "&PageNo=" + pageNo;
		httpClient.get(url, GetUserFansCallback);
	}

	/**
	 * 绑定用户粉丝列表
	 */
	TextHttpResponseHandler GetUserFansCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast toast = Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT);
			toast.show();
			mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
			// Trace: page 1 with 20 fans finds the list null or empty, so it replaces it and
			// builds the adapter; pull-up then requests page 2, which finds 20 rows and is
			// appended.
			if (userFansInfos != null && userFansInfos.size() > 0) {
				userFansInfos.addAll(UserFansInfoHandler.GetUserFansInfoForXml(responseString));
				userFansListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				// pageCout is taken from the first fan only on this replace path; appended pages
				// leave it unchanged.
				userFansInfos = UserFansInfoHandler.GetUserFansInfoForXml(responseString);
				if (userFansInfos != null && userFansInfos.size() > 0) {
					pageCout = userFansInfos.get(0).getPageCount();
				}
				BindUserFansListView();
			}
			// Switches the shown list to fans and highlights the fans counter and label, on both
			// branches.
			SetViewHide(layout_fans_layout, spaceFans, spaceFanstext);
			CustomDialog.stopProgressDialog();
			// By now the adapter exists, built by BindUserFansListView on the replace path or
			// earlier for the append path.
			userFansListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	/**
	 * 绑定用户粉丝列表
	 */
	private void BindUserFansListView() {
		// Builds the fans adapter on the list that later pages are appended to, so notifying it
		// shows the new rows.
		userFansListAdapter = new UserFansListAdapter(userFansInfos, mContext, false);
		userFansListView.setAdapter(userFansListAdapter);

	}

	/**
	 * 获取用户关注信息
	 */
	private void GetUserFocusInfo() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetBlogFocus&userId=" + userId + "&PageNo=" + pageNo;
		httpClient.get(url, GetUserFocusCallback);
	}

	/**
	 * 获取用户关注列表
	 */
	TextHttpResponseHandler GetUserFocusCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast toast = Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT);
			toast.show();
			mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
			if (userFocusInfos != null && userFocusInfos.size() > 0) {
				// Followed users are parsed with the same fans parser and stored as UserFansInfo
				// items.
				userFocusInfos.addAll(UserFansInfoHandler.GetUserFansInfoForXml(responseString));
				userFocusListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				// Same replace-or-append rule as the fans list: an empty or null list takes a
				// fresh page and rebinds, a filled one grows.
				userFocusInfos = UserFansInfoHandler.GetUserFansInfoForXml(responseString);
				if (userFocusInfos != null && userFocusInfos.size() > 0) {
					pageCout = userFocusInfos.get(0).getPageCount();
				}
				BindFocusListView();
			}
			// Makes the followed-users list the only one shown and highlights its counter and
			// label.
			SetViewHide(layout_focus_layout, spaceFocus, spaceFocustext);
			CustomDialog.stopProgressDialog();
			userFocusListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	/**
	 * 绑定用户关注列表
	 */
	private void BindFocusListView() {
		userFocusListAdapter = new UserFocusListAdapter(userFocusInfos, mContext, false);
		userFocusListView.setAdapter(userFocusListAdapter);

	}

	/**
	 * 获取用户收藏产品信息
	 */
	private void GetUserFavorite() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String url = ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetBlogFavorite&userId=" + userId + "&PageNo=" + pageNo;
		httpClient.get(url, GetUserFavoriteCallback);
	}

	/**
	 * 获取用户收藏产品列表
	 */
	TextHttpResponseHandler GetUserFavoriteCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, org.apache.http.Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast toast = Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT);
			toast.show();
			mPullRefreshScrollView.onRefreshComplete();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, org.apache.http.Header[] headers, String responseString) {
			if (userFavoriteInfos != null && userFavoriteInfos.size() > 0) {
				// Favourites are parsed as product items, so the same grid adapter type as the
				// published tab displays them.
				userFavoriteInfos.addAll(ProductListHandler.GetProductListForXml(responseString));
				userFavoriteListAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				// Replace path for a first page or an emptied list; pageCout comes from the first
				// favourite.
				userFavoriteInfos = ProductListHandler.GetProductListForXml(responseString);
				if (userFavoriteInfos != null && userFavoriteInfos.size() > 0) {
					pageCout = userFavoriteInfos.get(0).getPageCount();
				}
				BindFavoriteListView();
			}
			// Makes the favourites grid the only visible list and highlights its counter and
			// label.
			SetViewHide(layout_favorite_layout, spaceFavorite, spaceFavoritetext);
			DialogTools.dismissProcessDialog();
			userFavoriteListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	/**
	 * 绑定用户收藏产品信息
	 */
	private void BindFavoriteListView() {
		// A new ProductGridAdapter wraps the freshly replaced favourites list.
		userFavoriteListAdapter = new ProductGridAdapter(userFavoriteInfos, mContext);
		userFavoriteGridView.setAdapter(userFavoriteListAdapter);
	}

	/**
	 * 根据点击的项，显示下面显示的列表
	 */
	private void SetViewHide(View viewList, TextView viewCount, TextView viewText) {
		// All four lists are hidden first so only the one passed in ends up visible, whatever was
		// shown before.
		layout_fans_layout.setVisibility(View.GONE);
		layout_favorite_layout.setVisibility(View.GONE);
		layout_focus_layout.setVisibility(View.GONE);
		layout_publish_layout.setVisibility(View.GONE);
		// Every counter goes back to white and every label to grey, which clears the highlight of
		// the previously selected tab.
		spacePublishcount.setTextColor(Color.parseColor("#ffffff"));
		spaceFans.setTextColor(Color.parseColor("#ffffff"));
		spaceFocus.setTextColor(Color.parseColor("#ffffff"));
		spaceFavorite.setTextColor(Color.parseColor("#ffffff"));

		spacePublishcounttext.setTextColor(Color.parseColor("#4f4f4f"));
		spaceFanstext.setTextColor(Color.parseColor("#4f4f4f"));
		spaceFocustext.setTextColor(Color.parseColor("#4f4f4f"));
		spaceFavoritetext.setTextColor(Color.parseColor("#4f4f4f"));

		// The chosen list is shown and its counter and label take the highlight colour.
		viewList.setVisibility(View.VISIBLE);
		viewCount.setTextColor(Color.parseColor("#e7e831"));
		viewText.setTextColor(Color.parseColor("#e7e831"));

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The main layout is made visible when the window gains focus; losing focus leaves its
		// visibility unchanged.
		if (hasFocus) {
			mainLayout.setVisibility(View.VISIBLE);
		}
	}
}
