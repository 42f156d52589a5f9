/*
 * Receives camera preview frames, scales them when the preview size differs from the encode size,
 * encodes them to H.264 and queues each frame for upload through LiveUpload. The constructor reads
 * the preview size, sizes the buffers, scales the configured bitrate to the encode width, and uses
 * the software encoder when hardware init fails. onPreviewFrame sets videoSynFlag, which lets
 * AudioRecordRunnable start, and then drops frames until audioSynFlag shows audio is encoding.
 * Every exit of onPreviewFrame hands mPreviewBuf back to the camera, and Close() releases
 * whichever encoder was chosen.
 */
package org.ralravo.wow.NewPowerLive;

import android.hardware.Camera;

import java.util.concurrent.ConcurrentLinkedQueue;

import org.ralravo.h264.H264EnCoder;
import org.ralravo.h264.H264HardEncoder;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.NewPowerLive.Data.Samples;

public class CameraPreview implements Camera.PreviewCallback
{
	private static final String TAG = "czsm_camera";
	/**
	 * Set on the first non-null frame, and AudioRecordRunnable discards audio until then.
	 */
	public static boolean videoSynFlag = false;
	private H264EnCoder h264Encoder = null;
	private H264HardEncoder hardEncoder = null;
	private byte[] h264Buf = null;
	private int[] ptsIO = null;
	private int totalFrame = 0;
	private long totalSize = 0;
	private int pts = 0;
	private long firstTime = 0;
	private int delay = -1;//计算采集延迟时间
	
	//摄像头是否为后置
	public static boolean isBackCamera = true;
	
	//编码器格式和摄像头采集格式以及分辨率不一定一致，此变量和mNeedScale如果为true，摄像头采集的mPreviewWidth*mPreviewHeight分辨率像素要缩放为mScaledWidth*mScaledHeight分辨率像素再送到编码器中进行编码
	private int mEncodeWidth = 360;
	private int mEncodeHeight = 640;
	private int mPreviewWidth = 1280;	
	private int mPreviewHeight = 720;
	private int mScaledWidth = 640;	
	private int mScaledHeight = 360;
	private boolean mNeedScale = false;
	private byte[] mScaledBuf = null;
	private byte[] mScaledBufUV = null;
	//预览回调缓冲区
	public byte[] mPreviewBuf = null;	
	
	private LiveUpload liveUpload = null;
	private ConcurrentLinkedQueue<Samples> packetList = null;
	private Camera mCamera = null;

