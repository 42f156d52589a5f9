/*
 * Lists the signed-in user's published products, filtered by the clipStatus number received as the
 * "Id" extra, in a ListView inside a pull-to-refresh scroll view. BindProduct fetches one page at
 * a time using the session key. GetUserProductsCallback either starts a new list and adapter (when
 * the list is empty) or appends the page to the current list. Pull-down clears the list and
 * returns to page 1, and pull-up moves pageNo forward. Tapping an approved product opens
 * ProductDetailsActivity.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.ralravo.wow.Adapter.UserProductListAdapter;
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.Xml.ProductListHandler;

public class UserPublishActivity extends Activity {

	LinearLayout btnReturn = null;
	UserInfo mUserInfo = null;
	private ArrayList<ProductInfo> productInfos = null;// 产品ArrayList
	private UserProductListAdapter userProductListAdapter = null;// 我的产品list的适配器
	
	ListView mListView;
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;

	/**
	 * Next page to request, starting at 1; pageCout is the total taken from the first item of a
	 * first-load reply.
	 */
	private int pageNo = 1;
	private int pageCout = 0;
	
	private int clipStatus=0;

	private LinearLayout mainLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_userpublish);
		WoWApplication.getInstance().addActivity(this);

		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		
		String clipStatusString = getIntent().getStringExtra("Id");
		// The launching Intent must carry "Id" as a numeric string; a missing or non-numeric value
		// makes parseInt throw, so onCreate fails.
		clipStatus=Integer.parseInt(clipStatusString);

		mListView = (ListView) findViewById(R.id.userpublish_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ProductInfo clickedProduct = productInfos.get(position);
				// Only items whose status text equals 审核通过 open the details screen, with their
				// clip ID passed as "Id"; taps on other items do nothing.
				if (clickedProduct != null && clickedProduct.getClipStatus().equals("审核通过")) {

					Intent intent = new Intent(UserPublishActivity.this,ProductDetailsActivity.class);
					intent.putExtra("Id", clickedProduct.getClipId());

					startActivity(intent);
				}
			}
		});
		// 引用的滚动条
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userpublish_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			/**
			 * 下拉刷新请求数据
			 */
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Clearing leaves the list empty, so the next success takes the first-load branch,
				// which builds a new list and adapter.
				if (productInfos != null)
					productInfos.clear();
				pageNo = 1;
				BindProduct(); 
			}

			/**
			 * 上拉获取数据
			 */
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

				// pageNo grows only while it is at most pageCout: with pageCout 3, pulls request
				// pages 2, 3 and 4, then keep asking for 4.
				if (pageNo <= pageCout)
					pageNo++;
				
				BindProduct();
			}
		});

		// 引用的是原生滚动条，可动
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		mUserInfo = GlobalData.getUserInfo();

		initCtrl();
		BindProduct();
		mListView.setEmptyView(findViewById(R.id.userpublish_empty));
		mListView.setFocusable(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initCtrl() {

		TextView titleTextView = (TextView) findViewById(R.id.txt_title);
		titleTextView.setText("我的发布");

		btnReturn = (LinearLayout) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_title_left:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 获取数据
	 */
	private void BindProduct() {
		// With no user or an empty user ID nothing is requested and no progress dialog is shown.
		if (mUserInfo != null && !mUserInfo.getUserID().equals("")) {
			CustomDialog.startProgressDialog(this, "加载中");
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(ConfigInfo.Link_PowerInterface
					+ "PowerClient.aspx?action=GetUserProducts&SessionKey="
					+ URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo="
					+ pageNo+"&clipStatus="+clipStatus,
					GetUserProductsCallback);
			
		}
	}

	/**
	 * 数据处理
	 */
	TextHttpResponseHandler GetUserProductsCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(UserPublishActivity.this, 
					"网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// A non-empty list means a later page, which is appended in place so the existing
			// adapter shows it after notifyDataSetChanged.
			if (productInfos != null && productInfos.size() > 0) {
				productInfos.addAll(ProductListHandler
						.GetProductListForXml(responseString));

				userProductListAdapter.notifyDataSetChanged();
				// 结束刷新
				mPullRefreshScrollView.onRefreshComplete();
			} else {
				// 第一次获取
				productInfos = ProductListHandler
						.GetProductListForXml(responseString);
				
				if (productInfos != null && productInfos.size() > 0) {
					// The page total comes from the first item; an empty or null result leaves
					// pageCout unchanged.
					pageCout = productInfos.get(0).getPageCount();
				}

				BindListView();
			}

			// Both branches end here: the dialog is dismissed, the adapter is refreshed and the
			// pull gesture is marked complete.
			CustomDialog.stopProgressDialog();
			userProductListAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};
	
	private void BindListView() {

		// The adapter wraps productInfos itself, so later addAll calls on that list appear without
		// rebinding.
		userProductListAdapter = new UserProductListAdapter(productInfos,
				UserPublishActivity.this);
		mListView.setAdapter(userProductListAdapter);

	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// main_layout is made visible each time the window gains focus.
		if (hasFocus) {
			mainLayout.setVisibility(View.VISIBLE);
		}
	}
}
