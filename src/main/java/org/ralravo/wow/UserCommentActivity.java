/*
 * Shows a paged list of the signed-in user's comments, fetched over HTTP and shown in a ListView
 * inside a pull-to-refresh scroll view. onCreate wires the views and calls BindComment, which
 * sends a GET for the current pageNo. GetUserCommentCallback turns the XML reply into
 * userCommentInfos, appending to the list when it already holds rows and otherwise replacing it
 * and building a new adapter. Pulling down empties the list and goes back to page 1, and pulling
 * up moves pageNo forward before it requests. Rows have no click handler.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import org.ralravo.wow.Adapter.UserCommentListAdapter;
import org.ralravo.wow.Entity.UserCommentInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.Xml.UserCommentListHandler;

public class UserCommentActivity extends Activity {
    ListView mListView;
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;

    LinearLayout btnReturn = null;
    UserInfo mUserInfo = null;

    /**
     * Stays null until the first successful reply. A pull-down empties it so the next reply
     * replaces it instead of appending.
     */
    private ArrayList<UserCommentInfo> userCommentInfos = null;
    private UserCommentListAdapter userCommentListAdapter = null;
    private int pageNo = 1;
    /**
     * Total page count, taken from the first comment of a reply that arrives while the list is
     * empty. It stays 0 before then.
     */
    private int pageCout = 0;
    private LinearLayout mainLayout = null;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int ID = v.getId();
            switch (ID) {
                // The title bar's left button finishes the activity. Any other id is ignored.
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
        setContentView(R.layout.activity_usercomment);
        WoWApplication.getInstance().addActivity(this);
        mainLayout = (LinearLayout) findViewById(R.id.main_layout);
        mListView = (ListView) findViewById(R.id.usercomment_list);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.usercomment_scrollview);
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // An empty list makes onSuccess treat the next reply as a first page, so pageCout
                // is reread and a new adapter is set.
                if (userCommentInfos != null) {
                    userCommentInfos.clear();
                }
                pageNo = 1;
                BindComment();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Example: pageCout 2 and pageNo 2 give pageNo 3. At 3 the check fails, so later
                // pull-ups request page 3 again.
                if (pageNo <= pageCout) {
                    pageNo += 1;
                }
                BindComment();
            }

        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        // When this is null or has an empty user id, BindComment does nothing and the empty view
        // stays on screen.
        mUserInfo = GlobalData.getUserInfo();
        initCtrl();
        BindComment();
        // Shown while the ListView has no adapter or an empty one.
        mListView.setEmptyView(findViewById(R.id.usercomment_empty));
        mListView.setFocusable(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng analytics session tracking, matched by onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initCtrl() {
        TextView txttitle = (TextView) findViewById(R.id.txt_title);
        txttitle.setText("我的评论");
        btnReturn = (LinearLayout) findViewById(R.id.btn_title_left);
        btnReturn.setOnClickListener(clickListener);
    }

    private void BindComment() {
        // Both callback methods stop the progress dialog that is started below.
        if (mUserInfo != null && !mUserInfo.getUserID().equals("")) {
            CustomDialog.startProgressDialog(this, "加载中");
            AsyncHttpClient mClient = new AsyncHttpClient();
            // GET with the URL-encoded session key and the page number. GetUserCommentCallback
            // receives the reply asynchronously.
            mClient.get(ConfigInfo.Link_PowerInterface + "PowerClient.aspx?action=GetUserComment&SessionKey=" + URLEncoder.encode(mUserInfo.getSessionKey()) + "&PageNo=" + pageNo, GetUserCommentCallback);
        }
    }

    private void BindListView() {
        // Called only from the empty-list branch of onSuccess, so each first page replaces the
        // adapter.
        userCommentListAdapter = new UserCommentListAdapter(userCommentInfos, this);
        mListView.setAdapter(userCommentListAdapter);
    }

    TextHttpResponseHandler GetUserCommentCallback = new TextHttpResponseHandler() {

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
            // Logs the error and shows a short toast, then ends the refresh animation and the
            // dialog. The list and pageNo stay as they are.
            LogFile.v("onFailure:" + throwable + " statusCode:" + statusCode);
            Toast.makeText(UserCommentActivity.this, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
            mPullRefreshScrollView.onRefreshComplete();
            CustomDialog.stopProgressDialog();
        }


        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // Rows already held mean a later page, so the parsed comments are appended and the
            // current adapter is refreshed.
            if (userCommentInfos != null && userCommentInfos.size() > 0) {
                userCommentInfos.addAll(UserCommentListHandler.GetUserCommentListForXml(responseString));
                userCommentListAdapter.notifyDataSetChanged();
                mPullRefreshScrollView.onRefreshComplete();
            } else {
                userCommentInfos = UserCommentListHandler.GetUserCommentListForXml(responseString);
                if (userCommentInfos != null && userCommentInfos.size() > 0) {
                    // Every parsed comment carries the page count, and the first one supplies it.
                    pageCout = userCommentInfos.get(0).getPageCount();
                }
                BindListView();
            }
            CustomDialog.stopProgressDialog();
            // Runs after both branches and refreshes whichever adapter is current.
            userCommentListAdapter.notifyDataSetChanged();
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
