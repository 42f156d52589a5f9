/*
 * Shows one clip's details and lets the user play it, comment on it, favourite it, follow its
 * author and share it. onCreate reads the clip id and requests the clip info. Once it arrives,
 * BindUI lays the page out by clip type and starts the comment, favourite and follow lookups plus
 * a thread that downloads the share thumbnail. Tapping play first fetches a playable URL, then
 * hands it to the IjkVideoView. The prepared listener starts a 100 ms Handler loop that drives the
 * seek bar, and orientation changes switch the layout between normal and full screen through
 * onConfigurationChanged and setFullScreen. productInfo stays null until the info reply parses,
 * and most click paths check it first.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.http.Header;
import org.ralravo.wow.Adapter.ProductCommentListAdapter;
import org.ralravo.wow.Entity.ProductCommentInfo;
import org.ralravo.wow.Entity.ProductInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.WXUtil;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.Xml.BlogFavoriteInfoHandler;
import org.ralravo.wow.Util.Xml.BlogFocusInfoHandler;
import org.ralravo.wow.Util.Xml.ProductCommentListHandler;
import org.ralravo.wow.Util.Xml.ProductListHandler;
import org.ralravo.wow.ijkplayer.IjkVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * onConfigurationChanged below only runs when the system delivers a rotation to this instance
 * instead of recreating it, so the full-screen logic depends on that delivery.
 */
public class ProductDetailsActivity extends Activity {
	private final String TAG = "ProductDetailsActivity";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Context mContext = null;

	private LinearLayout layoutBack = null;
	private LinearLayout mainLayout = null;
	private LinearLayout layoutProgress = null;
	private SeekBar seekBar = null;
	private ListView listComments = null;

	private TextView txtTitle = null;
	private TextView txtCount = null;
	private TextView txtEmpty = null;
	private TextView txtDesc = null;
	private TextView txtStart = null;
	private TextView txtEnd = null;
	private EditText edtKeyWord = null;
	private ImageView imgPlay= null;
	private ImageView imgPause = null;
	private ImageView imgProduct = null;
	private ImageView imgFav = null;
	private ImageView imgFocus= null;
	private ImageView imgShare= null;
	private ImageView imgUseHead= null;
	private ImageButton btnFull=null;
	ScrollView scrollView=null;
	Button sendView=null;
	/**
	 * Filled only by GetProductCallback.onSuccess, and stays null if the request fails or the
	 * parser returns null; the click listener and SetClipComment return early while it is null.
	 */
	private ProductInfo productInfo = null;
	/**
	 * Set from the play-URL reply and passed straight to playVideo; it is refetched on every tap
	 * of the play image.
	 */
	private String productInfoVideoUrl = null;
	/**
	 * Captured once when the activity is built; the methods below call GlobalData.getUserInfo()
	 * again so that a login made after opening the page takes effect.
	 */
	private UserInfo userInfo = GlobalData.getUserInfo();

	/**
	 * Comes from the "Id" intent extra (0 when absent) and is appended to the info, comment-list
	 * and comment-post URLs.
	 */
	private Integer clipId = 0;

	/**
	 * Tracks whether the pause overlay is showing; Pause flips it and onPrepared resets it to
	 * false for each newly prepared video.
	 */
	private Boolean isPause = false;
    private ArrayList<ProductCommentInfo> productCommentInfos = null;
	private ProductCommentListAdapter productCommentListAdapter;
	/**
	 * Set only in onConfigurationChanged; read by the Back key and by the full-screen button to
	 * choose which orientation to request.
	 */
	private boolean isFullScreen = false;
	private RelativeLayout videoLayout = null;
	private LinearLayout toolsLayout = null;
	private PullToRefreshScrollView commentsScroll = null;
	private LinearLayout commentsLayout = null;
	private LinearLayout seekbarLayout = null;
	private LinearLayout titleLayout = null;

