package org.ralravo.wow.UI;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.R;
import org.ralravo.wow.Util.FunCom;

public class WanPaiAlertDialog {
	protected static final String TAG = "WanPaiAlertDialog";

	Context mContext = null;
	View mView = null;
	ArrayList<HashMap<String, Object>> mList = null;
	ListView mListView = null;

	public AlertDialog dialog = null;

	public WanPaiAlertDialog(Context context, AttributeSet attrs) {
		mContext = context;
		// Inflated without a parent, so layout parameters from the layout's root are not applied.
		mView = LayoutInflater.from(mContext).inflate(R.layout.uc_wanpai_alertdialog, null);

		mList = new ArrayList<HashMap<String, Object>>();

		initPlayMenuData();
	}

	public WanPaiAlertDialog(Context context) {
		this(context, null);
	}

	void initPlayMenuData() {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("ico", R.drawable.wp_paizhaopian);
		hashMap.put("text", "拍照");
		mList.add(hashMap);

		hashMap = new HashMap<String, Object>();
		hashMap.put("ico", R.drawable.wp_paishipin);
		hashMap.put("text", "拍视频");
		mList.add(hashMap);

		hashMap = new HashMap<String, Object>();
		hashMap.put("ico", R.drawable.wp_xiewenzi);
		hashMap.put("text", "写文字");
		mList.add(hashMap);
	}

	/**
	 * Builds and shows a new dialog on every call; the previous one held in the dialog field is
	 * not dismissed, but the view moves from it to the new one.
	 */
	public void setDialog(OnItemClickListener clickPlayTypeListener, OnClickListener cancelListener) {
		SimpleAdapter adapter = null;
		adapter = new SimpleAdapter(mContext, mList, R.layout.uc_list_item_iv_tv, new String[] { "ico", "text" }, new int[] {
				R.id.iv_ico, R.id.tv_title });
		mListView = (ListView) mView.findViewById(R.id.lv_list);
		mListView.setBackgroundColor(Color.WHITE);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(clickPlayTypeListener);

		LinearLayout llbase = (LinearLayout) mView.findViewById(R.id.llbase);
		if (llbase.getParent() != null)
			((ViewGroup) llbase.getParent()).removeView(llbase);

		ImageView ibtnClose = (ImageView) mView.findViewById(R.id.ibtnClose);
		ibtnClose.setVisibility(View.VISIBLE);
		ibtnClose.setOnClickListener(cancelListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(llbase);
		// With cancel disabled and back and search consumed by the key listener, the close image
		// is the only exit the dialog provides.
		builder.setCancelable(false);

		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
					// If the key is either the search or back key, we return true.
					// This means the dialog consumes these keys and hence, the
					// containing activity is unable to use them
					return true;
					// Else, we return false. Now, the Dialog's behavior is
					// unchanged and the parent Activity has access to all keys.
				} else {
					return false;
				}
			}
		});

		dialog = builder.create();

		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.WP_DIY_DialogEffect);

		WindowManager.LayoutParams lp = window.getAttributes();
		// Shifts the dialog relative to its gravity position by the screen height minus 500 dp. On
		// a screen shorter than 500 dp the offset is negative.
		lp.y = FunCom.getScreenSize()[1] - FunCom.dip2px(500);
		LogFile.d(TAG, "lp.y:" + lp.y);
		// requestWindowFeature has to come before show, which is when the content is installed.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}
}
