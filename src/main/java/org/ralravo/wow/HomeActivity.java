/*
 * Shows a product grid loaded page by page from the server, with a horizontal category menu above
 * it whose first entry, "全部" with id 0, stands for all products. Pulling down resets to page 1 and
 * reloads the current category. Pulling up moves to the next page and appends it. The fields
 * pageNo, pageCout, sndlvId and productInfos are shared by the refresh listener, the menu adapter
 * and the reply handler. Both list requests route their replies through LatestProductCallback into
 * GetProductCallback, which either appends to the existing list or replaces it and builds a new
 * adapter.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.ralravo.wow.Adapter.HorizonsMenusAdapter;
import org.ralravo.wow.Adapter.ProductGridAdapter;
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.SndType;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.UI.HorizontalScrollMenu;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.Xml.ProductListHandler;
import org.ralravo.wow.Util.Xml.SndTypeBean;

/**
 * 首页
 */
public class HomeActivity extends Activity {

	/**
	 * Tag passed to Log and LogFile calls from this screen.
	 */
	private final String TAG = "HomeActivity";

	private GridView productGridView; // 商品列表
	/**
	 * Stays null until the first successful reply. The adapter holds this same list object, so
	 * clearing it or calling addAll on it changes what the grid shows after notifyDataSetChanged.
	 */
	private ArrayList<ProductInfo> productInfos = null; 
	private PullToRefreshScrollView mPullRefreshScrollView; // 下拉滚动控件
	private ProductGridAdapter productGridAdapter;
	/**
	 * Starts at 1. Both refresh directions and a menu switch read it when they build the request
	 * URL.
	 */
	private int pageNo = 1;			// 当前页
	/**
	 * Taken from the first item of a freshly loaded page. It stays 0 until such a reply arrives.
	 */
	private int pageCout = 0;		// 全部页
	Context mContext = null;		// 上下文
	
	
	private HorizontalScrollMenu hsm_container;
	ArrayList<SndType> alSndType = null;
	/**
	 * A value of 0 selects the all-products request; any other value is sent as SndlvlId.
	 */
	private int sndlvId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage);
		
		// 页面整体布局
		mainLayout = (LinearLayout) findViewById(R.id.main_layout);
		
		// 找到显示列表的容器
		productGridView = (GridView) findViewById(R.id.product_grid);

		// 找到刷新控件
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

		// 设置刷新事件
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			// 当前是下拉刷新，则需要重新获取商品列表
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Emptying the list makes the coming reply take GetProductCallback's replace
				// branch, which rebuilds the adapter and reads the page count again.
				if (productInfos != null) {
					productInfos.clear();	
				}
				// 显示最后更新的时间
				pageNo = 1;	//下拉需要从第一页开始刷新
				// Used only for the last-updated label on the refresh header.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
				String date = sDateFormat.format(new Date());
				
				// Reloads whichever category the menu last selected, so a pull-down keeps the
				// current filter.
				if (sndlvId == 0) {
					GetProductListInfo();
				}else {
					GetSndProductListInfo(sndlvId+"");
				}
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("上次刷新时间:" + date);
			}

			// 当前是上拉加载更多，则需要追加新的数据
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The page number stops rising once it passes pageCout, but a request is sent
				// either way. While pageCout is still 0, the page number does not change and the
				// same page is fetched again.
				if (pageNo <= pageCout) {
					pageNo++; // 叠加页数
				}
				if (sndlvId == 0) {
					GetProductListInfo();
				}else {
					GetSndProductListInfo(sndlvId+"");
				}
			}
		});

		// 给列表添加点击事件
		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes productInfos directly, because the adapter was built on
				// that same list.
				ProductInfo productInfo = productInfos.get(position);
				if (productInfo != null) {	// 跳转到商品详情界面
					Intent intent = new Intent(mContext, ProductDetailsActivity.class);
					// Passes the item's clip id to the detail screen under the "Id" key.
					intent.putExtra("Id", productInfo.getClipId());
					mContext.startActivity(intent);
				}
			}
		});

		// onCreate sends no product request itself. Products are requested from the refresh
		// listener and from MenuAdapter.onPageChanged, and the menu exists only after
		// bindTagType's reply succeeds.
		bindTagType();
		seachEditText = (EditText) findViewById(R.id.found_txt_keyword);
		// 设置焦点
		productGridView.setFocusable(true);
		ImageView iv_home_page_icon = (ImageView) findViewById(R.id.iv_home_page_icon);
		iv_home_page_icon.setFocusable(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's onResume and onPause are called in pairs so the analytics library can
		// time each visit to this screen.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	//——————————————————————————————————————————商品请求模块——————————————————————————————————————————
	// 获取商品信息
	private void GetProductListInfo() {

		// A new client is created for every page request.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Only the reply to the latest request reaches GetProductCallback (see LatestProductCallback),
		// so a menu switch drops the replies still due for the category it left.
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=GetProducts&PageNo=" + pageNo,
				new LatestProductCallback());
	}

	/**
	 * Incremented by each LatestProductCallback as it is constructed, so it always holds the
	 * number of the most recent product request sent.
	 */
	private int productRequestNo = 0;	// 最近一次商品请求的编号

	// Hands GetProductCallback the reply only if no product request was sent after this one.
	class LatestProductCallback extends TextHttpResponseHandler {
		/**
		 * The field initializer runs when the handler is created, which is just before the get
		 * call, so request numbers follow the order in which requests were sent.
		 */
		private final int requestNo = ++productRequestNo;

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			if (requestNo == productRequestNo) {
				GetProductCallback.onFailure(statusCode, headers, responseString, throwable);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			if (requestNo == productRequestNo) {
				GetProductCallback.onSuccess(statusCode, headers, responseString);
			}
		}
	}

	// 访问商品数据
	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			// The failure path closes the refresh header and shows a toast. It leaves productInfos
			// and pageNo unchanged.
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			mPullRefreshScrollView.onRefreshComplete();
			Toast.makeText(HomeActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			mPullRefreshScrollView.onRefreshComplete();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {
			Log.v(TAG, "productInfos:" + responseString);

			// 判断是否为第一次进入，如果不为第一次进入，则集合需要自动添加
			if (productInfos != null && productInfos.size() > 0) {
				productInfos.addAll(ProductListHandler.GetProductListForXml(responseString));
				productGridAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else { // 数据新加载
				productInfos = ProductListHandler.GetProductListForXml(responseString);
				if (productInfos != null && productInfos.size() > 0) {	// 整理分页
					// The page count is read only on a fresh load. Appended pages do not update
					// it.
					pageCout = productInfos.get(0).getPageCount();
				}
				// Builds a new adapter only in the replace branch. In the append branch the
				// existing adapter is reused.
				GetProductData();	// 显示商品内容
			}

			// Makes the grid visible again after onPageChanged hid it during a category switch.
			productGridView.setVisibility(View.VISIBLE);
			productGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

	// 显示商品内容
	private void GetProductData() {
		// 设置商品布局
		productGridAdapter = new ProductGridAdapter(productInfos, mContext);
		productGridView.setAdapter(productGridAdapter);
	}

	EditText seachEditText = null;
	
	void bindTagType(){
		
		// The category list is fetched with a POST that carries no parameters.
		String url = ConfigInfo.Link_SndType;
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = null;
		LogFile.d(TAG, "获取二级分类：" + url);
		client.post(url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
				LogFile.v(TAG, "获取二级类型失败:" + content);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				try {
					LogFile.d(TAG, content);
					SndTypeBean stb = new SndTypeBean();
					stb.resolveRst(content);
	
					// When the result is not a success, the menu view is never looked up or given
					// an adapter, so no categories appear.
					if (!stb.isSuc()) {
						LogFile.v(TAG,"获取二级类型失败。" + stb.getDesc());
						FunCom.showToast("加载分类失败");
						return;
					}else {
		
							alSndType = new ArrayList<SndType>();
							
							// A synthetic first entry with id "0" is added so that menu index 0
							// maps to sndlvId 0 and the all-products request. The server's
							// categories follow it in the order the server returned them.
							SndType st0 = new SndType();
							st0.setId("0");
							st0.setName("全部");
							st0.setDesc("全部");
							st0.setOrder(0);
							st0.setPicUrl("");
							st0.setUrl("");
							alSndType.add(st0);
							alSndType.addAll(stb.getTypeList());
							
							hsm_container = (HorizontalScrollMenu) findViewById(R.id.hsm_container);
							hsm_container.setSwiped(false);
							hsm_container.setAdapter(new MenuAdapter());
						}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * Supplies menu items and content pages from the same alSndType list, one page per entry in
	 * list order, so the index in onPageChanged is an index into alSndType.
	 */
	class MenuAdapter extends HorizonsMenusAdapter {

		@Override
		public ArrayList<SndType> getMenuItems() {
			return alSndType;
		}

		@Override
		public List<View> getContentViews() {
			List<View> views = new ArrayList<View>();
			View v;
			TextView tv;
			for (SndType st : alSndType) {
				v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.content_view, null);
				tv = (TextView) v.findViewById(R.id.tv_content);
				tv.setText(st.getName());
				views.add(v);
			}
			return views;
		}

		@Override
		public void onPageChanged(int index, boolean visitStatus) {
			// The id string must parse as an integer. The synthetic "全部" entry gives 0, which
			// selects GetProductListInfo.
			sndlvId = Integer.valueOf(alSndType.get(index).getId()).intValue();
			// Clearing the list and setting pageNo to 1 makes the reply for the new category
			// replace the list instead of appending to it.
			if (productInfos != null && productInfos.size() > 0) {
				productInfos.clear();	
			}
			// Hides the grid until the reply for the new category reaches GetProductCallback.
			productGridView.setVisibility(View.GONE);
			pageNo = 1;
			if (sndlvId == 0) {
				GetProductListInfo();
			}else {
				GetSndProductListInfo(alSndType.get(index).getId());
			}
		}
	}
	private LinearLayout mainLayout = null;	// 整体布局
	/**
	 * The main layout is made visible once the window first gains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// 视图布局在完成加载后，需要将其显示
		if (hasFocus) {
			mainLayout.setVisibility(View.VISIBLE);
		}
	}
	
	// 获取二级分类商品
	private void GetSndProductListInfo(String sndlvlId) {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The keyword is sent empty. The response goes to GetProductCallback (the latest request's
		// only), so both list types share one success path, and GetSndProductCallback is not passed here.
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
				+ "PowerClient.aspx?action=GetSndProducts&PageNo=" + pageNo + "&SndlvlId="+ sndlvlId +"&KeyWord=",	new LatestProductCallback());
	}
	
	// 访问二级商品数据
	TextHttpResponseHandler GetSndProductCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
			Toast.makeText(HomeActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responseString) {

			// 判断是否为第一次进入，如果不为第一次进入，则集合需要自动添加
			if (productInfos != null && productInfos.size() > 0) {
				productInfos.addAll(ProductListHandler.GetProductListForXml(responseString));
				productGridAdapter.notifyDataSetChanged();
				mPullRefreshScrollView.onRefreshComplete();
			} else { // 数据新加载
				productInfos = ProductListHandler.GetProductListForXml(responseString);
				if (productInfos != null && productInfos.size() > 0) {	// 整理分页
					pageCout = productInfos.get(0).getPageCount();
				}
				GetProductData();	// 显示商品内容
			}
			
			productGridView.setVisibility(View.VISIBLE);
			productGridAdapter.notifyDataSetChanged();
			mPullRefreshScrollView.onRefreshComplete();
		}
	};

}