	/**
	 * Written by getImageDataThread and read by both WeChat share paths; it stays null until that
	 * download finishes, or if neither picture URL is set.
	 */
	private byte[] shareImageBype = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this line comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display on for as long as this window is visible, so a playing video does not
		// let the screen sleep.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_product_details);
		this.mContext = this;
		WoWApplication.getInstance().addActivity(this);
		// mTencent is static, so the first instance creates it and later instances of this
		// activity reuse it.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(mAppid, ProductDetailsActivity.this);
		}
		// This dialog is closed when the comment list loads, or by the failure callbacks of the
		// info, play-URL and comment-list requests; a successful info reply alone leaves it open.
		CustomDialog.startProgressDialog(mContext, "加载中");
		this.clipId = getIntent().getIntExtra("Id", 0);
		// Views must be bound before GetProductInfo, because its callback writes to them through
		// BindUI.
		initView();
		GetProductInfo();
		// The empty view is shown in place of the list whenever the adapter reports no rows.
		listComments.setEmptyView(txtEmpty);
		listComments.setFocusable(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the seek-bar polling loop while hidden; nothing in onStart or onResume posts it
		// again, so only the next onPrepared restarts it.
		handler.removeCallbacks(updateThread);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(updateThread);
		// Releases the player when background play is off; otherwise the view is moved to
		// background play.
		if (mBackPressed || mVideoView.isBackgroundPlayEnabled() == false) {
			mVideoView.stopPlayback();
			mVideoView.release(true);
			mVideoView.stopBackgroundPlay();
		} else {
			mVideoView.enterBackground();
		}
		if(mVideoView!=null) {
			handler.removeCallbacks(updateThread);
		}
		try {
			getImageDataThread.interrupt();
		} catch (Exception ex) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking, paired with onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In full screen, Back turns the screen back to portrait; onConfigurationChanged relays out.
			if (isFullScreen == true) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				finish();
			}
		}
		// Returns false for every key, including Back after it has been handled above.
		return false;
	}


	/**
	 * While playing, the new orientation decides full screen; otherwise (paused or ended) the screen
	 * is forced back to portrait and leaves full screen before setFullScreen applies it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The video view is not playing before the first play tap as well, so rotating on a
		// picture or text clip also snaps back to portrait.
		if (mVideoView != null && mVideoView.isPlaying())
		{
			if ( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				isFullScreen = false;
			} else {
				isFullScreen = true;
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isFullScreen = false;
		}
		// isFullScreen is already settled at this point, and setFullScreen lays the views out from
		// it.
		setFullScreen();
		super.onConfigurationChanged(newConfig);
	}

	private void initView() {
		mainLayout = (LinearLayout)findViewById(R.id.main_layout);
		layoutBack = (LinearLayout)findViewById(R.id.product_details_back);
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layoutProgress = (LinearLayout)findViewById(R.id.product_details_progress);
		seekBar = (SeekBar)findViewById(R.id.product_details_seekbar);
		sendView=(Button)findViewById(R.id.product_details_send);
		txtTitle = (TextView)findViewById(R.id.product_details_title);
		txtCount = (TextView)findViewById(R.id.product_details_count);
		txtEmpty = (TextView)findViewById(R.id.product_details_empty);
		txtDesc = (TextView)findViewById(R.id.product_details_desc);
		edtKeyWord = (EditText)findViewById(R.id.product_details_keyword);
		imgProduct = (ImageView)findViewById(R.id.product_details_image);
		imgFav = (ImageView)findViewById(R.id.product_details_fav);
		imgFav.setOnClickListener(imageClickListener);
		imgFocus = (ImageView)findViewById(R.id.product_details_focus);
		imgFocus.setOnClickListener(imageClickListener);
		imgShare= (ImageView)findViewById(R.id.product_details_share);
		imgShare.setOnClickListener(imageClickListener);
		imgPlay = (ImageView)findViewById(R.id.product_details_playimage);
		imgPlay.setOnClickListener(imageClickListener);
		imgPause = (ImageView)findViewById(R.id.product_details_pauseimage);
		imgPause.setOnClickListener(imageClickListener);
		imgUseHead = (ImageView)findViewById(R.id.product_details_userimage);
		imgUseHead.setOnClickListener(imageClickListener);
		listComments = (ListView)findViewById(R.id.product_details_list);
		scrollView = (ScrollView)findViewById(R.id.product_details_scroll);
		sendView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetClipComment();
			}
		});

		txtStart = (TextView)findViewById(R.id.product_details_start);
		txtEnd= (TextView)findViewById(R.id.product_details_end);
		toolsLayout = (LinearLayout)findViewById(R.id.toolsLayout);
		commentsLayout = (LinearLayout)findViewById(R.id.commentsLayout);
		commentsScroll = (PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview);
		seekbarLayout = (LinearLayout)findViewById(R.id.seekbarLayout);
		titleLayout = (LinearLayout)findViewById(R.id.titleLayout);
		btnFull = (ImageButton)findViewById(R.id.product_details_full);
		// Only requests a new orientation; the layout itself changes when the rotation reaches
		// onConfigurationChanged, which keeps full screen only while a video is playing.
		btnFull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isFullScreen == false) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		});
		// The field is declared further down the class; taps on the video go through
		// imageClickListener and toggle pause.
		mVideoView=(IjkVideoView)findViewById(R.id.video_view);
		mVideoView.setOnClickListener(imageClickListener);
	}

	/**
	 * Switches between the normal layout (video box 240 dp high, toolbar, title and comments
	 * shown) and full screen (status bar hidden, other panels gone, video box filling the window).
	 */
	private void setFullScreen() {
		Log.v(TAG,"横竖屏切换"+mVideoView.getHeight());
		videoLayout = (RelativeLayout)findViewById(R.id.videoLayout);
		ViewGroup.LayoutParams pp = videoLayout.getLayoutParams();
		if (isFullScreen == false)
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			toolsLayout.setVisibility(View.VISIBLE);
			commentsLayout.setVisibility(View.VISIBLE);
			commentsScroll.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			// Converted to pixels for the current density; for example, 240 dp at density 2.0
			// gives 480 px, and at density 3.0 gives 720 px.
			pp.height=dip2px(mContext,240);
			pp.width= ViewGroup.LayoutParams.MATCH_PARENT;
		}
		else
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			toolsLayout.setVisibility(View.GONE);
			commentsLayout.setVisibility(View.GONE);
			commentsScroll.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			pp.height= ViewGroup.LayoutParams.MATCH_PARENT;
			pp.width=ViewGroup.LayoutParams.MATCH_PARENT;
		}
		videoLayout.setLayoutParams(pp);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 240 dp at
		// density 1.33 is 319.2, plus 0.5 is 319.7, which truncates to 319.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取视频详情
	 **/
	private void GetProductInfo() {
		// A new client is created for each request. loopj delivers callbacks on the Looper of the
		// thread that built the handler, and these handlers are built with the activity on the
		// main thread, which is why the callbacks touch views directly.
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// For clipId 42, the query ends "action=GetProductInfo&clipId=42"; the id is an Integer,
		// so no encoding is needed.
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
						+ "PowerClient.aspx?action=GetProductInfo"
						+ "&clipId=" + clipId,
				GetProductCallback);
	}

	TextHttpResponseHandler GetProductCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			CustomDialog.stopProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			// The parser's result may be null; BindUI accepts that and still loads comments so
			// that the loading dialog gets closed.
			productInfo = ProductListHandler.GetProductInfoForXml(responseString);
			BindUI();
		}
	};

	/**
	 * 绑定数据
	 **/
	private void BindUI() {
		// Clip type 0 is a video: a poster and the play icon are shown, with the description
		// hidden. Type 1 is a picture only, with the video view and seek bar hidden. Any other
		// type shows the HTML text in the scroll view.
		if (productInfo != null) {
			txtTitle.setText(productInfo.getClipTitle());
			// The author's head image is loaded only for a non-empty URL, so a missing avatar
			// keeps whatever the layout provides.
			if (productInfo.getUserHeadUrl() != null && productInfo.getUserHeadUrl().length() > 0) {
				imageLoader.displayImage(productInfo.getUserHeadUrl() + "", imgUseHead, LoadImageOptions.getHttpImageOptions(50));
			}
			txtDesc.setText(Html.fromHtml(productInfo.getClipText(), null, null));
			// Shows the total click count followed by the views label, for example "128次浏览".
			txtCount.setText(productInfo.getClipTotalClicks() + "次浏览");
			if ( productInfo.getClipType() == 0) {
				txtDesc.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				imgPlay.setVisibility(View.VISIBLE);
				// The video poster URL is preferred here, with the clip picture as fallback; the
				// share paths below prefer the opposite order.
				if (productInfo.getClipVideoPicUrl() != null && productInfo.getClipVideoPicUrl().length() > 0) {
					imageLoader.displayImage(productInfo.getClipVideoPicUrl() + "", imgProduct, LoadImageOptions.getHttpImageOptions());
				} else {
					imageLoader.displayImage(productInfo.getClipPicUrl() + "", imgProduct, LoadImageOptions.getHttpImageOptions());
				}
			} else if (productInfo.getClipType() == 1) {
				mVideoView.setVisibility(View.GONE);
				txtDesc.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				imgProduct.setVisibility(View.VISIBLE);
				imageLoader.displayImage(productInfo.getClipPicUrl() + "", imgProduct, LoadImageOptions.getHttpImageOptions());
				seekBar.setVisibility(View.GONE);
			} else {
				mVideoView.setVisibility(View.GONE);
				imgProduct.setVisibility(View.GONE);
				txtDesc.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.GONE);
			}
		}
		// Runs whether or not the clip parsed, because its reply is what closes the loading
		// dialog; the early return that follows keeps the favourite, follow and thumbnail steps,
		// which all dereference productInfo, from running without a clip.
		GetProductCommentInfo();
		if (productInfo == null) {
			return;
		}
		GetFavorite();
		GetFocus();
		// A Thread can be started only once, so BindUI must run at most once per activity; it
		// does, because GetProductInfo is called only from onCreate.
		getImageDataThread.start();
	}


	/**
	 * 获取视频地址
	 **/
	private void GetProductVideoUrl() {
		// 封装url
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Built from the clip's tid, cid and fid; for example, tid 3, cid 42, fid 7 gives
		// "pctv/PowerPlayer.aspx?http=1&tid=3&cid=42&fid=7".
		String url = ConfigInfo.Link_Domain + "pctv/" + "PowerPlayer.aspx?http=1&tid=" + productInfo.getSndlvlId() + "&cid=" + productInfo.getClipId() + "&fid=" + productInfo.getFileId();
		Log.v("播放地址", url);
		asyncHttpClient.get(url, GetProductVideUrlCallback);
	}

    TextHttpResponseHandler GetProductVideUrlCallback = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
            Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
            CustomDialog.stopProgressDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
			// The parsed URL goes straight to playVideo, whose try/catch logs any exception from a
			// null or unusable path instead of letting it escape.
			productInfoVideoUrl = ProductListHandler.GetProductVideoUrl(responseString);
			playVideo(productInfoVideoUrl);
		}
    };

	/**
	 * Shared by the head image, play image, pause overlay, video view, favourite, follow and share
	 * icons, and dispatched on the id of the tapped view.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)
		{
			// Without a loaded clip (failed or empty reply) there is nothing to play, favourite or share.
			if (productInfo == null) {
				return;
			}
			int id = v.getId();
			switch (id)
			{
				case R.id.product_details_userimage:
					if(mVideoView!=null && mVideoView.isPlaying()) {
						mVideoView.pause();
					}
					// The author's id is passed as a String extra, and this activity then
					// finishes, which is why playback is paused first.
					Intent intent = new Intent(mContext, BlogSpaceActivity.class);
					intent.putExtra("Id",productInfo.getUserId()+"");
					mContext.startActivity(intent);
					finish();
					break;
				case R.id.product_details_playimage:
					// The poster and play icon are hidden and the spinner is shown; the spinner is
					// hidden again in onPrepared once the stream is ready.
					imgProduct.setVisibility(View.GONE);
					imgPlay.setVisibility(View.GONE);
					layoutProgress.setVisibility(View.VISIBLE);
					GetProductVideoUrl();
					break;
				// A tap on the video surface and a tap on the pause overlay both toggle between
				// pause and resume.
				case R.id.video_view:
				case R.id.product_details_pauseimage:
					Pause();
					break;
				case R.id.product_details_focus:
					// When logged out, AddFocus does nothing, whereas the favourite case below
					// opens the login screen.
					AddFocus();
					break;
				case R.id.product_details_fav:
					UserInfo userInfo = GlobalData.getUserInfo();
					// A user counts as logged out when there is no UserInfo or its user ID is the
					// empty string.
					if (userInfo == null || userInfo.getUserID().equals(""))
					{
						Intent loginIntent = new Intent(mContext, LoginDialogActivity.class);
						startActivity(loginIntent);
					}else
					{
						AddFavorite();
					}
					break;
				case R.id.product_details_share:
					showSharePopupWindow();
					break;
				default:
					break;
			}
		}
	};

	Handler msg_hndlr = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			int msgtype=msg.what;
			return false;
		}


	});

	//更新进度条的线程
	Handler          handler       = new Handler();
	/**
	 * Copies the player position in milliseconds into the seek bar, whose max is the duration in
	 * milliseconds, and posts itself again every 100 ms while the video view exists. onStop,
	 * onDestroy and completion remove it.
	 */
	Runnable         updateThread  = new Runnable() {
		@Override public void run() {
			if(mVideoView!=null) {
				// Setting the progress from code also fires SeekBarChangeListener with fromUser
				// false, and that is how the elapsed-time label stays current.
				seekBar.setProgress(mVideoView.getCurrentPosition());
				handler.postDelayed(updateThread, 100);
			}
		}
	};


	/**
	 * 暂停/继续播放
	 **/
	private void Pause() {
		// The player state and the overlay change together, so the overlay is visible exactly
		// while isPause is true.
		if (isPause==false)
		{
			mVideoView.pause();
			isPause=true;
			imgPause.setVisibility(View.VISIBLE);
		}
		else
		{
			mVideoView.start();
			isPause=false;
			imgPause.setVisibility(View.GONE);
		}
	}


    /**
     * 获取视频评论列表
     **/
	private void GetProductCommentInfo() {
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.get(ConfigInfo.Link_PowerInterface
						+ "PowerClient.aspx?action=GetClipComment" + "&clipId="
						+ clipId,
				GetProductCommentInfoCallback);
	}

    TextHttpResponseHandler GetProductCommentInfoCallback = new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers,
                              String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
            Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
            CustomDialog.stopProgressDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              String responseString) {
			productCommentInfos = ProductCommentListHandler.GetProductCommentListForXml(responseString);
			BindProductComment();
			CustomDialog.stopProgressDialog();
		}
    };

	/**
	 * 绑定视频评论数据
	 **/
	private void BindProductComment() {
		// A new adapter is created on every bind rather than updating the old one, so the list
		// always shows the latest fetched or posted result.
		productCommentListAdapter = new ProductCommentListAdapter(productCommentInfos, mContext);
		listComments.setAdapter(productCommentListAdapter);
	}


	/**
	 * 回复视频评论
	 **/
	private void SetClipComment() {
		String commentdesc = edtKeyWord.getText().toString();
		// getText().toString() never returns null, so only empty input is skipped; whitespace-only
		// text is still sent. Nothing is sent while the clip is not loaded.
		if (commentdesc != null && !commentdesc.isEmpty() && productInfo != null) {
			UserInfo userInfo = GlobalData.getUserInfo();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			// The single-argument URLEncoder.encode uses the platform default charset and turns
			// spaces into "+"; String.valueOf turns a null title into the text "null", so encode
			// never receives null.
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface
							+ "PowerClient.aspx?action=SetClipComment" + "&clipId=" + clipId
							+ "&commentDesc=" + URLEncoder.encode(commentdesc) + "&SessionKey="
							+ URLEncoder.encode(userInfo.getSessionKey()) + "&clipName="
							+ URLEncoder.encode(String.valueOf(productInfo.getClipTitle())),
					SetProductCommentInfoCallback);
		}
	}
	/**
	 * 评论回调
	 * */
	TextHttpResponseHandler SetProductCommentInfoCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			// The post reply is parsed as a full comment list. Only a non-empty list counts as
			// success: it then clears the input box and rebinds. Any other reply leaves the input
			// and the visible list unchanged.
			productCommentInfos = ProductCommentListHandler
					.GetProductCommentListForXml(responseString);
			if (productCommentInfos != null
					&& productCommentInfos.size() > 0) {
				Toast.makeText(mContext, "评论成功", Toast.LENGTH_SHORT).show();
				edtKeyWord.setText("");
				BindProductComment();
			}
		}
	};
	/**
	 * 收藏
	 * */
	private void AddFavorite() {
		// A logged-out user reaches this method only through the click handler, which has already
		// sent them to login, so the empty branch does nothing.
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo == null || userInfo.getUserID().equals("")) {
		} else {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface
							+ "PowerClient.aspx?action=AddFavorite" + "&SessionKey="
							+ URLEncoder.encode(userInfo.getSessionKey()) + "&clipId="
							+ productInfo.getClipId() + "&typeId="
							+ productInfo.getSndlvlId(),
					AddFavoriteCallback);
		}
	}
	/**
	 * 收藏回调
	 * */
	TextHttpResponseHandler AddFavoriteCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			// The first element must equal "True" exactly, case included, to show the highlighted
			// icon; any other non-null value shows the plain icon, and a null or empty array
			// leaves the icon as it was.
			String[] favorites=BlogFavoriteInfoHandler.GetFavorite(responseString);
			if (favorites!=null && favorites.length>0 && favorites[0]!=null)
			{
				if (favorites[0].equals("True"))
				{
					imgFav.setBackgroundResource(R.drawable.details_fav_hover);
				}else
				{
					imgFav.setBackgroundResource(R.drawable.details_fav);
				}
			}
		}
	};
	/**
	 * 获取收藏
	 * */
	private void GetFavorite() {
		// Called only from BindUI after productInfo is known, so the favourite icon reflects the
		// stored state when the page opens.
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo == null || userInfo.getUserID().equals("")) {
		} else {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface
							+ "PowerClient.aspx?action=GetFavorite" + "&SessionKey="
							+ URLEncoder.encode(userInfo.getSessionKey()) + "&clipId="
							+ productInfo.getClipId(),
					GetFavoriteCallback);
		}
	}

	/**
	 * 获取收藏回调
	 * */
	TextHttpResponseHandler GetFavoriteCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			String[] favorites=BlogFavoriteInfoHandler.GetFavorite(responseString);
			if (favorites!=null && favorites.length>0 && favorites[0]!=null)
			{
				if (favorites[0].equals("True"))
				{
					imgFav.setBackgroundResource(R.drawable.details_fav_hover);
				}else
				{
					imgFav.setBackgroundResource(R.drawable.details_fav);
				}
			}
		}
	};

	private boolean mBackPressed;
	private IjkVideoView mVideoView;
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Makes the main layout visible each time the window gains focus; losing focus leaves it
		// as it is.
		if (hasFocus)
		{
			mainLayout.setVisibility(View.VISIBLE);
		}
	}

	/**view层线程**/
	Thread playThread = new Thread(new Runnable() {
		@Override
		public void run() {
			Message message=new Message();
			message.what=1;
			playHandler.sendMessage(message);
		}
	});
	public Handler playHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case 1:
					GetProductVideoUrl();
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Follows the clip's author by user id; the reply uses the same parser as GetFocus, and a true
	 * result hides the follow icon.
	 */
	private void AddFocus() {
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo == null || userInfo.getUserID().equals("")) {
		} else {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface
							+ "PowerClient.aspx?action=AddFocus" + "&SessionKey="
							+ URLEncoder.encode(userInfo.getSessionKey()) + "&userId="
							+ productInfo.getUserId(),
					AddFocusCallback);
		}
	}
	TextHttpResponseHandler AddFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			// Once the author is followed, the follow button is hidden for good.
			if (isFocus) {
				imgFocus.setVisibility(View.GONE);
			}
		}
	};
	/**
	 * Called from BindUI so that an author who is already followed never shows the follow icon.
	 */
	private void GetFocus() {
		UserInfo userInfo = GlobalData.getUserInfo();
		if (userInfo == null || userInfo.getUserID().equals("")) {
		} else {
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.get(ConfigInfo.Link_PowerInterface
							+ "PowerClient.aspx?action=GetFocus" + "&SessionKey="
							+ URLEncoder.encode(userInfo.getSessionKey()) + "&userId="
							+ productInfo.getUserId(),
					GetFocusCallback);
		}
	}
	TextHttpResponseHandler GetFocusCallback = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
							  String responseString, Throwable throwable) {
			LogFile.v("onFailure:" + throwable + " statusCode:"
					+ statusCode);
			Toast.makeText(mContext, "网络请求失败,请检查手机网络", Toast.LENGTH_SHORT).show();
			DialogTools.dismissProcessDialog();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
							  String responseString) {
			boolean isFocus = BlogFocusInfoHandler.GetFocus(responseString);
			if (isFocus) {
				imgFocus.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Builds a bottom popup with four share targets and a close button, and dims the activity
	 * window while it is open. Each target reads productInfo when tapped, which the click
	 * listener's null check guarantees is present.
	 */
	private void showSharePopupWindow() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.uc_share, null);
		// Measuring with 0, 0 passes UNSPECIFIED specs, so the content reports its natural size.
		contentView.measure(0, 0);
		final PopupWindow pop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		LinearLayout layoutQQ = (LinearLayout)contentView.findViewById(R.id.playpopup_qq);
		layoutQQ.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The QQ, Qzone and WeChat chat paths share the same share.aspx link; the WeChat
				// Timeline path below points at VodPlayer.aspx instead.
				String shareStr = ConfigInfo.Link_Domain + "pctv/" + "share.aspx?tid=" + productInfo.getSndlvlId() + "&cid=" + productInfo.getClipId() + "&fid=" + productInfo.getFileId();
				Bundle params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("title", productInfo.getClipTitle());
				params.putString("summary", productInfo.getClipText());
				params.putString("targetUrl", shareStr);
				// The clip picture is preferred over the video poster, and no imageUrl is sent
				// when both are empty.
				if ( productInfo.getClipPicUrl() != null && productInfo.getClipPicUrl().length() > 0)
				{
					params.putString("imageUrl", productInfo.getClipPicUrl());
				}else if ( productInfo.getClipVideoPicUrl() != null && productInfo.getClipVideoPicUrl().length() > 0)
				{
					params.putString("imageUrl", productInfo.getClipVideoPicUrl());
				}
				params.putString("appName", "SAMPLEAPP");
				// The result arrives in qqShareListener, which reacts only to errors.
				mTencent.shareToQQ(ProductDetailsActivity.this, params, qqShareListener);
				if (pop != null)
				{
					pop.dismiss();
				}
			}
		});
		LinearLayout layoutqqzone = (LinearLayout)contentView.findViewById(R.id.playpopup_qqzone);
		layoutqqzone.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String shareStr = ConfigInfo.Link_Domain + "pctv/" + "share.aspx?tid=" + productInfo.getSndlvlId() + "&cid=" + productInfo.getClipId() + "&fid=" + productInfo.getFileId();
				final Bundle bundle = new Bundle();
				bundle.putString("title", productInfo.getClipTitle());
				bundle.putString("targetUrl", shareStr);
				if ( productInfo.getClipPicUrl() != null && productInfo.getClipPicUrl().length() > 0)
				{
					bundle.putString("imageUrl", productInfo.getClipPicUrl());
				}else if ( productInfo.getClipVideoPicUrl() != null && productInfo.getClipVideoPicUrl().length() > 0)
				{
					bundle.putString("imageUrl", productInfo.getClipVideoPicUrl());
				}
				// The Qzone summary repeats the title, while the QQ path above sends the clip text
				// as its summary.
				bundle.putString("summary", productInfo.getClipTitle());
				mTencent.shareToQzone(ProductDetailsActivity.this, bundle, qqShareListener);
				if (pop != null)
				{
					pop.dismiss();
				}
			}
		});
		LinearLayout layoutwebchat = (LinearLayout)contentView.findViewById(R.id.playpopup_webchat);
		layoutwebchat.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String shareStr = ConfigInfo.Link_Domain + "pctv/" + "share.aspx?tid=" + productInfo.getSndlvlId()+ "&cid=" + productInfo.getClipId() + "&fid=" + productInfo.getFileId();
				WXVideoObject video = new WXVideoObject();
				video.videoUrl = shareStr;

				WXMediaMessage msg = new WXMediaMessage(video);
				msg.title = productInfo.getClipTitle();
				msg.description = productInfo.getClipText();
				// The thumbnail may still be null if the download thread has not finished or had
				// no URL to fetch.
				msg.thumbData=shareImageBype;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("video");
				req.message = msg;
				// No scene is set, so the request keeps the SDK's default scene, whereas the
				// Timeline path below sets WXSceneTimeline explicitly.
				WoWApplication.api.sendReq(req);
				if (pop != null)
				{
					pop.dismiss();
				}
			}
		});
		LinearLayout layoutwebchatfriend = (LinearLayout)contentView.findViewById(R.id.playpopup_webchatfriend);
		layoutwebchatfriend.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String shareStr = ConfigInfo.Link_Domain + "pctv/" + "VodPlayer.aspx?tid=" + productInfo.getSndlvlId() + "&cid=" + productInfo.getClipId() + "&fid=" + productInfo.getFileId();
				WXVideoObject video = new WXVideoObject();
				video.videoUrl = shareStr;

				WXMediaMessage msg = new WXMediaMessage(video);
				msg.title = productInfo.getClipTitle();
				// Timeline shares use the link itself as the description instead of the clip text.
				msg.description =  shareStr;
				msg.thumbData=shareImageBype;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("video");
				req.message = msg;
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				WoWApplication.api.sendReq(req);
				if (pop != null)
				{
					pop.dismiss();
				}
			}
		});

		Button imgClose = (Button)contentView.findViewById(R.id.playpopup_close);
		imgClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pop.dismiss();
			}
		});

		//点击外部消失
		pop.setBackgroundDrawable(new BitmapDrawable());
		//设置可以点击
		pop.setOutsideTouchable(true);
		//是否获得焦点
		pop.setFocusable(true);
		//设置弹窗位置
		pop.showAtLocation((View) findViewById(R.id.main_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// Lowers the whole window's alpha to 0.2 while the popup is open; the dismiss listener
		// restores 1.0, whether the popup closes by an outside tap, the close button or after a
		// share.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.2f;
		getWindow().setAttributes(lp);
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
	}

	/**
	 * Returns the type followed by the current time in milliseconds, or the digits alone for a
	 * null type, so that each request gets its own transaction id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Downloads the share thumbnail off the main thread, since it does network I/O; started once
	 * from BindUI, it uses the same picture-first order as the share paths.
	 */
	Thread getImageDataThread=new Thread(new Runnable() {
		@Override
		public void run() {
			// An empty tag (a text clip has no picture) leaves the URL null; the length() check
			// excludes empty strings.
			if ( productInfo.getClipPicUrl() != null && productInfo.getClipPicUrl().length() > 0)
			{
				shareImageBype = WXUtil.getHtmlByteArray(productInfo.getClipPicUrl());
			}else if ( productInfo.getClipVideoPicUrl() != null && productInfo.getClipVideoPicUrl().length() > 0)
			{
				shareImageBype = WXUtil.getHtmlByteArray(productInfo.getClipVideoPicUrl());
			}
		}
	});

	/**
	 * Cancel and completion are ignored; only a failed share shows a toast.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {
		}
		@Override
		public void onComplete(Object response) {
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(mContext, "分享失败", Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * 播放视频
	 **/
	private void playVideo(String path) {
		// Sets the source and starts the player, then registers the listeners that manage the seek
		// bar and spinner. Any exception is caught and logged, with no change to the UI.
		try {
			Uri mVideoUri = Uri.parse(path);
			mVideoView.setVideoURI(mVideoUri);
			mVideoView.toggleAspectRatio();
			mVideoView.start();
			mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(IMediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			// On completion, the player is released, polling stops, the seek bar is reset and
			// disabled, and the play icon returns, so another tap on play fetches the URL and
			// prepares a new player.
			mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(IMediaPlayer mp) {
					if(mVideoView!=null) {
						mVideoView.stopPlayback();
						mVideoView.release(true);
						mVideoView.stopBackgroundPlay();
					}else{
						mVideoView.enterBackground();
					}
					handler.removeCallbacks(updateThread);
					// 恢复原位置
					seekBar.setProgress(0);
					seekBar.setSecondaryProgress(0);
					seekBar.setEnabled(false);
					imgPlay.setVisibility(View.VISIBLE);
				}
			});
			mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(IMediaPlayer mp) {
					seekbarLayout.setVisibility(View.VISIBLE);
					seekBar.setVisibility(View.VISIBLE);
					// The duration is in milliseconds, so the seek-bar range equals the stream
					// length; both updateThread and user seeks work in the same unit.
					seekBar.setMax(mVideoView.getDuration());
					seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener());
					// Starts the 100 ms position loop; the player is prepared at this point, so
					// getCurrentPosition returns a meaningful value.
					handler.post(updateThread);
					seekBar.setEnabled(true);
					isPause=false;
					layoutProgress.setVisibility(View.GONE);
					long ms = mVideoView.getDuration();
					// The duration is formatted as a date value with the pattern "mm:ss", unlike
					// the start label, which is computed arithmetically.
					SimpleDateFormat formatter = new SimpleDateFormat ( "mm:ss");
					String hms = formatter.format(ms);
					txtEnd.setText(hms);
					msg_hndlr.sendEmptyMessageDelayed(101, 1000);
					layoutProgress.setVisibility(View.GONE);

				}
			});
			mVideoView.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(IMediaPlayer mp, int percent) {
					// Converts a buffering percentage into milliseconds for the secondary bar; for
					// example, a 200,000 ms video at 25 percent gives 200,000 × 0.25 = 50,000.
					int progress=(int)(mp.getDuration()*(Double.parseDouble(percent+"")/Double.parseDouble("100")));
					seekBar.setSecondaryProgress(progress);
				}
			});
			mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
				@Override
				public boolean onInfo(IMediaPlayer mp, int what, int extra) {
					switch (what) {
						// The spinner is shown while the player stalls and hidden when buffering
						// ends, but only if playback actually resumed; returning true marks every
						// info event as handled.
						case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
							layoutProgress.setVisibility(View.VISIBLE);
							break;
						case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
							if (mp.isPlaying()) {
								layoutProgress.setVisibility(View.GONE);
							}
							break;
					}
					return true;
				}
			});
			//设置显示比例
			mVideoView.toggleAspectRatio();
			// Routes the hardware volume keys to the music stream while this activity is in front.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			LogFile.v(TAG, "error: " + e.getMessage());
		}
	}

	public final static Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Handles user drags by seeking, and handles every progress change, including those made by
	 * updateThread, by refreshing the elapsed-time label.
	 */
	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(android.widget.SeekBar seekBar,int progress, boolean fromUser) {
			if (progress >= 0) {
				if(fromUser){
					mVideoView.seekTo(progress);
				}
				final int currentCount = mVideoView.getCurrentPosition();
				// Minutes are not wrapped at an hour: 95,000 ms gives 1 and 35, shown as "01:35",
				// while 3,725,000 ms gives 62 and 5, shown as "62:05".
				txtStart.setText(String.format("%02d:%02d", currentCount / 60000, currentCount / 1000 % 60));
			}
		}

		@Override
		public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
		}
	}
	/**
	 * Passed to Tencent.createInstance by the first instance that finds mTencent null.
	 */
	public static String mAppid = "YOUR_QQ_APP_ID";
	public static Tencent mTencent;
}
