/*
 * Lets the user enter a title and choose public or private, then asks the live service to create a
 * channel. On success it opens PowerLiveActivityNew with the channel id and the server's address
 * and port. The radio group writes mShareFlag, and createChannel reads it when Start is pressed. A
 * progress dialog is shown before the request, and the failure branch of the reply closes it.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;

import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.NewPowerLive.Data.LiveInfo;
import org.ralravo.wow.Protocol.Bean.LiveCreateChannelBean;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.Live;
import org.ralravo.wow.UI.CustomDialog;

/**
 * 直播准备
 */
public class LivePrepareActivity extends Activity {

    final static String TAG = "LivePrepareActivity";
    Context mContext = null;
    /**
     * Read once from GlobalData when the activity object is created. createChannel uses its
     * session key for the request.
     */
    UserInfo mUserInfo = GlobalData.getUserInfo();
    /**
     * One LiveInfo is reused across Start presses. Each press overwrites the title, time, flag and
     * contact, and a success also stores the channel and server fields.
     */
    LiveInfo mLiveInfo = new LiveInfo();
    /**
     * Starts at 1, so a public flag is sent when the radio group is never changed.
     */
    int mShareFlag = 1;// 1：公开 0：隐藏

    LinearLayout liveBack = null;
    EditText liveTitle = null;
    Button liveStart = null;
    RadioGroup radioGroup = null;
    RadioButton rbPublic = null;
    RadioButton rbPrivate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this screen in the application's activity list.
        WoWApplication.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen on while this activity is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_liveprepare);
        mContext = this;

        liveBack = (LinearLayout) findViewById(R.id.activity_LivePrepareActivity_Back);
        liveBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        liveTitle = (EditText) findViewById(R.id.activity_LivePrepareActivity_Title);
        liveStart = (Button) findViewById(R.id.activity_LivePrepareActivity_Start);
        liveStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChannel();
            }
        });

        radioGroup = (RadioGroup) findViewById(R.id.activity_LivePrepareActivity_radioGroup);
        rbPrivate = (RadioButton) findViewById(R.id.activity_LivePrepareActivity_radioPrvate);
        rbPublic = (RadioButton) findViewById(R.id.activity_LivePrepareActivity_radioPublic);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // Ids other than the two buttons leave mShareFlag as it was.
                switch (checkedId) {
                case R.id.activity_LivePrepareActivity_radioPublic:
                    mShareFlag = 1;
                    break;
                case R.id.activity_LivePrepareActivity_radioPrvate:
                    mShareFlag = 0;
                    break;
                }
            }
        });
        
      //设置焦点
        liveTitle.setFocusable(true);
        liveTitle.setFocusableInTouchMode(true);
        liveTitle.requestFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    // 创建频道号
    void createChannel() {
        // The title is trimmed but not checked, so an empty title is still sent.
        String title = liveTitle.getText().toString().trim();
        mLiveInfo.setTitle(title);
        mLiveInfo.setExpectTime(0);
        // The flag is sent as the string "1" or "0".
        mLiveInfo.setPublicFlag(mShareFlag + "");
        mLiveInfo.setContact("");

        // The live service address comes from the global config each time a channel is created.
        Live live = new Live(GlobalData.getConfig().getLiveUrl());
        String sessionKey = mUserInfo.getSessionKey();
        CustomDialog.startProgressDialog(mContext, "处理中,请稍候");
        live.createChannel(mLiveInfo, sessionKey, new IProtocolUIUpdate() {

            @Override
            public void doProcess(long cur, long total, Object oFromServer) {

            }

            @Override
            public void doOver(Object oFromServer) {
                // The reply object is cast to LiveCreateChannelBean without checking its type
                // first.
                LiveCreateChannelBean lb = (LiveCreateChannelBean) oFromServer;
                if (!lb.isSuc()) {
                    CustomDialog.stopProgressDialog();
                    LogFile.v(TAG, "创建频道号失败！");
                    return;
                }
                // The channel id and server address are stored on mLiveInfo and also passed
                // separately to gotoLiving.
                int channelId = lb.getChannelId();
                mLiveInfo.setChannelId(channelId);
                // 直播服务器
                mLiveInfo.setIpAddress(lb.getIpAddress());
                mLiveInfo.setPort(lb.getPort());
                
                Log.v("LivePrepareActivity直播服务器", lb.getIpAddress()+":"+ lb.getPort());
                
                gotoLiving(channelId, lb.getIpAddress(), lb.getPort());
            }
        });

    }

    // 跳转到直播界面
    void gotoLiving(int channelId, String ipAddress, int port) {
        // The live screen receives the extras "channelId" as an int, "ip" as a String and "port"
        // as an int.
        Intent intent = new Intent(mContext, PowerLiveActivityNew.class);
        intent.putExtra("channelId", channelId);
        intent.putExtra("ip", ipAddress);
        intent.putExtra("port", port);
        startActivity(intent);
    }

}
