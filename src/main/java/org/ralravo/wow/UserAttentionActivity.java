/*
 * Shows a paged list of the users that the signed-in user follows, fetched over HTTP and shown in
 * a ListView inside a pull-to-refresh scroll view. onCreate wires the views and calls
 * BindUserFocusInfo, which sends a GET for the current pageNo. GetUserFocusCallback parses the XML
 * reply and either appends to userFocusInfos or replaces it and builds a new adapter. Pulling down
 * clears the list and resets pageNo to 1, and pulling up advances pageNo before it requests. The
 * refresh listener and the callback both read and write the list, adapter, pageNo and pageCout,
 * and tapping a row opens BlogSpaceActivity for that user.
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
import org.ralravo.wow.Adapter.UserFocusListAdapter;
import org.ralravo.wow.Entity.UserFansInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.Xml.UserFansInfoHandler;

public class UserAttentionActivity extends Activity {
    ListView mListView;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    LinearLayout btnReturn = null;
    UserInfo mUserInfo = null;

    /**
     * Stays null until the first successful reply. After that the callback either appends to it or
     * replaces it, and the row click reads it by position.
     */
    private ArrayList<UserFansInfo> userFocusInfos = null;
    private UserFocusListAdapter userFocusListAdapter = null;
    /**
     * One-based page number sent as PageNo in the next request.
     */
    private int pageNo = 1;
    /**
     * Stays 0 until a reply arrives while the list is null or empty. It is then set from the first
     * parsed item.
     */
    private int pageCout = 0;
    private LinearLayout mainLayout = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ID = v.getId();
            switch (ID) {
                // Only the title bar's left button is handled, and it closes this screen. Any
                // other id does nothing.
                case R.id.btn_title_left:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_userattention);
        WoWApplication.getInstance().addActivity(this);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mListView = (ListView) findViewById(R.id.userfocus_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes userFocusInfos directly, so the adapter must show rows in
                // list order. The followed user's id is passed as a string extra named "Id".
                Intent mIntent = new Intent(UserAttentionActivity.this, BlogSpaceActivity.class);
                mIntent.putExtra("Id", "" + userFocusInfos.get(i).getSubscribedUserId());
                startActivity(mIntent);
            }
        });
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userfocus_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Clearing the list, rather than setting it to null, makes the next reply take the
                // empty-list branch in onSuccess. That branch rereads pageCout and builds a fresh
                // adapter.
                if (userFocusInfos != null) {
                    userFocusInfos.clear();
                }
                pageNo = 1;
                BindUserFocusInfo();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Example: with pageCout 3 and pageNo 3 the check passes and pageNo becomes 4.
                // After that pageNo stops growing, and each further pull-up requests page 4 again.
                if (pageNo <= pageCout) {
                    pageNo += 1;
                }
                BindUserFocusInfo();
            }

        });

        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // Read once at creation. When it is null or its user id is empty, BindUserFocusInfo sends
        // nothing and the list keeps its empty view.
        mUserInfo = GlobalData.getUserInfo();
        initCtrl();
        BindUserFocusInfo();
        // ListView shows this view while it has no adapter or the adapter has no rows, which
        // covers the time before the first reply.
        mListView.setEmptyView(findViewById(R.id.userfocus_empty));
        mListView.setFocusable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initCtrl() {
        TextView txttitle = (TextView) findViewById(R.id.txt_title);
        txttitle.setText("我的关注");
        btnReturn = (LinearLayout) findViewById(R.id.btn_title_left);
        btnReturn.setOnClickListener(clickListener);
    }

    private void BindUserFocusInfo() {
        if (mUserInfo != null && !mUserInfo.getUserID().equals("")) {
            // The dialog is stopped in both onFailure and onSuccess, so every request that is sent
            // closes it.
            CustomDialog.startProgressDialog(this, "加载中");
            AsyncHttpClient mClient = new AsyncHttpClient();
            // The session key is URL-encoded because it goes into the query string; the
            // one-argument encode uses the platform default charset. The request runs
            // asynchronously and its reply arrives in GetUserFocusCallback.
            mClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetUserFocus&SessionKey=" + URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo=" + pageNo, GetUserFocusCallback);
        }
    }

    private void BindListView() {
        // Runs only when no rows were held before the reply, so each first page or pull-down gets
        // a new adapter over the new list.
        userFocusListAdapter = new UserFocusListAdapter(userFocusInfos, this);
        mListView.setAdapter(userFocusListAdapter);
    }

    TextHttpResponseHandler GetUserFocusCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            // On failure the list and pageNo are left as they are, so a pull-up that had already
            // advanced pageNo keeps that value for the next try.
            LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
            Toast.makeText(UserAttentionActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
            mPullRefreshScrollView.onRefreshComplete();
            CustomDialog.stopProgressDialog();
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // A non-empty list means a later page, so the parsed items are appended and the
            // existing adapter is refreshed.
            if (userFocusInfos != null && userFocusInfos.size() > 0) {
                userFocusInfos.addAll(UserFansInfoHandler.GetUserFansInfoForXml(responseString));
                userFocusListAdapter.notifyDataSetChanged();
                mPullRefreshScrollView.onRefreshComplete();
            } else {
                userFocusInfos = UserFansInfoHandler.GetUserFansInfoForXml(responseString);
                if (userFocusInfos != null && userFocusInfos.size() > 0) {
                    // Each parsed item carries the total page count, and only the first one is
                    // read.
                    pageCout = userFocusInfos.get(0).getPageCount();
                }
                BindListView();
            }
            CustomDialog.stopProgressDialog();
            // Runs after both branches, so it refreshes the adapter whether it was reused or just
            // created.
            userFocusListAdapter.notifyDataSetChanged();
            mPullRefreshScrollView.onRefreshComplete();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Sets main_layout visible each time the window gains focus.
            mainLayout.setVisibility(View.VISIBLE);
        }
    }
}
