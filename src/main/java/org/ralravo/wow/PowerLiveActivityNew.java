/*
 * Runs a live broadcast from the device camera. The camera is opened when the preview surface
 * appears, and a preview size is chosen near the configured video width and the screen's aspect
 * ratio. That encode size is published in LiveUtil.camera_width/height. If the intent gave a
 * channel, address and port, the first autofocus pass calls StartLive, which attaches a
 * CameraPreview frame callback and starts the audio thread and the shared LiveUpload thread. A
 * background task polls upload, audio and video counters each second for a status line. Ending
 * through the exit dialog stops those workers, releases the camera, tells the server to stop, then
 * opens MainActivity_New.
 */
package org.ralravo.wow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Size;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Http.HttpException;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.NewPowerLive.AudioRecordRunnable;
import org.ralravo.wow.NewPowerLive.CameraPreview;
import org.ralravo.wow.NewPowerLive.Data.LiveInfo;
import org.ralravo.wow.NewPowerLive.GenericTask;
import org.ralravo.wow.NewPowerLive.LiveUpload;
import org.ralravo.wow.NewPowerLive.TaskAdapter;
import org.ralravo.wow.NewPowerLive.TaskListener;
import org.ralravo.wow.NewPowerLive.TaskParams;
import org.ralravo.wow.NewPowerLive.TaskResult;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.Live;
import org.ralravo.wow.UI.CustomDialog;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.LiveUtil;

@SuppressWarnings("deprecation")
public class PowerLiveActivityNew extends Activity implements SurfaceHolder.Callback {
	private static final String TAG = "PowerLiveActivityNew";
	
	/**
	 * Screen-sized defaults that getOptimalSize overwrites with the chosen camera preview size;
	 * being static, they keep the last computed value across instances.
	 */
	private static int preview_width = 640;
    private static int preview_height = 480;
    private static final boolean ENABLE_SCALE = false;//开启预览数据缩放。
    private static boolean mNeedScale = false;

    private Camera mCamera = null;
    private SurfaceView mSurfaceView = null;
    private SurfaceHolder mSurfaceHolder = null;
    private Thread mAudioThread;
    private Thread mUploadThread;

    private AudioRecordRunnable mAudioRecordRunnable;
    private CameraPreview previewCallback;

    private LiveUpload mLiveUploadRunnable;
    private Thread mAudienceThread = null;
    private Thread mDonghuaThread = null;
    private Boolean threadRun = true;
    private UserInfo mUserInfo = null;
    private String sessionKey = null;
    /**
     * Picks which camera getDefaultCameraId opens; flipped by the switch button and, briefly, by
     * checkCamera.
     */
    private Boolean mIsBackCamera = true;

