/*
 * Screen for composing a post that is text only, photos, or a video, and then sending it. onCreate
 * reads the "Type" extra, and setTabTitle turns it into mPlayType and shows or hides the
 * attachment strip llAdd. initData fetches the category and promotion lists over HTTP and fills
 * two GridViewRadio pickers. Attachments come back through onActivityResult, which resolves the
 * returned URI to mFile with getResultFile and passes it to setLocalImage, which adds a thumbnail
 * and appends the file to uploadFiles. upload checks the form, then either posts text through
 * textUploadCallback or queues the media as a TransferListEntry and finishes.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.ralravo.wow.Entity.PromotionInfo;
import org.ralravo.wow.Entity.SndType;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.UI.GridViewRadio;
import org.ralravo.wow.Upload.TransferListEntry;
import org.ralravo.wow.Util.AsyncHttpHelper;
import org.ralravo.wow.Util.FileHelper;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.InvolvePageUtil;
import org.ralravo.wow.Util.Xml.BaseBean;
import org.ralravo.wow.Util.Xml.PromotionBean;
import org.ralravo.wow.Util.Xml.SndTypeBean;

public class TabPlayActivity extends Activity {
	private final String TAG = "TabPlayNewActivity";

	/**
	 * These constants also serve as the request codes for startActivityForResult, so
	 * onActivityResult matches results against them. setTabTitle is the only place mPlayType is
	 * assigned, and it sets only the two library values or PLAY_TYPE_TEXT.
	 */
	public static final int PLAY_TYPE_PHOTO_CAPTURE = 0;
	public static final int PLAY_TYPE_VIDEO_CAPTURE = 1;
	public static final int PLAY_TYPE_TEXT = 2;
	public static final int PLAY_TYPE_PHOTO_LIBRARY = 10;
	public static final int PLAY_TYPE_VIDEO_LIBRARY = 11;
	/**
	 * Stays -1 until setTabTitle runs. The ibtnClose branch of clickListener finishes the activity
	 * while it is still -1.
	 */
	private int mPlayType = -1;
	/**
	 * A result with this request code and LoginActivity.LOGIN_SUC makes onActivityResult run
	 * initActivity again.
	 */
	static final int REQUEST_PLAY_LOGIN = 300;

	/**
	 * mFile and mUri hold the attachment that is pending. Capture methods set both before
	 * launching, onActivityResult may replace mUri, and setLocalImage clears both once the file
	 * has moved into uploadFiles.
	 */
	private File mFile = null;
	private Uri mUri = null;
	/**
	 * Files attached so far, in the order they were added. upload uses the first one as the
	 * entry's local path and sends the whole list in uploadList.
	 */
	private ArrayList<File> uploadFiles = new ArrayList<File>();
	Context mContext;
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes.
	 */
	final int FILE_MAX_LENGTH = 15 * 1024 * 1024;

	// data
	UserInfo mUserInfo = null;

	final boolean mIsDebug = true;

	// UI
	TextView tvTitle = null;
	Button btnCancel = null;
	Button btnSave = null;
	TextView tvTipBox = null;
	LinearLayout llAdd = null;
	LinearLayout ll_SelectTag = null;
	EditText edtTitle = null;
	EditText edtDesc = null;
	ImageView btnAddPic = null;
	LinearLayout ll_itemType = null;
	LinearLayout ll_Promotion = null;

	/**
	 * Each picker stays null until its HTTP list arrives and parses. upload tests for null, so a
	 * failed category load skips the category check.
	 */
	GridViewRadio gvrItemType = null;
	GridViewRadio gvrPromotion = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Log.i(TAG, "onCreate...");
		setContentView(R.layout.activity_tab_play_new);

		// Kept for dialogs and views that are created later inside HTTP callbacks.
		mContext = this;
		WoWApplication.getInstance().addActivity(this);
		mUserInfo = GlobalData.getUserInfo();

		// Must be read before initActivity, because setTabTitle calls equals on it.
		strType = this.getIntent().getStringExtra("Type");

		initActivity();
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

	/**
	 * Order matters: initCtrl must bind the views before setTabTitle writes tvTitle and llAdd, and
	 * before initData adds pickers to ll_itemType and ll_Promotion.
	 */
	void initActivity() {
		initCtrl();
		setTabTitle(strType);
		initData();
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy...");
		super.onDestroy();
	}

	/**
	 * Maps the title string to a play type. "发表图片" gives PHOTO_LIBRARY, and "发表视频" gives
	 * VIDEO_LIBRARY; both show llAdd. Any other string, such as "发表文字", gives TEXT and hides
	 * llAdd. The same string becomes the visible title, so showPicOrVideoDialog can branch on
	 * getTabTitle.
	 */
	void setTabTitle(String str) {
		if (str.equals("发表视频")) {
			mPlayType = PLAY_TYPE_VIDEO_LIBRARY;
			showMyAttachAddLayout(true);
		} else if (str.equals("发表图片")) {
			mPlayType = PLAY_TYPE_PHOTO_LIBRARY;
			showMyAttachAddLayout(true);
		} else {
			mPlayType = PLAY_TYPE_TEXT;
			showMyAttachAddLayout(false);
		}
		tvTitle.setText(str);
	}

	String getTabTitle() {
		return tvTitle.getText().toString().trim();
	}

	/**
	 * Clears the text fields and the file list, but leaves any thumbnails in llAdd;
	 * clearUploadInfo resets both.
	 */
	void resetCtrlEmpty() {
		edtTitle.setText("");
		edtDesc.setText("");
		uploadFiles.clear();
	}

	/**
	 * Empty until onCreate copies the "Type" extra.
	 */
	String strType = "";

	void initCtrl() {
		tvTitle = (TextView) findViewById(R.id.txt_title);
		btnCancel = (Button) findViewById(R.id.btn_title_cancel);
		btnSave = (Button) findViewById(R.id.btn_title_save);
		tvTipBox = (TextView) findViewById(R.id.tvTipBox);
		llAdd = (LinearLayout) findViewById(R.id.ll_add);
		ll_SelectTag = (LinearLayout) findViewById(R.id.ll_SelectTag);
		edtTitle = (EditText) findViewById(R.id.edtTitle);
		edtDesc = (EditText) findViewById(R.id.edtDesc);
		btnAddPic = (ImageView) findViewById(R.id.ibAddPic);
		ll_itemType = (LinearLayout) findViewById(R.id.ll_itemType);
		ll_Promotion = (LinearLayout) findViewById(R.id.ll_Promotion);

		// Only these four views are given clickListener here.
		btnCancel.setOnClickListener(clickListener);
		btnSave.setOnClickListener(clickListener);
		ll_SelectTag.setOnClickListener(clickListener);
		btnAddPic.setOnClickListener(clickListener);

	}

	void initData() {
		bindTagType();
		bindTagPromotion();
	}

	void showMyAttachAddLayout(boolean bIsVisiable) {
		if (bIsVisiable) {
			llAdd.setVisibility(View.VISIBLE);
		} else {
			llAdd.setVisibility(View.GONE);
		}
	}

	/**
	 * Requests the category list with no parameters. The progress dialog is shown before posting,
	 * and each callback dismisses it.
	 */
	void bindTagType() {
		String Url = ConfigInfo.Link_SndType;
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = null;
		LogFile.d(TAG, "获取二级分类：" + Url);
		DialogTools.showProcessDialog(mContext);
		// The handler is created on the UI thread, so the library delivers these callbacks there,
		// which lets bindTagType_Result add views directly.
		client.post(Url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				DialogTools.dismissProcessDialog();
				LogFile.v(TAG, "获取二级类型失败:" + responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					DialogTools.dismissProcessDialog();
					LogFile.d(TAG, responseString);

					SndTypeBean sTB = new SndTypeBean();
					sTB.resolveRst(responseString);
					// On a parse failure only a toast is shown, gvrItemType stays null, and upload
					// then does not demand a category.
					if (sTB.isSuc()) {
						ArrayList<SndType> alSndType = sTB.getTypeList();
						for (SndType st : alSndType) {
							LogFile.d(TAG, st.getName());
						}
						bindTagType_Result(alSndType);
					} else {
						LogFile.v(TAG, "获取二级类型失败。" + sTB.getDesc());
						FunCom.showToast("加载分类失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Builds an id-to-name map for the picker. A duplicate id keeps only the last name put for it.
	 */
	void bindTagType_Result(ArrayList<SndType> alSndType) {
		HashMap<String, String> anotherMap = new HashMap<String, String>();

		int len = alSndType.size();
		for (int i = 0; i < len; i++) {
			SndType st = alSndType.get(i);
			String key = st.getId();
			String v = st.getName();
			anotherMap.put(key, v);
		}

		gvrItemType = new GridViewRadio(mContext);
		gvrItemType.initCtrl(anotherMap);
		// Categories are laid out five per row, and promotions two per row.
		gvrItemType.setNumColumns(5);
		ll_itemType.addView(gvrItemType);
		// Logs the picker's initial selection right after it is built.
		String s = gvrItemType.getSelectedValue();
		String snText = gvrItemType.getSelectedText();
		LogFile.d(TAG, "----" + s + ", " + snText);
	}

	/**
	 * Set inside upload from the pickers and sent with the post. Both stay null when their picker
	 * is missing, and the category value is also null when nothing is selected.
	 */
	String WP_SPECIAL_ID = null;
	String WP_TYPE_INDEX = null;

	/**
	 * Same request pattern as bindTagType, but against ConfigInfo.Link_Promotion and filling
	 * gvrPromotion.
	 */
	void bindTagPromotion() {
		String Url = ConfigInfo.Link_Promotion;
		LogFile.d(TAG, Url);
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = null;

		DialogTools.showProcessDialog(mContext);
		client.post(Url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogFile.v(TAG, statusCode + " -获取活动失败：" + responseString);
				DialogTools.dismissProcessDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				try {
					DialogTools.dismissProcessDialog();
					LogFile.d(TAG, responseString);
					PromotionBean pstb = new PromotionBean();
					pstb.resolveRst(responseString);
					if (pstb.isSuc()) {
						ArrayList<PromotionInfo> alist = pstb.getPromotions();
						for (PromotionInfo pi : alist) {
							LogFile.d(TAG, pi.getName() + ", id:" + pi.getId());
						}
						bindTagPromotion_Result(alist);
					} else {
						LogFile.v(TAG, "解析活动xml失败：" + pstb.getDesc());
						FunCom.showToast("加载活动失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * pi.getId() + "" turns the id into a String key whatever its declared type is.
	 */
	void bindTagPromotion_Result(ArrayList<PromotionInfo> alist) {
		HashMap<String, String> anotherMap = new HashMap<String, String>();

		int len = alist.size();
		for (int i = 0; i < len; i++) {
			PromotionInfo pi = alist.get(i);
			anotherMap.put(pi.getId() + "", pi.getName());
		}

		gvrPromotion = new GridViewRadio(mContext);
		gvrPromotion.initCtrl(anotherMap);
		gvrPromotion.setNumColumns(2);
		ll_Promotion.addView(gvrPromotion);
		String s = gvrPromotion.getSelectedValue();
		String snText = gvrPromotion.getSelectedText();
		LogFile.d(TAG, "----" + s + ", " + snText);
	}

	boolean mIsTagVisiable = true;

	/***************
	 * 镜头
	 ***************/
	void openImageCapture() {
		// Shows a landscape hint toast, then asks the camera to write to a new file
		// "upload_<unique>.jpg" under FileHelper.getBasePath(). If anything throws, the message is
		// logged and no camera is launched.
		FunCom.showToast("温馨提示：请采用横屏拍摄，以保证最佳图片效果");
		try {
			String date = FunCom.getUniqueDateString();
			mFile = new File(FileHelper.getBasePath(), "upload_" + date
					+ ".jpg");
			mUri = Uri.fromFile(mFile);
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, PLAY_TYPE_PHOTO_CAPTURE);
		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}
	}

	/***************
	 * 图片库
	 ***************/
	void openImageLibrary() {
		// The picked image comes back as a URI in data.getData().
		Intent innerIntent = new Intent(Intent.ACTION_PICK);
		innerIntent.setType("image/*");
		startActivityForResult(innerIntent, PLAY_TYPE_PHOTO_LIBRARY);
	}

	/***************
	 * 摄影机
	 ***************/
	void openVideoCapture() {
		FunCom.showToast("温馨提示：请采用横屏拍摄，以保证视频质量");
		try {
			// The video file is named "upload<unique>.mp4", with no underscore. Quality 1 requests
			// high quality, 300 is the duration limit in seconds (five minutes), and a
			// reverse-landscape orientation is requested.
			String videoName = FunCom.getUniqueDateString();
			mFile = new File(FileHelper.getBasePath(), "upload" + videoName
					+ ".mp4");
			mUri = Uri.fromFile(mFile);
			Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 300);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION,
					ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			startActivityForResult(intent, PLAY_TYPE_VIDEO_CAPTURE);
		} catch (Exception e) {
			LogFile.v(e.getMessage());
		}
	}

	/***************
	 * 视频库
	 ***************/
	void openVideoLibrary() {
		Intent innerIntent = new Intent(Intent.ACTION_PICK);
		innerIntent.setType("video/*");
		// Wraps the pick in a chooser with no title.
		Intent wrapperIntent = Intent.createChooser(innerIntent, null);
		startActivityForResult(wrapperIntent, PLAY_TYPE_VIDEO_LIBRARY);
	}

	/**
	 * The login check is made first and does not return, so a login result also runs through the
	 * chain below and, matching no play type, reaches super. Each matched play type returns early,
	 * and a cancel shows btnAddPic again. Example: a photo-library pick sets mUri to the content
	 * URI, getResultFile resolves it to a path, and setLocalImage shows it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		LogFile.v(TAG, "onActivityResult... requestCode:" + requestCode
				+ ",resultCode:" + resultCode);
		if (requestCode == REQUEST_PLAY_LOGIN && resultCode == LoginActivity.LOGIN_SUC) {
			try {
				initActivity();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			// Camera intents given EXTRA_OUTPUT may return no data, or no URI. Then mUri keeps the
			// file URI set before launch. Picker results replace it with the chosen item's URI.
			if (data != null && data.getData() != null)
				mUri = data.getData();

			if (requestCode == PLAY_TYPE_PHOTO_CAPTURE) { // 小镜头----------------
				if (resultCode != RESULT_OK) {
					btnAddPic.setVisibility(View.VISIBLE);
					return;
				}
				if (!getResultFile()) {
					FunCom.showToast("拍照失败.");
					return;
				}
				// Only camera photos are rotated. They come straight from the capture file and may
				// carry an EXIF orientation.
				rotateImage();
				setLocalImage(mFile.getAbsolutePath());
				return;
			}

			if (requestCode == PLAY_TYPE_PHOTO_LIBRARY) { // 相册---------------
				if (resultCode != RESULT_OK) {
					btnAddPic.setVisibility(View.VISIBLE);
					return;
				}
				if (!getResultFile()) {
					FunCom.showToast("加载图片失败.");
					return;
				}
				setLocalImage(mFile.getAbsolutePath());
				return;
			}

			if (requestCode == PLAY_TYPE_VIDEO_CAPTURE) { // 摄像机
				if (resultCode != RESULT_OK) {
					btnAddPic.setVisibility(View.VISIBLE);
					return;
				}
				if (!getResultFile()) {
					FunCom.showToast("录制视频失败.");
					return;
				}
				setLocalImage(mFile.getAbsolutePath());
				return;
			}

			if (requestCode == PLAY_TYPE_VIDEO_LIBRARY) { // 视屏库
				if (resultCode != RESULT_OK) {
					btnAddPic.setVisibility(View.VISIBLE);
					return;
				}
				if (!getResultFile()) {
					FunCom.showToast("加载视频失败.");
					return;
				}
				setLocalImage(mFile.getAbsolutePath());
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Offers capture or library by comparing the shown title. which is the row index, so 0 is the
	 * first item and 1 the second. The text title opens nothing.
	 */
	void showPicOrVideoDialog() {
		if ("发表图片".equals(getTabTitle())) {
			final String[] items = new String[] { "拍照", "从相册选择" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0)
								openImageCapture();
							else if (which == 1)
								openImageLibrary();
						}
					});
			builder.show();
		} else if ("发表视频".equals(getTabTitle())) {
			final String[] items = new String[] { "拍视频", "从视频库选择" };
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("请选择")
					.setItems(items, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0)
								openVideoCapture();
							else if (which == 1)
								openVideoLibrary();
						}
					});
			builder.show();
		} else if ("发表文字".equals(getTabTitle())) {

		}
	}

	/**
	 * Content URIs from pickers are resolved to a path by MyTools.getRealPathFromURI. Other URIs,
	 * such as the file URIs built before capture, use getPath. The method returns false only when
	 * mUri is null.
	 */
	boolean getResultFile() {
		mFile = null;
		if (mUri != null) {
			if (mUri.getScheme().equals("content")) {
				mFile = new File(MyTools.getRealPathFromURI(mUri, mContext));
			} else {
				mFile = new File(mUri.getPath());
			}
		}
		if (mFile == null) {
			FunCom.showToast("获取文件失败.");
			return false;
		}
		return true;
	}

	/**
	 * Rotates by the EXIF angle, moves the original aside, then writes the rotated bitmap to the
	 * original path. For example, ".../upload_X.jpg" is renamed to ".../upload_X_old.jpg" and the
	 * new image is saved as ".../upload_X.jpg", so mFile ends up at the same path. The bitmap is
	 * recycled after saving to release its memory.
	 */
	void rotateImage() {
		if (mFile != null) {
			String imgPath = mFile.getPath();

			LogFile.d(TAG, "rotateImage:" + imgPath);
			int degree = FunCom.getExifOrientation(imgPath);
			LogFile.d(TAG, "图片旋转角度degress:" + degree);
			Bitmap m = FunCom.rotateImage(imgPath, degree);

			String newImgPath = imgPath.replace(".jpg", "_old.jpg");
			mFile.renameTo(new File(newImgPath));
			mFile = null;

			FunCom.saveBitmapTo(m, imgPath);

			if (m != null && !m.isRecycled()) {
				m.recycle();
			}
			mFile = new File(imgPath);
		}
	}

	/**
	 * Shared ImageLoader singleton that draws the thumbnails.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Adds a thumbnail sized like btnAddPic; an empty path shows the play drawable instead. It
	 * then moves mFile into uploadFiles. The add button hides once there are five files for photo
	 * types or one for video types.
	 */
	void setLocalImage(String pic) {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		iv.setLayoutParams(btnAddPic.getLayoutParams());
		if (MyTools.isEmpty(pic)) {
			imageLoader.displayImage(
					"drawable://" + R.drawable.play, iv,
					LoadImageOptions.getLocalImageOptions());
		} else {
			imageLoader.displayImage("file://" + pic, iv,
					LoadImageOptions.getLocalImageOptions());
		}

		// llAdd ends with btnAddPic and tvTipBox, the order clearUploadInfo restores, so
		// thumbnails go in just before them. With only those two children idx is 0, and after one
		// thumbnail it is 1.
		int idx = llAdd.getChildCount() - 2;
		iv.setTag(idx);
		iv.setOnClickListener(onAttachDelClick);

		llAdd.addView(iv, idx);

		if (mFile != null) {
			uploadFiles.add(mFile);
			mFile = null;
			mUri = null;

			if ((mPlayType == PLAY_TYPE_PHOTO_CAPTURE || mPlayType == PLAY_TYPE_PHOTO_LIBRARY)
					&& uploadFiles.size() >= 5) {
				btnAddPic.setVisibility(View.GONE);
			}
			if ((mPlayType == PLAY_TYPE_VIDEO_CAPTURE || mPlayType == PLAY_TYPE_VIDEO_LIBRARY)
					&& uploadFiles.size() >= 1) {
				btnAddPic.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Finds the tapped thumbnail's position in llAdd by identity and removes that same index from
	 * uploadFiles and from llAdd. This holds only while thumbnails fill the first positions of
	 * llAdd in the order their files were added. Removing one always shows the add button again.
	 */
	View.OnClickListener onAttachDelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			LogFile.d(TAG, "onDelClick.id:" + v.getId());
			int idx = -1;
			for (int i = 0; i < llAdd.getChildCount(); i++) {
				LogFile.d(TAG,
						i + "--onDelClick.id:" + llAdd.getChildAt(i).getId());
				if (llAdd.getChildAt(i) == v) {
					idx = i;
					break;
				}
			}
			LogFile.d(TAG, "onDelClick.index:" + idx);
			if (idx >= 0) {
				uploadFiles.remove(idx);
				LogFile.d(TAG, "-onDelClick.uploadFiles:" + uploadFiles.size());
				llAdd.removeViewAt(idx);
				btnAddPic.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Checks run in order: a media type needs at least one file, the description must not be
	 * blank, and a category must be selected when its picker exists. Then the text path posts
	 * directly, and the media path queues an entry and finishes at once.
	 */
	void upload() {
		if (uploadFiles.size() <= 0
				&& (mPlayType == PLAY_TYPE_PHOTO_CAPTURE
						|| mPlayType == PLAY_TYPE_PHOTO_LIBRARY
						|| mPlayType == PLAY_TYPE_VIDEO_CAPTURE || mPlayType == PLAY_TYPE_VIDEO_LIBRARY)) {
			FunCom.showToast("请选择你要上传的文件");
			return;
		}

		if ("".equals(edtDesc.getText().toString().trim())) {
			FunCom.showToast("内容不能为空!");
			return;
		}
		// The title field is overwritten with the description, so the text post's title and the
		// entry title both come from edtDesc.
		edtTitle.setText(edtDesc.getText().toString().trim());
		WP_TYPE_INDEX = gvrItemType != null ? gvrItemType.getSelectedValue() : null;
		LogFile.d(TAG, "WP_TYPE_INDEX:" + WP_TYPE_INDEX);
		if (gvrItemType != null) {
			if (WP_TYPE_INDEX == null) {
				FunCom.showToast("请选择标签-分类!");
				return;
			}
		}

		if (gvrPromotion != null) {
			WP_SPECIAL_ID = gvrPromotion.getSelectedValue();
		}

		if (mPlayType == PLAY_TYPE_TEXT) {// 文字
			DialogTools.showProcessDialog(mContext);
			RequestParams params = new RequestParams();
			params.put("action", "PUBLISH_TEXT");
			params.put("UserId", mUserInfo.getUserID());
			params.put("SessionKey", mUserInfo.getSessionKey());
			params.put("title", edtTitle.getText().toString().trim());
			params.put("SndLvl_Id", WP_TYPE_INDEX);
			params.put("Special_Id", WP_SPECIAL_ID);
			AsyncHttpHelper.post(ConfigInfo.Link_Publish_Text, params,
					textUploadCallback);
			FunCom.showToast("正在保存,请稍候...");
		} else {
			File file = null;
			if (uploadFiles.size() > 0
					&& (mPlayType == PLAY_TYPE_PHOTO_CAPTURE
							|| mPlayType == PLAY_TYPE_PHOTO_LIBRARY
							|| mPlayType == PLAY_TYPE_VIDEO_CAPTURE || mPlayType == PLAY_TYPE_VIDEO_LIBRARY)) {
				file = uploadFiles.get(0);
				LogFile.d(TAG,
						"upload.file.getAbsolutePath():"
								+ file.getAbsolutePath());
			}

			// Appends nIdx to the date string, so entries queued from one activity differ even if
			// the date string repeats: "X" becomes "X0", then "X1".
			upEntry = new TransferListEntry();

			String unique = InvolvePageUtil.getUniqueDateString();
			upEntry.setUnique(unique + (nIdx++));
			upEntry.setTitle(edtTitle.getText().toString() + "\n"
					+ edtDesc.getText().toString());

			try {
				upEntry.setLocalPath(file.getAbsolutePath()); // 第一个文件
			} catch (Exception e) {
			}
			upEntry.setFileName(file.getName());

			upEntry.setSndId(WP_TYPE_INDEX);
			upEntry.uploadList.addAll(uploadFiles);
			upEntry.setSpecialId(WP_SPECIAL_ID);
			// Flag 1 marks the entry private.
			upEntry.setPrivateFlag(1); // 私有
			// The upload manager takes the entry, so this activity can finish without waiting for
			// the transfer.
			GlobalData.getUploadManager().transfer(upEntry);

			FunCom.showToast("已添加至上传队列!");
			uploadFiles.clear();
			finish();
		}
	}

	/**
	 * Last entry queued by upload.
	 */
	TransferListEntry upEntry = null;
	private int nIdx = 0;

	/**
	 * Empties llAdd and re-adds btnAddPic then tvTipBox in that order, restoring the two trailing
	 * children that setLocalImage's childCount - 2 relies on.
	 */
	void clearUploadInfo() {
		edtDesc.setText("");
		edtTitle.setText("");
		mFile = null;
		mUri = null;
		uploadFiles.clear();
		llAdd.removeAllViews();
		btnAddPic.setVisibility(View.VISIBLE);
		llAdd.addView(btnAddPic);
		llAdd.addView(tvTipBox);
	}

	/**
	 * Success requires HTTP 200 and a BaseBean that reports isSuc. Any other outcome shows a
	 * failure toast and keeps the screen open with its input.
	 */
	TextHttpResponseHandler textUploadCallback = new TextHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers, String callback) {
			DialogTools.dismissProcessDialog();
			LogFile.d(TAG, statusCode + "文字成功：" + callback);
			if (statusCode == HttpStatus.SC_OK) {
				BaseBean rst = new BaseBean();
				rst.resolveRst(callback);
				if (rst.isSuc()) {
					FunCom.showToast("发布文字成功");
					clearUploadInfo();
					finish();
					return;
				}
			}
			FunCom.showToast("发布文字失败.");
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String callback,
				Throwable error) {
			DialogTools.dismissProcessDialog();
			FunCom.showToast("发布文字失败");
			LogFile.d(TAG, statusCode + "文字失败：" + callback);
		}
	};

	/**
	 * Dispatches on view id. Save wraps upload in a try/catch, so an exception inside upload is
	 * printed instead of ending the click.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_title_cancel:
				finish();
				break;
			case R.id.btn_title_save:
				try {
					upload();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.ibAddPic:
				showPicOrVideoDialog();
				break;
			case R.id.ibtnClose:
				if ("".equals(getTabTitle()) || mPlayType == -1)
					finish();
				break;
			}
		}
	};

}
