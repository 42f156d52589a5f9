/*
 * Constants and small helpers for live streaming. They cover stats keys, handler message and
 * record status codes, request and dialog codes, share flags and camera lookup. The camera helpers
 * query android.hardware.Camera directly. camera_width and camera_height are read once from the
 * global config when the class loads and keep those values unless reassigned.
 */
package org.ralravo.wow.Util;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.widget.ImageView;
import android.widget.Toast;

import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;

public class LiveUtil {

	private final static String TAG = "LiveUtil";
	/**
	 * 视频日志格式常量
	 */
	public static final String AUDIO_KBPS = "akbps";
	public static final String DELAY_PACKETS = "delayPackets";
	public static final String FLOW = "flow";
	public static final String SPEED = "speed";
	public static final String VIDEO_FPS = "vfps";
	public static final String VIDEO_KBPS = "vkbps";

	/**
	 * 录制监听Handler Msg
	 */
	public static final int START_LIVE = 6;
	public final static int UPDATE_RECORD_TIME = 5;
	public static final int RECORD_STATUS_INIT = 0;
	public static final int RECORD_STATUS_RECORDING = 1;
	public static final int RECORD_STATUS_STOP = 2;
	public static final int LIVE_STREAM_ORIENTATION = 1;

	/**
	 * RequestCode
	 */
	public static final int REQUEST_CODE_LIVE_CONTACT = 100;
	public static final int REQUEST_CODE_LIVE = 101;
	public static final int REQUEST_CODE_SHARE = 102;

	/**
	 * 直播公开分享的flag字段
	 */
	public static final String LIVE_SHARE_PRIVATE = "0";
	public static final String LIVE_SHARE_PUBLIC = "1";

	/**
	 * Dialog
	 */
	public static final int LIVE_EXIT_CONFIRM = 1;
	public static final int DIALOG_ADD_CONTACTS = 2;
	
	public static int camera_width = GlobalData.getConfig().getVideoWidth();
	public static int camera_height = GlobalData.getConfig().getVideoHeight();

	public static void setSignal(int temp,ImageView img_signal){
	}

	/**
	 * Scans every camera and keeps the last one facing the requested way, since each match
	 * overwrites cameraId. With no match it falls back to camera 0. With no cameras at all it
	 * shows a toast and returns -1.
	 */
	public static int getDefaultCameraId(Context context, boolean isBackCamera) {
		int cameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && isBackCamera) {
				cameraId = i;
				LogFile.d(TAG, "摄像头Back-i："+ i );
			}
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && !isBackCamera) {
				cameraId = i;
				LogFile.d(TAG, "摄像头Front-i："+ i );
			}
		}
		if( -1 == cameraId ) {
			if( numberOfCameras > 0 ) {
				cameraId = 0;
			} else {
				Toast.makeText(context, "没有摄像头", Toast.LENGTH_LONG ).show();
			}
		}
		return cameraId;
	}
	/**
	 * The flag is public only when the user's group order is exactly 1. A null user or any other
	 * order gives the private flag.
	 */
	public static String getShareFlag(UserInfo userInfo){
		String share_flag = LIVE_SHARE_PRIVATE;
		if(userInfo!=null && userInfo.getGroupOrder() == 1){
			share_flag = LIVE_SHARE_PUBLIC;
		}
		return share_flag;
	}

	/**
	 * Camera.getNumberOfCameras and getCameraInfo exist only from Gingerbread on, so older systems
	 * return false without touching them. facing is compared with the CameraInfo.facing constants.
	 */
	public static boolean checkCameraFacing(final int facing) {
		if(getSdkVersion() < Build.VERSION_CODES.GINGERBREAD)	
			return false;
	    final int cameraCount = Camera.getNumberOfCameras();
	    Camera.CameraInfo info = new Camera.CameraInfo();
	    for(int i = 0; i < cameraCount; i++) {
	        Camera.getCameraInfo(i, info);
	        if(facing == info.facing) return true;
	    }
	    return false;
	}
	public static int getSdkVersion() {  
	    return android.os.Build.VERSION.SDK_INT; 
	}
}