    RelativeLayout layout_main;
    ImageView iv_btn_flashlight = null;
    ImageView iv_btn_qiehuan = null;
    ImageView iv_btn_close = null;
    ImageView iv_btn_share = null;
    ImageView iv_btn_focus = null;
    TextView tv_video_info = null;
    TextView tv_vierwer_count = null;
    TableLayout tl_control = null;
    /**
     * Channel, address and port come from the launching intent; all three must be set (non-zero,
     * non-empty) before changeCamera will start a broadcast.
     */
    private int channelId = 0;
    private String ipAddress = "";
    private int port = 0;
    private Context mContext;
    LiveInfo mLiveInfo = new LiveInfo();
    /**
     * Torch state; it can only become true on the back camera, and changeCamera reapplies it when
     * the camera is reopened.
     */
    boolean mIsLight = false;
    /**
     * Loop condition of ShowLiveDetailTask; EndLive and onDestroy clear it, so polling ends within
     * one sleep of a second.
     */
    private boolean liveDetailInfoFlag = true;
    /**
     * Last delayPackets value seen by the status listener.
     */
    private int liveSignalDelayCount = 0;
    /**
     * Set by StartLive, so later reopenings of the camera (surface re-created, camera switched) do
     * not start a second broadcast.
     */
    private boolean isLive = false;
    private AlertDialog myDialog = null;
    Integer liveTime = 0;
    View main;
    ImageView imageView;
    Timer timer;
    private AutoFocusCallback autoFocusCallback;
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT); 
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
 

        Intent intent = getIntent();
        // Missing extras fall back to 0 for the numbers and null for the address, which keeps
        // changeCamera from ever starting the broadcast.
        channelId = intent.getIntExtra("channelId", 0);
        ipAddress = intent.getStringExtra("ip");
        port = intent.getIntExtra("port", 0);
        LayoutInflater lif = this.getLayoutInflater();
        main = lif.from(this).inflate(R.layout.activity_powerlive , null);
        main.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        setContentView(main);
       
        mSurfaceView = (SurfaceView)findViewById(R.id.live_surface_camera);

        layout_main = (RelativeLayout)findViewById(R.id.layout_main);
        iv_btn_flashlight = (ImageView)findViewById(R.id.iv_btn_flashlight);
        iv_btn_qiehuan = (ImageView)findViewById(R.id.iv_btn_qiehuan);
        iv_btn_close = (ImageView)findViewById(R.id.iv_btn_close);
        iv_btn_share = (ImageView)findViewById(R.id.iv_btn_share);
        iv_btn_focus = (ImageView)findViewById(R.id.iv_btn_focus);
        tl_control= (TableLayout)findViewById(R.id.tl_control);
        tv_vierwer_count = (TextView)findViewById(R.id.tv_vierwer_count);
        tv_video_info = (TextView)findViewById(R.id.tv_video_info);
        iv_btn_share.setOnClickListener(this.clickListener);
        iv_btn_flashlight.setOnClickListener(this.clickListener);    
        iv_btn_qiehuan.setOnClickListener(this.clickListener);
        iv_btn_close.setOnClickListener(this.clickListener);
        iv_btn_focus.setOnClickListener(this.clickListener);
		
        // Probes both cameras to decide whether the switch button is shown, so it must run after
        // iv_btn_qiehuan has been looked up.
        checkCamera();
        mContext = this;  
        mUserInfo = GlobalData.getUserInfo();
        sessionKey = mUserInfo.getSessionKey();
		// Registers this activity as the surface callback; the camera is actually opened later, in
		// surfaceCreated.
		initSurfaceHolder();
		// These statics outlive the activity, so they are reset for each new session.
		// The status text stays hidden until a sync flag turns true.
		CameraPreview.videoSynFlag = false;
		AudioRecordRunnable.audioSynFlag = false;
		CameraPreview.isBackCamera = mIsBackCamera;
		
		// Polling starts at once and reports zeros for video and audio until StartLive creates the
		// encoders.
		doShowLiveDetail(); 
    }
   
    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View view) {
                int id = view.getId();
                
                switch (id) {

                // A manual refocus: one focus pass whose result is only logged; any camera error,
                // such as no open camera, ends the click.
                case R.id.iv_btn_focus:
                	try {
                	    setFocusModeAuto();
                		{
                		autoFocusCallback = new AutoFocusCallback() {
                			public void onAutoFocus(boolean success, Camera camera) {
                				if (success) {
                				    LogFile.v(TAG, "聚焦成功，启动录像。 ");
                				}
                				else
                				{
                				    LogFile.v(TAG, "聚焦失败，不能启动录像。 ");
                				}
                			}
                			};
                        mCamera.autoFocus(autoFocusCallback);
                		}
                	} 
                	catch (Exception e) {
                		LogFile.v("PowerLiveActivityNewclickListener异常："+e.getMessage());
                	    LogFile.v(e);
                	    return;
                	}
                    break;

                case R.id.iv_btn_share:
                    try{
                    	Log.v(TAG,"调用系统分享");
                        shareLiveTo();
                    }catch(Exception ex){
                    	LogFile.v("PowerLiveActivityNewclickListener异常："+ex.getMessage());
                    	LogFile.v(ex);
                    }
                    break;

                case R.id.iv_btn_qiehuan:
                    try{
                        mIsBackCamera = mIsBackCamera == false ? true : false;
                        
                        if(mIsBackCamera){
                        	CameraPreview.isBackCamera = true;
                        }else{
                        	// Before leaving the back camera, the torch is switched off on it and
                        	// mIsLight is reset, so changeCamera will not request torch mode on
                        	// the front camera.
                        	CameraPreview.isBackCamera = false;
                        	FunCom.setLightOff(mCamera);
							iv_btn_flashlight.setImageResource(R.drawable.live_flash_off);
							mIsLight = false;
                        }
                        // With a broadcast running, the new camera gets the existing CameraPreview
                        // at changeCamera's setPreviewCallback step, so frames keep going to the
                        // same encoder.
                        changeCamera();
                    }catch(Exception ex){
                    	LogFile.v("PowerLiveActivityNewclickListener异常："+ex.getMessage());
                    	LogFile.v(ex);
                    }
                    break;
               
                case R.id.iv_btn_flashlight:
                	try{
                		//前置摄像头不开闪光灯
    					if(!mIsBackCamera){
    						FunCom.setLightOff(mCamera);
							iv_btn_flashlight.setImageResource(R.drawable.live_flash_off);
    						break;
    					}
	                	mIsLight = mIsLight == false ? true : false;
						if(mIsLight){
    					    FunCom.setLightOn(mCamera);
    					    iv_btn_flashlight.setImageResource(R.drawable.live_flash);
						}else{
							FunCom.setLightOff(mCamera);
							iv_btn_flashlight.setImageResource(R.drawable.live_flash_off);
    				        
						}
                	}catch(Exception ex){
                		LogFile.v("PowerLiveActivityNewclickListener异常："+ex.getMessage());
                		LogFile.v(ex);
                	}
                	break;
               
                // Closing asks for confirmation; the dialog's OK button ends the broadcast.
                case R.id.iv_btn_close:
                    try{
						ConfirmExitLive();
                    }catch(Exception ex){
                    	LogFile.v("PowerLiveActivityNewclickListener异常："+ex.getMessage());
                    	LogFile.v(ex);
                    }
                    break;
                default:
                    break;
                }
        }
    };
    
    @Override
    protected void onResume() { 
        super.onResume(); 
        // Analytics session tracking is paired with the lifecycle: resumed here and paused in
        // onPause.
        MobclickAgent.onResume(this);
    } 

    @Override  
    protected void onPause() {
        super.onPause(); 
        MobclickAgent.onPause(this);
    }

    /**
     * Closing the screen by any way other than the exit dialog stops the status polling and
     * releases the camera, and a show that EndLive has not ended stops its upload, audio and
     * video encoder.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        liveDetailInfoFlag = false;
        releaseCamera();
        // previewCallback is non-null only between StartLive and EndLive, so this cleanup runs
        // only for a broadcast that is still live.
        if (previewCallback != null) {
            LiveUpload.getInstance().stop();
            AudioRecordRunnable.running = false;
            previewCallback.Close();
            previewCallback = null;
        }
    }
    
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    	mSurfaceView.invalidate();
    }

    public void surfaceCreated(SurfaceHolder holder) {
    	// The surface format is set before the camera is opened and bound to this holder.
    	mSurfaceHolder.setFormat(PixelFormat.RGBX_8888);
    	
    	// Opens the camera and starts the preview; on the first surface this also leads to
    	// StartLive.
    	changeCamera();
    }

    /**
     * The camera is released with the surface (the screen is left or closed); surfaceCreated
     * opens it again.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
    	releaseCamera();
    }
    
    /**
     * The preview callback is cleared before stopPreview so no frame reaches CameraPreview after
     * release; the null check lets several exit paths call this more than once.
     */
    void releaseCamera(){
    	if(mCamera != null) {
			Log.d(TAG, " --> Realease camera");
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
    }

    void initSurfaceHolder(){
    	mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(this);
		// Camera preview needs push buffers on older Android releases; newer releases set the type
		// themselves and ignore this call.
		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
    
    void changeCamera(){
    	LogFile.d(TAG, "changeCamera...");
    	// A camera can have only one open client, so any camera still held is released before
    	// another is opened.
    	if(mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
    	
    	try{
    		if(mCamera == null) {
				int id = getDefaultCameraId();
				mCamera = Camera.open( id  ); 
				mCamera.stopPreview();
    		}
			initSurfaceHolder();
			mCamera.setPreviewDisplay(mSurfaceHolder);
						
			/* 选择预览尺寸  */
			getOptimalSize();
			
			Camera.Parameters p = mCamera.getParameters();
			p.setPreviewSize(preview_width, preview_height); 
	        int fps = GlobalData.getConfig().getVideoFps();

	        p.getPreviewFormat();
        	int previewFrameRate = p.getPreviewFrameRate();
	        LogFile.v(TAG,"getPreviewFrameRate："+previewFrameRate);
            
            int previewFpsRange[] = new int[2];
            p.getPreviewFpsRange(previewFpsRange);
            LogFile.v(TAG,"getPreviewFpsRange："+previewFpsRange[0]+" - "+previewFpsRange[1]);
            // Device models whose name contains these substrings get a plain frame rate; every
            // other model gets a fixed range in thousandths, e.g. a configured 15 fps becomes the
            // range 15000–15000.
            if(Build.MODEL.indexOf("MT7")>=0||Build.MODEL.indexOf("P6-C00")>=0){
            	p.setPreviewFrameRate(fps);
            	LogFile.v(TAG,"华为mate7：setPreviewFrameRate"+fps);
            } else {
				fps = fps * 1000;
	        	p.setPreviewFpsRange(fps, fps);
				LogFile.v(TAG,"setPreviewFpsRange："+fps);
			}
			mCamera.setPreviewCallback(previewCallback);
			// The torch comes back on when the back camera is opened again for a new surface.
			if (mIsLight)
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			// Size, frame rate and torch are applied in one call; a value the camera rejects
			// throws into the catch below, so the preview never starts.
			mCamera.setParameters(p);
			// getOptimalSize stores the encode size in portrait order when the screen is portrait,
			// so a narrower-than-tall size means the display must be rotated 90 degrees.
			if(LiveUtil.camera_width < LiveUtil.camera_height){
				mCamera.setDisplayOrientation(90);
			}
			mCamera.startPreview();
            if (!isLive && channelId!=0&&port!=0&&ipAddress!=null&&ipAddress.length()>0) {
            	
        		LogFile.v(TAG,"asasdfasdfadsfadsf  ");
        	    setFocusModeAuto();
        		{
        		autoFocusCallback = new AutoFocusCallback() {
        			public void onAutoFocus(boolean success, Camera camera) {
        				if (success) {
        				    StartLive();
        				    LogFile.v(TAG, "聚焦成功，启动录像。 ");
        				}
        				else
        				{
        					StartLive();
        				    LogFile.v(TAG, "聚焦失败，不能启动录像。 ");
        				}
        			}
        			};
                // StartLive runs from the focus callback whether or not focusing succeeded, so the
                // broadcast begins after the first focus attempt.
                mCamera.autoFocus(autoFocusCallback);
        		}
			}
    	}catch(Exception e){
    		LogFile.v(TAG,"设置相机异常"+e.getMessage());
    		e.printStackTrace();
    	}
    }
    
    @SuppressWarnings("deprecation")
	void checkCamera(){
    	int id = getDefaultCameraId();
		mCamera = Camera.open( id );
		getOptimalSize();
		releaseCamera();
		int back_preview_width = preview_width; 
		int back_preview_height = preview_height;
		
		mIsBackCamera = mIsBackCamera == false ? true : false;
		id = getDefaultCameraId();
		mCamera = Camera.open( id );
		getOptimalSize();
		releaseCamera();
		
		//前后摄像头预览尺寸相同时才显示切换按钮
		if(back_preview_width == preview_width && back_preview_height == preview_height) {
			iv_btn_qiehuan.setVisibility(View.VISIBLE);
		} else {
			iv_btn_qiehuan.setVisibility(View.GONE);
		}
		mIsBackCamera = mIsBackCamera == false ? true : false;
    }
    
    private int getDefaultCameraId() {
    	Log.d(TAG, "getDefaultCameraId");
		
    	return LiveUtil.getDefaultCameraId(mContext, mIsBackCamera);
	}
  	
    private Boolean isFocusModeSupported(String focusMode)
    {
	    List<String> supportedFocusModes = mCamera.getParameters().getSupportedFocusModes();
	    // A camera that reports no focus-mode list is treated as supporting none.
	    if(supportedFocusModes == null) return false;
	    return supportedFocusModes.contains(focusMode);
	}

  	private Boolean isFrameRateSupported(int frameRate)
    {
	    List<Integer> previewFrameRates = mCamera.getParameters().getSupportedPreviewFrameRates();
	    if(previewFrameRates != null) {
		    Iterator<Integer> iterator = previewFrameRates.iterator();
		    
		    while (iterator.hasNext()) {
		    	Integer value = iterator.next();
		    	// The Integer is unboxed for this comparison, so equal values match by value.
		    	if(value==frameRate)  return true;
		    }
	    }
	    return false;
	}
    
    /**
     * Among sizes whose width/height ratio is within minRatioTolerance of targetRatio, keeps the
     * smallest width not below w, and returns it only if it exceeds w by less than
     * minDiffTolerance, else null. On equal widths the first one listed wins. Example, w=640 and
     * target 16:9 (1.778) with sizes 1280x720, 960x540, 640x480: tolerance 0.03 leaves 960x540
     * with a difference of 320, which is not below 200, so null. Tolerance 0.13 still excludes
     * 640x480 (1.333). Tolerance 1 with limit 1000 accepts 640x480 with a difference of 0.
     */
    private Size getOptimalSize(List<Size> previewSizes,int w,double targetRatio,double minRatioTolerance,double minDiffTolerance) {  
        Size optimalSize = null;  
        double minDiff = Double.MAX_VALUE;  
        for(Size size : previewSizes) {  
            double ratio = (double) size.width / size.height;  
            if(Math.abs(ratio - targetRatio) > minRatioTolerance) continue;  
            
            if(size.width>=w) {
            	if(size.width-w<minDiff) {
                	optimalSize = size;  
                    minDiff = size.width-w; 
                    LogFile.v(TAG,"ratioTolerance="+minRatioTolerance+" widthTolerance="+minDiffTolerance+" optimalSize："+
        	        		optimalSize.width+"x"+optimalSize.height+" targetWidth="+w+" minDiff="+minDiff+" ratio="+ratio+" targetRatio="+targetRatio);
                }
            }    
        }  
        // When nothing qualified, minDiff is still Double.MAX_VALUE, so null is returned.
        if(minDiff<minDiffTolerance)
        	return optimalSize;  
        else
        	return null;
    }  
    
    /**
     * Sets preview_width/height and LiveUtil.camera_width/height for the open camera. The screen,
     * taken in landscape order, gives the target ratio. The configured video width gives the
     * target width.
     */
    private void getOptimalSize() {
        Camera.Parameters p = mCamera.getParameters(); 
        List<Camera.Size> sizes = p.getSupportedPreviewSizes();
        if(sizes==null) return;
        
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
        int w = wm.getDefaultDisplay().getWidth();
        int h = wm.getDefaultDisplay().getHeight();
        if(w>h) {
        	preview_width = w;//横屏
        	preview_height = h;
        }
        else {
        	preview_width = h;//竖屏
        	preview_height = w;
        }
        double targetRatio = (double)preview_width / preview_height;
        LogFile.v(TAG,"屏幕："+"preview_width="+preview_width+" preview_height="+preview_height+" targetRatio="+targetRatio);
        
        int targetWidth = GlobalData.getConfig().getVideoWidth();
        // Three passes with wider limits: ratio within 0.03 then 0.13 with a 200-pixel width
        // margin, then any ratio within 1 and a 1000-pixel margin. If all fail, the preview stays
        // at the screen size.
        Size optimalSize = getOptimalSize(sizes,targetWidth,targetRatio,0.03D,200D);
		if(optimalSize==null) {
			optimalSize = getOptimalSize(sizes,targetWidth,targetRatio,0.13D,200D);
			if(optimalSize==null) {
				optimalSize = getOptimalSize(sizes,targetWidth,targetRatio,1D,1000D);
			}
		}
		if(optimalSize != null) {
			preview_width = optimalSize.width;
			preview_height = optimalSize.height; 
		}
		double previewRatio = (double)preview_width / preview_height;
		LogFile.v(TAG,"选取："+"preview_width="+preview_width+" preview_height="+preview_height+" previewRatio="+previewRatio);
	
        // The encode size is the preview size, with width and height swapped on a portrait screen
        // so they match the screen's orientation.
        if(Math.abs(previewRatio - targetRatio) <= 0.13) {//如果宽高比在允许的范围内，则不缩放。
        	 mNeedScale = false;
	         if(w>h) {
	        	 LiveUtil.camera_width = preview_width;//横屏
	        	 LiveUtil.camera_height = preview_height;
	         }
	         else {
	        	 LiveUtil.camera_width = preview_height;//竖屏
	        	 LiveUtil.camera_height = preview_width;
	         }
        } else { //如果宽高比不在允许的范围内，则重新选取。此处不缩放。
        	//放宽误差比到13%
        	optimalSize = getOptimalSize(sizes,targetWidth,targetRatio,0.13D,1000D);
    		if(optimalSize != null) {
    			preview_width = optimalSize.width;
    			preview_height = optimalSize.height; 
    		}
    		previewRatio = (double)preview_width / preview_height;
    		LogFile.v(TAG,"重新选取："+"preview_width="+preview_width+" preview_height="+preview_height+" previewRatio="+previewRatio);
	        	mNeedScale = false;
	        	LogFile.v(TAG,"缩放已禁用。");
        		int camera_width = preview_width;
        		// preview_height*preview_width/preview_width yields preview_height, so in this
        		// branch too the encode size equals the preview size.
        		int camera_height = preview_height*camera_width/preview_width;
                if(w>h) {
                	LiveUtil.camera_width = camera_width;//横屏
                	LiveUtil.camera_height = camera_height;
                }
                else {
                	LiveUtil.camera_width = camera_height;//竖屏
                	LiveUtil.camera_height = camera_width;
                }
	    }
        
		LogFile.v(TAG,"编码参数："+"LiveUtil.camera_width="+LiveUtil.camera_width+" LiveUtil.camera_height="+LiveUtil.camera_height);

	}
    
    /**
     * Sets auto focus mode, which autoFocus needs to run a focus pass, on a camera that supports
     * it. A fixed-focus camera keeps its mode; its autoFocus reports success at once.
     */
    private void setFocusModeAuto() {
        if (!isFocusModeSupported(Camera.Parameters.FOCUS_MODE_AUTO)) return;
        Camera.Parameters p = mCamera.getParameters(); 

        p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        mCamera.setParameters(p);	
        
        LogFile.v(TAG,"setFocusModeAuto："+Camera.Parameters.FOCUS_MODE_AUTO);
    }

    /**
     * Prefers continuous-video focus; a camera without it is set to auto focus and runs one focus
     * pass, whose result is only logged.
     */
    private void setFocusModeOptimal() {
        Camera.Parameters p = mCamera.getParameters(); 

        	String focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
    	boolean isFocusModeContinuousVideo = isFocusModeSupported(focusMode);
    
		if(isFocusModeContinuousVideo) {
			p.setFocusMode(focusMode);
			LogFile.v(TAG,"setFocusModeOptimal："+focusMode);
		} else {
			p.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			LogFile.v(TAG,"setFocusModeOptimal：FOCUS_MODE_AUTO");
		}
		
        mCamera.setParameters(p);
		
		//不支持连续对焦时手动对焦一次
		if(!isFocusModeContinuousVideo) {
			autoFocusCallback = new AutoFocusCallback() {
				public void onAutoFocus(boolean sussess, Camera camera) {
	                LogFile.v(TAG, "Camera autoFocus " + sussess);
	            }
			};
	        mCamera.autoFocus(autoFocusCallback);
		}
    }
    
    /**
     * Does nothing without an open camera. It fills mLiveInfo from the intent values, the encode
     * size and the session key, then attaches a CameraPreview built with that size so preview
     * frames feed the video encoder.
     */
    void StartLive(){
        if (mCamera != null) {
					
            mLiveInfo.setChannelId(channelId);
            mLiveInfo.setIpAddress(ipAddress);
            mLiveInfo.setPort(port);
            mLiveInfo.setWidth(LiveUtil.camera_width);
            mLiveInfo.setHeight(LiveUtil.camera_height);
            mLiveInfo.setSessionKey(sessionKey);
			//camera_width,camera_height:UI界面设定初始参数时获得。
			Camera.Parameters p = mCamera.getParameters(); 
            final int camera_width = LiveUtil.camera_width;
            final int camera_height = LiveUtil.camera_height;
            previewCallback = new CameraPreview(camera_width, camera_height,mCamera);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.setParameters(p);
			
            mAudioRecordRunnable = new AudioRecordRunnable();
            mAudioThread = new Thread(mAudioRecordRunnable);
            // Both workers are daemon threads, so they do not keep the process alive; they are
            // stopped through the static running flag and LiveUpload.stop.
            mAudioThread.setDaemon(true);
            mAudioThread.start();
            // LiveUpload is one shared instance, the same one EndLive, onDestroy and the status
            // task reach through getInstance.
            mLiveUploadRunnable = LiveUpload.getInstance();
            mLiveUploadRunnable.setLiveInfo(mLiveInfo);
            mUploadThread = new Thread(mLiveUploadRunnable);
            mUploadThread.setDaemon(true);
            mUploadThread.start();
  
            isLive = true;
         }
    }

    /**
     * The progress dialog stays until the server's reply reaches doStopLive. The order is polling,
     * upload, audio, camera, encoder, then the server request.
     */
    void EndLive(){
        CustomDialog.startProgressDialog(mContext, "处理中,请稍候");
        liveDetailInfoFlag = false;
        LiveUpload.getInstance().stop();
        AudioRecordRunnable.running = false;
        // When called from the exit dialog the camera was already released there, so this block is
        // skipped.
        if (mCamera != null) 
        {
			
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            System.gc();
        }
        if (previewCallback != null) 
        {
            previewCallback.Close();
            previewCallback = null;
            System.gc();
        }
        doStopLive();
    }
    
  //停止视屏
    private void doStopLive() {
		LogFile.v("PowerLiveActivityNew.doStopLive();");
		Live live = new Live(GlobalData.getConfig().getLiveUrl());
		// Stops the broadcast on the server for the channel in mLiveInfo; doOver closes the
		// progress dialog and leaves the screen, and doProcess ignores progress.
		live.stopLive(mLiveInfo.getChannelId(), sessionKey, new IProtocolUIUpdate() {
			
			@Override
			public void doProcess(long arg0, long arg1, Object arg2) {
			}
			
			@Override
			public void doOver(Object arg0) {
				Map<String,String> hashMap = new HashMap<String,String>();
				hashMap.put("直播", "直播");
				CustomDialog.stopProgressDialog();
				
				redirectTo();
			}
		});
	}
    
    /**
     * Releases any camera still open, then opens the main screen; if that fails the error is
     * logged and the activity still finishes.
     */
    private void redirectTo() {
        if(mCamera != null) {
            Log.d(TAG, " --> Realease camera");
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        try
        {
            Intent intent = new Intent(mContext,MainActivity_New.class);
            startActivity(intent);
        }
        catch(Exception e)
        {
        	LogFile.d(TAG,"跳转MainActivity异常."+e.getMessage());
        	LogFile.v(e);
        }
        System.gc();
        finish();
	}
    
    void shareLiveTo()
    {
        // A channel id of 0 means no channel came with the intent, so there is nothing to share
        // yet.
        if(mLiveInfo.getChannelId() == 0)
        {
            FunCom.showToast("直播开始后才能分享");
            return;
        }
    }

	private void ConfirmExitLive(){
	    myDialog = new AlertDialog.Builder(this).create();
	    myDialog.show();
	    // The layout is set after show(), once the dialog has built its window, so this view
	    // replaces the default dialog content.
	    myDialog.getWindow().setContentView(R.layout.uc_live_confirmexit);           
	    myDialog.getWindow().findViewById(R.id.confirm_cancel).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	myDialog.dismiss();
            }
        });
	    myDialog.getWindow().findViewById(R.id.confirm_ok).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	myDialog.dismiss();
            	releaseCamera();
            	EndLive();
            }
        });
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmExitLive();
		}
		// Returning true for every key keeps the system from handling any of them; Back only opens
		// the exit confirmation.
		return true;
	}
	ShowLiveDetailTask mShowLiveDetailTask = null;
	private void doShowLiveDetail() {
		Log.v(TAG, "上传信息:1");
		// A new poller starts only when none is running, so repeated calls do not stack loops.
		if(mShowLiveDetailTask == null||mShowLiveDetailTask.getStatus() != AsyncTask.Status.RUNNING) {
		  Log.v(TAG, "上传信息:2");
	      mShowLiveDetailTask = new ShowLiveDetailTask();
		  mShowLiveDetailTask.setListener(mShowLiveDetailListener);
		  mShowLiveDetailTask.execute();
		}
	}
	//每秒采集一次上传状态
		private class ShowLiveDetailTask extends GenericTask {
			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				// Each pass reads the upload speed, delayed packets and bytes sent; video and
				// audio figures stay 0 until StartLive has created their objects.
				while(liveDetailInfoFlag){
					int speend = LiveUpload.getInstance().getCurrentSendSpeend();
					int delayPackets = LiveUpload.getInstance().getDelayPackets();
					long flow = LiveUpload.getInstance().getSendBytes();
					int vfps = 0;
					int vkbps = 0;
					int akbps = 0;
					if(previewCallback != null ){
						vfps = previewCallback.getFps();
						vkbps = previewCallback.getKbps();
					}
					if(mAudioRecordRunnable != null){
						akbps = mAudioRecordRunnable.getKbps();
					}
					TaskParams parms = new TaskParams();
					parms.put("speed", speend);
					parms.put("delayPackets", delayPackets);//当前延时包数；
					parms.put("flow", flow);
					parms.put("vfps", vfps);
					parms.put("vkbps", vkbps);
					parms.put("akbps", akbps);
					
					publishProgress(parms);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						Log.v(TAG, "上传信息:9,异常："+e.getMessage());
					}
				}
				return TaskResult.OK;
			}
		}
		
		private TaskListener mShowLiveDetailListener = new TaskAdapter() {
			int count = 0;
			@Override
			public String getName() {
				return "ShareLive";
			}
	
			@Override
			public void onProgressUpdate(GenericTask task, Object param) {
				// Builds "speed KB/s", adding the delay only when more than one packet is waiting.
				// Non-release builds also add traffic, frame rate and both bit rates.
				TaskParams taskParams = (TaskParams) param;
				StringBuffer info = new StringBuffer();
				if(taskParams != null){
					info.append("上传速度:");
					try {
						info.append(taskParams.getInt("speed"));
					} catch (HttpException e) {
						e.printStackTrace();
					}
					int cur = 0;
					try {
						cur = taskParams.getInt("delayPackets");//当前延时包数；
						if(cur>1){
							info.append("KB/s 延迟:");
							info.append(cur);
						}else
							info.append("KB/s ");
					} catch (HttpException e) {
						e.printStackTrace();
					}
					if(!GlobalData.getConfig().isRelease()) {
						info.append("流量:");
						try {
							// Bytes become KB, and values above 1024 KB are shown in MB: 3145728
							// bytes gives 3072 KB, shown as 3.0MB.
							float all = taskParams.getInt("flow") / 1024f;
							if(all > 1024){
								info.append(all/1024f);
								info.append("MB ");
							}else{
								info.append(all);
								info.append("KB ");
							}
						} catch (HttpException e) {
							e.printStackTrace();
						}
						try {
							info.append(taskParams.getInt("vfps"));
						} catch (HttpException e) {
							e.printStackTrace();
						}
						info.append("帧/秒\n音频码率:");
						try {
							int akbps = taskParams.getInt("akbps"); 
							info.append(akbps);
							info.append("Kbps 视频码率:");
						} catch (HttpException e) {
							e.printStackTrace();
						}
						try {
							int vkbps = taskParams.getInt("vkbps");
							info.append(vkbps);
						} catch (HttpException e) {
							e.printStackTrace();
						}
						info.append("Kbps");
					}
					int sendSignal = cur - liveSignalDelayCount;
					// Keeps this reading so the next update can compare against it.
					liveSignalDelayCount = cur;
					count++;
					if(cur < 50 && count == 10 && mLiveInfo != null){
						mLiveInfo.getChannelId();
					}
					 
				} 
				if(CameraPreview.videoSynFlag || AudioRecordRunnable.audioSynFlag){
					Log.v(TAG, info.toString());
					tv_video_info.setText(info.toString());
				}
			}
		};
    
}