	public CameraPreview(int encodeWidth, int encodeHeight, Camera camera)
	{
		// Uses one byte per encode pixel for the encoded output, for example 360*640 = 230400
		// bytes.
		h264Buf = new byte[encodeWidth * encodeHeight];
		// Holds ptsIO[0] as the input timestamp, while ptsIO[1] (output pts) and ptsIO[2] (data
		// offset in h264Buf) are read back after offerEncoder.
		ptsIO = new int[3];

		liveUpload = LiveUpload.getInstance();
		packetList = liveUpload.getPacketList();
		videoSynFlag = false;
		
		mEncodeWidth = encodeWidth;
		mEncodeHeight = encodeHeight;
		this.mCamera = camera;
		
		//getPreviewSize得到的值，如果手机竖着，这是竖着的高宽，手机横着的时候，还是竖着手机时候的高宽。是无法知道摄像头是否有旋转90或者180度
    	Camera.Parameters parameters = camera.getParameters();
    	Camera.Size size = parameters.getPreviewSize();
    	mPreviewWidth = size.width;
    	mPreviewHeight = size.height;
    	// For example, 1280*720*3/2 = 1382400 bytes for one frame.
    	mPreviewBuf = new byte[mPreviewWidth*mPreviewHeight*3/2];//*3/2是YUV420格式
		
    	// The scaled size is always the landscape form of the encode size, so 360x640 gives a
    	// scaled 640x360; turning it to portrait is left to the rotation argument of the encoder
    	// call.
    	if(mEncodeWidth > mEncodeHeight)
    	{
    		mScaledWidth = mEncodeWidth;
    		mScaledHeight = mEncodeHeight;
    	}
    	else
    	{
    		mScaledWidth = mEncodeHeight;
    		mScaledHeight = mEncodeWidth;
    	}
    	    	
    	if(mPreviewWidth != mScaledWidth || mPreviewHeight != mScaledHeight)
    	{
    		mNeedScale = true;
    		mScaledBuf = new byte[mScaledWidth*mScaledHeight*3/2];
    		// Scratch space for the chroma planes in the YV12 to NV21 swap, for example 640*360/2
    		// = 115200 bytes.
    		mScaledBufUV = new byte[mScaledWidth*mScaledHeight/2];
    	}
    	else
    	{
    		mNeedScale = false;
    	}    	
		
		LogFile.v(TAG, "mPreviewWidth=" + mPreviewWidth + "，mPreviewHeight=" + mPreviewHeight
				+ "，mScaledWidth=" + mScaledWidth + "，mScaledHeight=" + mScaledHeight
				+ "，mNeedScale=" + mNeedScale);
		
		// 按缩放后宽度与设定宽度的比例调整码率
		int fps = GlobalData.getConfig().getVideoFps();
		int kbps = GlobalData.getConfig().getVideoKbps();
		int targetWidth = GlobalData.getConfig().getVideoWidth();
		// For example, a scaled width of 640 against a configured width of 1280 gives 0.5, so 800
		// kbps becomes 400.
		double rate = (double)mScaledWidth/targetWidth;
		int scaledKbps = (int)(kbps*rate); 
		LogFile.v(TAG,"设定的码率（Kbps）：" + kbps + "，调整后的码率（Kbps）：" + scaledKbps + "，targetWidth=" + targetWidth + "，mScaledWidth=" + mScaledWidth + "，scaleRatio=" + rate);
		
		hardEncoder = new H264HardEncoder();
		// The hardware encoder takes bits per second, hence 1000*scaledKbps, while the software
		// fallback below is given kilobits.
		boolean result = hardEncoder.init(encodeWidth, encodeHeight, fps, 1000*scaledKbps);
		if(!result)
		{
			hardEncoder.close();
			hardEncoder = null;
			h264Encoder = new H264EnCoder();
			h264Encoder.InitEncoder(encodeWidth, encodeHeight, 1.0f, 1, 1, fps, scaledKbps);
		}
	}
	
	public int getFps()
	{
		int fps = 0;
		if(pts != 0)
		{
			// For example, 300 frames over 12000 ms gives 25 fps, and a pts of zero returns 0
			// instead of dividing.
			fps = totalFrame *1000 / pts;
		}
		
		return fps;
	}

	public int getKbps()
	{
		int kbps = 0;
		if(pts != 0)
		{
			kbps = (int)(totalSize*8 / pts);
		}
		
		return kbps;
	}

	
	public void Close()
	{
		LogFile.v(TAG, String.format( "pts=%d，编码帧数=%d，平均帧率=%d，平均码率=%dKbps", pts, totalFrame, getFps(), getKbps()));

		if(hardEncoder != null)
			hardEncoder.close();
		else
			h264Encoder.UninitEncoder();
	}

