/*
 * Helpers for the publish page. They give a label and a list of source choices for each play type,
 * and show a preview of a picked or captured file on a button. The caller's request code decides
 * the preview: codes 2 and 3 decode the file as an image, and any other code shows a play icon on
 * black.
 */
package org.ralravo.wow.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.ralravo.wow.Lib.LoadImageOptions;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.R;
import org.ralravo.wow.UI.InvolvementPage;

public class InvolvePageUtil {
	/**
	 * Request codes shared with the page's result handling. The preview methods below treat only
	 * REQUEST_IMAGE_CAPTURE and REQUEST_PHOTO_LIBRARY as images.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 2; //回调相机拍摄
	public static final int REQUEST_PHOTO_LIBRARY = 3;
	public static final int REQUEST_VIDEO_LIBRARY = 4;
	public static final int REQUEST_VIDEO_CAPTURE = 5; 
	public static final int REQUEST_SDCARD = 6; 
	
	private static final String TAG = "WOW.Util.InvolvePageUtil";
	/**
	 * These labels are the entries returned by getDialogData_From.
	 */
	final static String FROM_CAMERA = "相机";
	final static String FROM_PICTRUE = "图片";
	final static String FROM_VIDEO = "拍视频";
	final static String FROM_VIDEO_LIBRARY = "视频库";
	
	Context mContext;
	
	public InvolvePageUtil(){}
	public InvolvePageUtil(Context mContext){
		this.mContext = mContext;
	}
	/**
	 * Any play type not listed gets the generic label.
	 */
	public static String getPlayTypeDesc(int playType){
		String desc;
		switch (playType) {
		case InvolvementPage.PLAY_TYPE_PHOTO:
			desc = "发布照片";
			break;
		case InvolvementPage.PLAY_TYPE_VIDEO:
			desc = "发布视频";
			break;
		case InvolvementPage.PLAY_TYPE_TEXT:
			desc = "发布文字";
			break;		
		default:
			desc = "玩拍";
			break;
		}
		return desc;
	}
	/**
	 * Photo offers camera and gallery, and video offers recording and the video library. Text gets
	 * an empty array, never null, and any other type gets all four choices.
	 */
	public static String[] getDialogData_From(int playType){
		String[] sel = new String[0];
		if (playType == InvolvementPage.PLAY_TYPE_PHOTO) {	
			sel = new String[] { FROM_CAMERA, FROM_PICTRUE  };
		} else if (playType == InvolvementPage.PLAY_TYPE_VIDEO) {
			sel = new String[] { FROM_VIDEO, FROM_VIDEO_LIBRARY};
		} else if (playType == InvolvementPage.PLAY_TYPE_TEXT) {
			// 发布文字时没有可选来源
		} else {
			sel = new String[] { FROM_CAMERA, FROM_PICTRUE , FROM_VIDEO, FROM_VIDEO_LIBRARY};
		}
		return sel;
	}
	
	public static String getUniqueDateString(){
		return FunCom.getUniqueDateString();
	}
	
	/**
	 * For image codes the shared ImageLoader loads the URI asynchronously, using the local image
	 * options.
	 */
	public static void setImageCapture(ImageView button,String  uri,int requestCode){
		if (requestCode == REQUEST_IMAGE_CAPTURE
				|| requestCode == REQUEST_PHOTO_LIBRARY) {
			DisplayImageOptions  imageOptions= LoadImageOptions.getLocalImageOptions();
			ImageLoader.getInstance().displayImage(uri, button,
					imageOptions);
		}
		else {
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			button.setImageResource(R.drawable.play);
			button.setBackgroundResource(R.color.black);
		}
	}
	
	public static void setImageButtonSelect(ImageButton button,int requestCode,String filePath,int btnAddWidth){
		LogFile.d(TAG, "selFrom:"+requestCode+", filePath:"+filePath+", btnAddWidth:"+btnAddWidth);
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	// Decodes in two passes. The first reads only the bounds; the second decodes with a
    	// subsample taken from the width.
    	if (requestCode == REQUEST_IMAGE_CAPTURE
				|| requestCode == REQUEST_PHOTO_LIBRARY) {
    		options.inJustDecodeBounds = true; 
    		options.inPurgeable = true;
    		options.inInputShareable = true; 
    		options.inPreferredConfig = Bitmap.Config.RGB_565; 
    		options.inSampleSize = 1;
    		// With inJustDecodeBounds set, this call fills only outWidth and outHeight and returns
    		// no pixels.
    		Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
    		// Uses integer division. A 1080-pixel photo on a 200-pixel button gives 5, which the
    		// decoder rounds down to 4. A result of 0 or 1 decodes at full size, and a btnAddWidth
    		// of 0 throws ArithmeticException.
    		int scale = options.outWidth/btnAddWidth;
    		
    		options.inJustDecodeBounds = false; 
    		options.inPurgeable = true;
    		options.inInputShareable = true; 
    		options.inPreferredConfig = Bitmap.Config.RGB_565; 
    		options.inSampleSize = scale;
    		
    		Bitmap bmShow = BitmapFactory.decodeFile(filePath, options);     		
			button.setImageBitmap(bmShow);
		}
		else {
			button.setScaleType(ImageView.ScaleType.FIT_CENTER);
			button.setImageResource(R.drawable.play);
			button.setBackgroundResource(R.color.black);
		}
	}
}
