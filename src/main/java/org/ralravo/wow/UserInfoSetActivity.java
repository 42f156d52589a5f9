/*
 * Shows the signed-in user's profile rows (head picture, nickname, sex, phone, address, password,
 * signature) from GlobalData and lets each one be changed. Text rows open UserInfoEditActivity
 * with a request code that is also sent as the "action" extra. The head row goes to the camera or
 * gallery, then to UserHeadCutActivity, and every result arrives in onActivityResult. mFile and
 * mUri carry the chosen picture from the launching method to that result handler. After a
 * successful crop or an edit, reloadData re-reads the global user, asks the server for space info
 * (which can replace the head picture or log the user out) and refills every row.
 */
package org.ralravo.wow;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.apache.http.Header;
import org.ralravo.wow.Entity.BlogSpaceInfo;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Entity.UserSpaceInfo;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Lib.WoWApplication;
import org.ralravo.wow.Util.FileHelper;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.Xml.BlogSpaceInfoHandler;

public class UserInfoSetActivity extends Activity {

	private static final String TAG = "UserInfoSetActivity";

	LinearLayout userInfoItem_head;
	LinearLayout userInfoItem_nick;
	LinearLayout userInfoItem_sex;
	LinearLayout userInfoItem_phone;
	LinearLayout userInfoItem_address;
	LinearLayout userInfoItem_password;
	LinearLayout userInfoItem_signature;
	
	LinearLayout btnReturn = null;
	ImageView iv_head = null;
	/**
	 * Snapshot of GlobalData's user, taken in onCreate and again in reloadData; when it is null
	 * the text rows keep whatever the layout gave them.
	 */
	UserInfo mUserInfo = null;
	Context mContext;

	/**
	 * Request codes passed to UserHeadCutActivity, chosen by where the picture came from;
	 * onActivityResult handles both the same way.
	 */
	static final int REQUEST_PIC_CUT_CAPTURE = 10;
	static final int REQUEST_PIC_CUT_LIBRARY = 11;
	/**
	 * Kept apart from the edit request codes (1 to 7) below, which come back to the same
	 * onActivityResult.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 12;// 用户头像-相机获取
	private static final int REQUEST_PHOTO_LIBRARY = 13;// 用户头像-图库获取
	private static final int REQUEST_VIDEO_LIBRARY = 14;
	private static final int REQUEST_VIDEO_CAPTURE = 15;
	private static final int REQUEST_SDCARD = 16;

	/**
	 * Each is both the request code and the "action" extra sent to UserInfoEditActivity, so the
	 * result comes back to the matching case in onActivityResult's switch.
	 */
	protected static final int REQUEST_HEAD_EDIT = 1;
	protected static final int REQUEST_NICK_EDIT = 2;
	protected static final int REQUEST_SEX_EDIT = 3;
	protected static final int REQUEST_PHONE_EDIT = 4;
	protected static final int REQUEST_ADDRESS_EDIT = 5;
	protected static final int REQUEST_PASSWORD_EDIT = 6;
	protected static final int REQUEST_SIGNATURE_EDIT = 7;
	
	/**
	 * Picture file and URI shared between openImageCaptureMenu and onActivityResult; they are
	 * overwritten on each pick and are never cleared afterwards.
	 */
	private File mFile = null;
	private Uri mUri = null;

