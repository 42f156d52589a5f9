/*
 * Shows the signed-in user's favorite products in a pull-to-refresh list that loads page by page
 * from a remote endpoint. onCreate wires the views, reads the user from GlobalData and sends the
 * first request. Pulling down clears the list and restarts at page one, and pulling up asks for
 * the next page. One shared response handler parses the XML reply. It appends the products to a
 * non-empty list, or otherwise replaces the list, records the page count and builds a new adapter.
 * Tapping an item opens its details.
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
import org.ralravo.wow.Adapter.UserFavoriteListAdapter;
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.Xml.ProductListHandler;

public class UserFavoriteActivity extends Activity{
	LinearLayout btnReturn = null;
	UserInfo mUserInfo = null;
	ListView mListView;
	ScrollView mScrollView;
	PullToRefreshScrollView mPullRefreshScrollView;
	private ArrayList<ProductInfo> productInfos = null;
	private UserFavoriteListAdapter userFavoriteListAdapter = null;
	/**
	 * One-based page number sent with each request and reset to 1 by pull-down.
	 */
	private int pageNo = 1;
	/**
	 * Total pages, read from the first product of a response that starts a fresh list.
	 */
	private int pageCout = 0;
	
	private LinearLayout mainLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_userfavorite);
		
		WoWApplication.getInstance().addActivity(this);
		mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		mListView = (ListView)findViewById(R.id.userfavorite_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes productInfos directly, because the adapter is built over
				// this same list object.
				ProductInfo item = UserFavoriteActivity.this.productInfos.get(position);
				if (item != null){
					Intent intent = new Intent(UserFavoriteActivity.this, ProductDetailsActivity.class);
					// The details screen receives the clip id under the key "Id".
					intent.putExtra("Id", item.getClipId());
					UserFavoriteActivity.this.startActivity(intent);
				}
			}
		});
		
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userfavorite_scrollview);
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Clearing the list makes the next response take the replace branch in the
				// handler, which rebuilds the adapter and rereads pageCout.
				if (UserFavoriteActivity.this.productInfos != null)
					UserFavoriteActivity.this.productInfos.clear();
				UserFavoriteActivity.this.pageNo = 1;
				
				BindProduct();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// pageNo only increases while it is at most pageCout, so once it has gone past
				// pageCout the same page number is requested again.
				if(UserFavoriteActivity.this.pageNo <= UserFavoriteActivity.this.pageCout)
					UserFavoriteActivity.this.pageNo += 1;
				
				BindProduct();
			}
		});
		
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		
		mUserInfo = GlobalData.getUserInfo();
		
		// The title and back button are set up before the first request so they are live while it
		// loads.
		initCtrl();
		
		BindProduct();
		
		// The request is asynchronous, so this empty view is attached before any data arrives and
		// stays visible until the adapter reports items.
		mListView.setEmptyView(findViewById(R.id.userfavorite_empty));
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
	
	private void initCtrl()
	{
		TextView mTitle = (TextView) findViewById(R.id.txt_title);
		mTitle.setText("我的收藏");
		btnReturn = (LinearLayout) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);
	}
	
    android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_title_left:
                	UserFavoriteActivity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
    
    // Requests the current page of the logged-in user's favorites
    private void BindProduct()
    {
    	// Nothing is sent, and no progress dialog is shown, when there is no user or the user id
    	// is empty.
    	if (mUserInfo != null && !mUserInfo.getUserID().equals(""))
    	{
	    	CustomDialog.startProgressDialog(this,"加载中");
	    	AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
	    	// The session key is URL-encoded because it goes into the query string next to the
	    	// page number.
	    	asyncHttpClient.get(ConfigInfo.Link_PowerInterface+ "PowerClient.aspx?action=GetUserFavorite&SessionKey="+ URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo="+pageNo, GetUserProductsCallback);
    	}
    }
    
	TextHttpResponseHandler GetUserProductsCallback = new TextHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			// A non-empty list means a later page, so parsed products are appended in place and
			// the existing adapter is told to redraw.
			if (UserFavoriteActivity.this.productInfos !=null && UserFavoriteActivity.this.productInfos.size() > 0){
				UserFavoriteActivity.this.productInfos.addAll(ProductListHandler.GetProductListForXml(responseString));
				UserFavoriteActivity.this.userFavoriteListAdapter.notifyDataSetChanged();
				UserFavoriteActivity.this.mPullRefreshScrollView.onRefreshComplete();
			}else{
				productInfos = ProductListHandler.GetProductListForXml(responseString);
				// Every product is expected to carry the total page count, so the first one is
				// enough.
				if (productInfos != null && productInfos.size() > 0)
					pageCout = productInfos.get(0).getPageCount();
				
				BindListView();
			}
			
			CustomDialog.stopProgressDialog();
			// This runs on both branches, so the adapter must exist by now, either from earlier or
			// from BindListView just above.
			UserFavoriteActivity.this.userFavoriteListAdapter.notifyDataSetChanged();
			UserFavoriteActivity.this.mPullRefreshScrollView.onRefreshComplete();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:"+throwable+" statusCode:"+statusCode);
			Toast.makeText(UserFavoriteActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			UserFavoriteActivity.this.mPullRefreshScrollView.onRefreshComplete();
			CustomDialog.stopProgressDialog();
		}
	};
	
	private void BindListView()
	{
		// The adapter wraps the current productInfos list, so later appends to that list show up
		// through notifyDataSetChanged.
		userFavoriteListAdapter = new UserFavoriteListAdapter(productInfos,this);
		mListView.setAdapter(userFavoriteListAdapter);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
        // The main layout is made visible each time the window gains focus. Losing focus does not
        // hide it.
        if (hasFocus){
        	mainLayout.setVisibility(View.VISIBLE);
        }
	}
}