	// 视频帧回调
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{			
		long procStartTime = System.currentTimeMillis();
		
		// The buffer is handed back even for a null frame so the camera can keep filling it.
		if(data == null)
		{
			LogFile.v(TAG,"data is null!");
			if (mCamera != null)
				mCamera.addCallbackBuffer(mPreviewBuf);
			return;
		}
		
		videoSynFlag = true;		
		if(!AudioRecordRunnable.audioSynFlag)
		{
			LogFile.v(TAG, "waiting audio start.");
			if (mCamera != null)
				mCamera.addCallbackBuffer(mPreviewBuf);
			return;
		}
		
		int ret = 0;
		// Only on the first encodable frame, logs the camera's frame-rate settings and marks the
		// start time in LiveUpload under the shared lock.
		if(firstTime == 0)
		{
			Camera.Parameters parameters = camera.getParameters();				
			int previewFrameRate = parameters.getPreviewFrameRate();					
			LogFile.v(TAG, "getPreviewFrameRate：" + previewFrameRate);
			
			int previewFpsRange[] = new int[2];
			parameters.getPreviewFpsRange(previewFpsRange); 
			LogFile.v(TAG,"getPreviewFpsRange：" + previewFpsRange[0] + " - " + previewFpsRange[1]);
			
			firstTime = System.currentTimeMillis();
			synchronized (LiveUpload.synStr)
			{
				liveUpload.setFirstTime(firstTime);
			}
			LogFile.v(TAG," 视频线程设置同步时间，firstTime=" + firstTime);
			
			ptsIO[0] = liveUpload.getPts(firstTime);
		}
		else
			ptsIO[0] = liveUpload.getPts();

		//缩放YV12并转换为NV21
		if(mNeedScale)
		{
			// The scaled frame replaces data, so the encoder always receives mScaledWidth by
			// mScaledHeight input.
			H264HardEncoder.scaleYV12(this.mScaledBuf, mScaledWidth, mScaledHeight, data, mPreviewWidth,
					mPreviewHeight);						
			H264HardEncoder.swapYV12toNV21(this.mScaledBuf, mScaledWidth, mScaledHeight, mScaledBufUV);
			data = this.mScaledBuf;
		}
		
		long start = System.currentTimeMillis();
		int offset = 0;

		if(hardEncoder!=null)
		{				
			// The back camera uses 0 degrees for a landscape encode size and 90 (hardware) or 270
			// (software) for portrait, while the front camera uses 270 (hardware) or 90
			// (software).
			if(isBackCamera)
			{
				if(mEncodeWidth>mEncodeHeight)
					ret = hardEncoder.offerEncoder(data, h264Buf, ptsIO, 0);
				else
					ret = hardEncoder.offerEncoder(data, h264Buf, ptsIO, 90);
			}
			else
			{
				ret = hardEncoder.offerEncoder(data, h264Buf, ptsIO, 270);					
			}
			
			// The hardware encoder reports where the frame starts in h264Buf, whereas the software
			// path leaves the offset at 0.
			offset = ptsIO[2];
		}
		else
		{
			if(isBackCamera)
			{
				if(mEncodeWidth>mEncodeHeight)
					ret = h264Encoder.CompressBuffer(1, 0, data, h264Buf);
				else
					ret = h264Encoder.CompressBuffer(1, 270, data, h264Buf);
			}
			else
			{
				ret = h264Encoder.CompressBuffer(1, 90, data, h264Buf);
			}
		}
		
		long now = System.currentTimeMillis();
		
		if(ret > 0)
		{
			if(delay < 0)
			{
				delay = (int)(now - firstTime);
				
				LogFile.v(TAG," 视频延迟："+delay);
			}
			
			synchronized (LiveUpload.synStr)
			{
				int frameSeq = liveUpload.getFrameSeqByAutoAdd();
				
				if(hardEncoder!=null)
					pts = ptsIO[1];
				else
					pts = liveUpload.getPts(now) - delay;
				
				// 视频数据写入缓存，然后用两个变量分别表示对应的开始和大小即可。
				int startPos = liveUpload.writeBuffer(h264Buf, offset, ret);

				// Type byte 0 marks video, and AudioRecordRunnable enqueues audio with 1.
				Samples sample = new Samples(frameSeq, pts, ret, (byte)0, startPos,System.currentTimeMillis());
				packetList.add(sample);
								
				if(!GlobalData.getConfig().isRelease())
				{
					String dataHead = String.format(",DataHead:%x,%x,%x,%x",h264Buf[0],h264Buf[1],h264Buf[2],h264Buf[3]);
					// Non-release builds flag a frame whose first byte in h264Buf is not zero.
					LiveUpload.sendLiveUploadLog("视频数据入队：" + " frameSeq=" + frameSeq + ",pts=" + pts + ",size=" + ret + ",type=0" +dataHead + (h264Buf[0] != 0 ? ",错误数据" : ""));
				}
				
				totalSize += ret;
				totalFrame++;				
			}
		}	
		
		long procEndTime = System.currentTimeMillis();
		long procTime = procEndTime - procStartTime;
		long writeTime = procEndTime - now;
		
		// Frames taking 50 ms or more are logged at verbose level with the over-limit message, and
		// faster ones at debug level.
		if(procTime >= 50)
			LogFile.v(TAG,String.format("处理时间超过50ms。procTime=%d, writeTime=%d, pts=%d 编码=%dms result=%dBytes TotalFrame=%d 平均帧率=%d 平均码率=%dKbps",procTime,writeTime,pts,(now-start),ret,totalFrame,getFps(),getKbps()));
		else
			LogFile.d(TAG, String.format("procTime=%d, writeTime=%d, pts=%d 编码=%dms result=%dBytes TotalFrame=%d 平均帧率=%d 平均码率=%dKbps",procTime,writeTime,pts,(now-start),ret,totalFrame,getFps(),getKbps()));
		// 把缓冲区交还给摄像头以接收下一帧
		if (mCamera != null)
			mCamera.addCallbackBuffer(mPreviewBuf);
	}	
}