	/**
	 * 1024 * 1024 * 15 = 15,728,640 bytes; larger files are refused with a toast that reads
	 * 15.0MB.
	 */
	int FILE_MAX_LENGTH = 1024 * 1024 * 15;

	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_userinfoset);
		mContext = this;
		WoWApplication.getInstance().addActivity(this);
		mUserInfo = GlobalData.getUserInfo();

		initCtrl();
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
	 * Looks up the views, routes the back button and every row to clickListener, then fills them
	 * through loadData; reloadData calls it again, which rebinds the same listener and refills the
	 * rows.
	 */
	void initCtrl() {

		TextView titleTextView = (TextView) findViewById(R.id.txt_title);
		titleTextView.setText("我的资料");

		btnReturn = (LinearLayout) findViewById(R.id.btn_title_left);
		btnReturn.setOnClickListener(clickListener);

		userInfoItem_head = (LinearLayout) findViewById(R.id.userInfoItem_head);
		
		iv_head = (ImageView) userInfoItem_head.findViewById(R.id.iv_headico);
		
		userInfoItem_nick = (LinearLayout) findViewById(R.id.userInfoItem_nick);
		
		userInfoItem_sex = (LinearLayout) findViewById(R.id.userInfoItem_sex);
		
		userInfoItem_phone = (LinearLayout) findViewById(R.id.userInfoItem_phone);
		
		userInfoItem_address = (LinearLayout) findViewById(R.id.userInfoItem_address);

		userInfoItem_password = (LinearLayout) findViewById(R.id.userInfoItem_password);

		userInfoItem_signature = (LinearLayout) findViewById(R.id.userInfoItem_signature);

		userInfoItem_head.setOnClickListener(clickListener);
		userInfoItem_nick.setOnClickListener(clickListener);
		userInfoItem_sex.setOnClickListener(clickListener);
		userInfoItem_phone.setOnClickListener(clickListener);
		userInfoItem_address.setOnClickListener(clickListener);
		userInfoItem_password.setOnClickListener(clickListener);
		userInfoItem_signature.setOnClickListener(clickListener);
		
		loadData();
	}

	void initHeadIco() {
		String headUrl = null;
		if (mUserInfo != null) {
			headUrl = mUserInfo.getHeadUrl();
		}
		// With no user the URL stays null and is passed as such to FunCom.setHeadIco.
		LogFile.d(TAG, "headUrl:" + headUrl);

		FunCom.setHeadIco(headUrl, iv_head);
	}

	void loadData() {

		initHeadIco();

		if (mUserInfo != null) {
			
			TextView tv;
			tv = (TextView) userInfoItem_phone.findViewById(R.id.tvPhone);
			tv.setText(mUserInfo.getPhone());
			
			tv = (TextView) userInfoItem_nick.findViewById(R.id.tvNick);
			tv.setText(mUserInfo.getNickName());
			
			tv = (TextView) userInfoItem_sex.findViewById(R.id.tvSex);
			tv.setText(mUserInfo.getSex());
			
			tv = (TextView) userInfoItem_address.findViewById(R.id.tvAddress);
			tv.setText(mUserInfo.getAddress());

			tv = (TextView) userInfoItem_password.findViewById(R.id.tvPassword);
			tv.setText(mUserInfo.getPassword());

			tv = (TextView) userInfoItem_signature.findViewById(R.id.tvSignature);
			tv.setText(mUserInfo.getSignature());
		}
	}

	/**
	 * GetUserSpaceInfo only starts the request, and initCtrl runs before the reply, so the space
	 * head picture from the server replaces the one drawn here once it arrives.
	 */
	void reloadData() {
		mUserInfo = GlobalData.getUserInfo();
		
		GetUserSpaceInfo();

		initCtrl();
	}
	
	void showImgPickDialog() {
		String items[] = new String[] { "相机", "图库" };
		new AlertDialog.Builder(this).setTitle("请选择").setItems(items, selSource)
				.show();
	}

	/**
	 * Indices follow the items array in showImgPickDialog: 0 opens the camera, 1 the gallery; any
	 * other index does nothing.
	 */
	DialogInterface.OnClickListener selSource = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0)
				openImageCaptureMenu();
			else if (which == 1)
				openPhotoLibraryMenu();
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			int id = view.getId();
			switch (id) {
			case R.id.btn_title_left:
				finish();
				break;
			case R.id.userInfoItem_head:
				showImgPickDialog();
				break;
			case R.id.userInfoItem_nick:
				Intent intent;
				// The same code is sent as "action" and used as the request code, so the editor
				// knows which field to edit and its result reaches the matching case.
				intent = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
				intent.putExtra("action", REQUEST_NICK_EDIT);
				startActivityForResult(intent, REQUEST_NICK_EDIT);
				break;
			case R.id.userInfoItem_sex:
				intent = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
				intent.putExtra("action", REQUEST_SEX_EDIT);
				startActivityForResult(intent, REQUEST_SEX_EDIT);
				break;
			case R.id.userInfoItem_signature:
				intent = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
				intent.putExtra("action", REQUEST_SIGNATURE_EDIT);
				startActivityForResult(intent, REQUEST_SIGNATURE_EDIT);
				break;
			case R.id.userInfoItem_phone:
				intent = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
				intent.putExtra("action", REQUEST_PHONE_EDIT);
				startActivityForResult(intent, REQUEST_PHONE_EDIT);
				break;
			case R.id.userInfoItem_address:
				intent = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
				intent.putExtra("action", REQUEST_ADDRESS_EDIT);
				startActivityForResult(intent, REQUEST_ADDRESS_EDIT);
				break;
			case R.id.userInfoItem_password:
				intent = new Intent(UserInfoSetActivity.this, UserInfoEditActivity.class);
				intent.putExtra("action", REQUEST_PASSWORD_EDIT);
				startActivityForResult(intent, REQUEST_PASSWORD_EDIT);
				break;
			default:
				break;
			}
		}
	};

	protected void openImageCaptureMenu() {
		try {
			// The millisecond timestamp gives each capture its own name, of the form
			// userhead_yyyyMMdd_HHmmss_SSS.jpg, in FileHelper's base path.
			String date = FunCom.getCurrentDatetime("yyyyMMdd_HHmmss_SSS");
			mFile = new File(FileHelper.getBasePath(), "userhead_" + date
					+ ".jpg");
			mUri = Uri.fromFile(mFile);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT tells the camera to write the full picture to mUri; because the result
			// may carry no URI, onActivityResult falls back to the mUri stored here.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

		} catch (Exception e) {
			// On any failure only the message is logged and no camera is started.
			LogFile.v(e.getMessage());
		}
	}

	protected void openPhotoLibraryMenu() {
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, REQUEST_PHOTO_LIBRARY);
	}

	/**
	 * fromFlag becomes the request code, so the crop result comes back as 10 or 11 depending on
	 * the picture's source.
	 */
	void gotoHeadPicCut(String picPath, int fromFlag) {
		Intent i = new Intent(UserInfoSetActivity.this,
				UserHeadCutActivity.class);
		i.putExtra("LocalPicPath", picPath);
		startActivityForResult(i, fromFlag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG,
				"onActivityResult-"
						+ String.format("requestCode:%d, resultCode:%d",
								requestCode, resultCode));

		// This replaces the capture target with the URI returned by the picker or camera, but only
		// when one was returned (a camera may return only a thumbnail).
		if (data != null && data.getData() != null) {
			mUri = data.getData();
		}

		// Crop result: RESULT_OK reloads everything; any other result does nothing. Either way the
		// method returns before the size check and the edit switch.
		if (requestCode == REQUEST_PIC_CUT_CAPTURE
				|| requestCode == REQUEST_PIC_CUT_LIBRARY) {
			if (resultCode != RESULT_CANCELED) {
				if (resultCode == RESULT_OK) {
					reloadData();
				}
			}
			return;
		} else if (requestCode == REQUEST_IMAGE_CAPTURE
				|| requestCode == REQUEST_VIDEO_CAPTURE) {
			if (resultCode == RESULT_OK) {
				mFile = null;
				if (mUri != null) {
					// content URIs are turned into a filesystem path by
					// MyTools.getRealPathFromURI; other schemes use the URI's own path.
					if (mUri.getScheme().equals("content")) {
						mFile = new File(MyTools.getRealPathFromURI(mUri, this));
					} else {
						mFile = new File(mUri.getPath());
					}
				}
				// mFile can be null here only when mUri was null, so the toast appears when the
				// camera returned no URI and none was stored.
				if (mFile != null) {
					gotoHeadPicCut(mFile.getAbsolutePath(),
							REQUEST_PIC_CUT_CAPTURE);
					return;
				} else {
					FunCom.showToast("拍照失败.");
				}
			}
		} else if (requestCode == REQUEST_PHOTO_LIBRARY
				|| requestCode == REQUEST_VIDEO_LIBRARY) {
			if (resultCode == RESULT_OK) {
				mFile = null;
				if (mUri != null) {
					if (mUri.getScheme().equals("content")) {
						mFile = new File(MyTools.getRealPathFromURI(mUri, this));
					} else {
						mFile = new File(mUri.getPath());
					}
				}
				// As with the camera, a resolved file goes to the cropper and the method returns;
				// without a URI the code falls through silently.
				if (mFile != null) {
					gotoHeadPicCut(mFile.getAbsolutePath(),
							REQUEST_PIC_CUT_LIBRARY);
					return;
				}
			}
		} else if (requestCode == REQUEST_SDCARD) {
			if (resultCode == RESULT_OK) {
				mUri = data.getData();
				// If no real path is found, the URI's own path is used; if that is also empty, a
				// toast is shown and the method returns before the shared handling below.
				String str = MyTools.getRealPathFromURI(mUri, this);

				if (MyTools.isEmpty(str)) {
					str = mUri.getPath();
				}

				if (MyTools.isEmpty(str)) {
					Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
					return;
				}

				mFile = new File(str);
				if (mFile == null) {
					Toast.makeText(this, "获取文件失败...", Toast.LENGTH_SHORT).show();
				}
			}
		}

		// Reached by every result not returned above, including the edit codes. A 20 MB file, for
		// example, exceeds the 15 MB limit, so only the toast is shown and the preview, reload and
		// switch are skipped.
		if (resultCode == RESULT_OK && mFile != null
				&& mFile.length() > FILE_MAX_LENGTH) {
			FunCom.showToast("您选择的文件体积过大，请重新选择。(最大体积为："
					+ FILE_MAX_LENGTH / 1024.0 / 1024.0 + "MB)");
		} else {
			// mFile is a field, so here it still holds the last resolved picture even when the
			// result belongs to another request code.
			if (mFile != null && resultCode != RESULT_CANCELED) {
				setPicToImageView(iv_head, mFile);
			}

			if(resultCode == RESULT_OK && data != null){
				try {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						// -1 when the key is absent; only a value of 1 triggers a reload and skips
						// the switch below.
						int UserHeadCut = bundle.getInt("UserHeadCut",-1);
						Log.v(TAG,"fromUserHeadCut:"+UserHeadCut);
						if(UserHeadCut==1){
							reloadData();
							return;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			// Edit results reload whatever the resultCode was, so a cancelled edit also refetches;
			// REQUEST_HEAD_EDIT only logs.
			switch (requestCode) {
			case REQUEST_HEAD_EDIT:
				try {
					LogFile.d(TAG, "USER_HEAD_EDIT");
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REQUEST_NICK_EDIT:
				
				reloadData();
				break;
			case REQUEST_SEX_EDIT:
				reloadData();
				break;
			case REQUEST_SIGNATURE_EDIT:
				reloadData();
				break;
			case REQUEST_PHONE_EDIT:
				reloadData();
				break;
			case REQUEST_ADDRESS_EDIT:
				reloadData();
				break;
			case REQUEST_PASSWORD_EDIT:
				reloadData();
				break;
			default:
				
				break;
			}
		}
	}
	
	/**
	 * Asynchronous GET of Link_PowerInterface + "PowerClient.aspx?action=GetUserInfo&userId=" +
	 * the global user's ID; the reply is handled by GetUserSpaceInfoCallback.
	 */
	private void GetUserSpaceInfo() {
		
		UserInfo userInfo = GlobalData.getUserInfo();
		StringBuilder url = new StringBuilder();
		url.append(ConfigInfo.Link_PowerInterface).append(
				"PowerClient.aspx?action=GetUserInfo&").append("userId=")
				.append(userInfo.getUserID());
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url.toString(), GetUserSpaceInfoCallback);
	}
	
	TextHttpResponseHandler GetUserSpaceInfoCallback = new TextHttpResponseHandler() {

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {

			// On failure the error is only printed, and the screen keeps what loadData drew.
			System.out.println("onFailure:" + throwable + " statusCode:"
					+ statusCode);

		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {

			// The XML reply is parsed into BlogSpaceInfo; a null result skips both the picture
			// update and the status check.
			BlogSpaceInfo info = BlogSpaceInfoHandler
					.GetUserSpaceInfoForXml(responseString);
			UserSpaceInfo user = null;
			if (info != null) {
				user = info.getUserSpaceInfo();
				
				// Replaces the head picture that initHeadIco set with the space head URL from the
				// server.
				imageLoader.displayImage(user.getSpaceHeadUrl(), iv_head, LoadImageOptions.getLocalImageOptions(70));
			}
			try {
				if(user!=null)
				{
					// Any status other than the string "1", including null, counts as stopped: a
					// toast is shown and the global user is logged out.
					if(!"1".equals(user.getUserStatus()))
					{
						FunCom.showToast("抱歉，您的账号已停用！");
						UserInfo userInfo = GlobalData.getUserInfo();
						userInfo.LogOut();
					}	
				}					
			} catch (Exception e) {
				LogFile.v(e);
			}

		}
	};
	
	private void setPicToImageView(ImageView mImageView, File mFile) {
		imageLoader.displayImage("file://"+mFile.getAbsolutePath(), mImageView, LoadImageOptions.getLocalImageOptions(70));

	}
}
