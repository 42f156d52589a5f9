/*
 * Shows a paged list of the signed-in user's fans, fetched over HTTP and shown in a ListView
 * inside a pull-to-refresh scroll view. onCreate sets up the views and calls BindUserFansInfo,
 * which sends a GET for the current pageNo. GetUserFansCallback parses the XML reply and either
 * appends to userFansInfos or, when the list holds no rows, replaces it and builds a new adapter.
 * Pulling down clears the list and resets pageNo to 1, and pulling up advances pageNo first.
 * Tapping a row opens BlogSpaceActivity for that fan.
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
import org.ralravo.wow.Adapter.UserFansListAdapter;
import org.ralravo.wow.Entity.UserFansInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.Xml.UserFansInfoHandler;

public class UserFansActivity extends Activity {
    ListView mListView;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    LinearLayout btnReturn = null;
    UserInfo mUserInfo = null;

    /**
     * Stays null until the first successful reply. The row click reads it by position, and the
     * callback appends to it or replaces it.
     */
    private ArrayList<UserFansInfo> userFansInfos = null;
    private UserFansListAdapter userFansListAdapter = null;
    /**
     * One-based page number sent as PageNo.
     */
    private int pageNo = 1;
    /**
     * Read from the first fan of a reply that arrives while the list is empty. It stays 0 until
     * then.
     */
    private int pageCout = 0;
    private LinearLayout mainLayout = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ID = v.getId();
            switch (ID) {
                // The left title button closes the screen, and any other id does nothing.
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
        setContentView(R.layout.activity_userfans);
        WoWApplication.getInstance().addActivity(this);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mListView = (ListView) findViewById(R.id.userfans_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes userFansInfos directly, and the fan's user id is passed as the
                // string extra "Id".
                Intent mIntent = new Intent(UserFansActivity.this, BlogSpaceActivity.class);
                mIntent.putExtra("Id", "" + userFansInfos.get(position).getUserId());
                startActivity(mIntent);
            }
        });
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.userfans_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Clearing the list sends the next reply down the replace branch of onSuccess,
                // which resets pageCout and the adapter.
                if (userFansInfos != null) {
                    userFansInfos.clear();
                }
                pageNo = 1;
                BindUserFansInfo();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Example: pageCout 4 and pageNo 4 give pageNo 5. At 5 it stops growing, so later
                // pull-ups repeat the page 5 request.
                if (pageNo <= pageCout) {
                    pageNo += 1;
                }
                BindUserFansInfo();
            }

        });

        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // Read once here. A null value or an empty user id makes BindUserFansInfo send nothing.
        mUserInfo = GlobalData.getUserInfo();
        initCtrl();
        BindUserFansInfo();
        // Shown while the ListView has no adapter or no rows.
        mListView.setEmptyView(findViewById(R.id.userfans_empty));
        mListView.setFocusable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initCtrl() {
        TextView txttitle = (TextView) findViewById(R.id.txt_title);
        txttitle.setText("我的粉丝");
        btnReturn = (LinearLayout) findViewById(R.id.btn_title_left);
        btnReturn.setOnClickListener(clickListener);
    }

    private void BindUserFansInfo() {
        if (mUserInfo != null && !mUserInfo.getUserID().equals("")) {
            // The dialog started here is stopped by both onFailure and onSuccess.
            CustomDialog.startProgressDialog(this, "加载中");
            AsyncHttpClient mClient = new AsyncHttpClient();
            // The session key is URL-encoded with the platform default charset before it goes into
            // the query string. The reply arrives asynchronously in GetUserFansCallback.
            mClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetUserFans&SessionKey=" + URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo=" + pageNo, GetUserFansCallback);
        }
    }

    private void BindListView() {
        // Used only when the list had no rows before the reply, so each first page gets a new
        // adapter.
        userFansListAdapter = new UserFansListAdapter(userFansInfos, this);
        mListView.setAdapter(userFansListAdapter);
    }

    TextHttpResponseHandler GetUserFansCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            // After a failure, the list and pageNo keep their values, so a pull-up that already
            // raised pageNo keeps it for the next request.
            LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
            Toast.makeText(UserFansActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
            mPullRefreshScrollView.onRefreshComplete();
            CustomDialog.stopProgressDialog();
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Rows already present mean a later page, so the new fans are appended and the
            // existing adapter is notified.
            if (userFansInfos != null && userFansInfos.size() > 0) {
                userFansInfos.addAll(UserFansInfoHandler.GetUserFansInfoForXml(responseString));
                userFansListAdapter.notifyDataSetChanged();
                mPullRefreshScrollView.onRefreshComplete();
            } else {
                userFansInfos = UserFansInfoHandler.GetUserFansInfoForXml(responseString);
                if (userFansInfos != null && userFansInfos.size() > 0) {
                    // Every parsed fan carries the total page count, and the first one supplies
                    // it.
                    pageCout = userFansInfos.get(0).getPageCount();
                }
                BindListView();
            }
            CustomDialog.stopProgressDialog();
            // Runs after both branches and refreshes the adapter that is current.
            userFansListAdapter.notifyDataSetChanged();
            mPullRefreshScrollView.onRefreshComplete();
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Shows main_layout each time the window gains focus.
            mainLayout.setVisibility(View.VISIBLE);
        }
    }
}
