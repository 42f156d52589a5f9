/*
 * Wraps an Android MediaCodec H.264 encoder that is fed NV21 camera frames. init creates,
 * configures and starts the codec for one fixed size with semi-planar input. offerEncoder then
 * turns each frame into NV12, rotating it if asked, queues it, and drains at most one encoded
 * frame into the caller's array. close stops and releases the codec. The shared state is the size,
 * a rotation scratch buffer, one reused BufferInfo, and the first buffer the codec outputs, which
 * is kept and placed in front of every keyframe. Static helpers scale YV12 and NV21 images, turn
 * YV12 into NV21, hex-dump bytes and log the codec's capabilities.
 */
package org.ralravo.h264;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.ralravo.wow.Lib.LogFile;

/**
 * h264硬件编码器
 */
public class H264HardEncoder {
	private static String TAG = "czsm_avc";
	/**
	 * Set by init and used directly by offerEncoder and close, so init must have succeeded before
	 * a frame is offered.
	 */
	private MediaCodec m_mediaCodec = null;
	private int m_width;
	private int m_height;
	/**
	 * Holds rotated frames, sized for one Y byte per pixel plus half as many interleaved chroma
	 * bytes, e.g. 640x480 gives 460800. It is used only for 90 and 270 rotation, because rotate 0
	 * converts the input in place.
	 */
	private byte[] m_nv12 = null;
	/**
	 * Reused by every dequeueOutputBuffer call and read right after it for the size and
	 * presentationTimeUs of the buffer just taken.
	 */
	private MediaCodec.BufferInfo m_bufferInfo;
	/**
	 * Null until the encoder emits its first buffer, then a copy of it. Its length is also the
	 * offset at which frame data is written into output, which leaves room to put it in front of
	 * keyframes.
	 */
	private byte[] m_h264Info = null;
	
	
	/**
	 * 视频编码器初始化
	 * @param width 视频宽
	 * @param height 视频高
	 * @param frameRate 视频帧率
	 * @param bitRate 视频码率（单位bps）
	 * @return 成功或失败
	 */
	@SuppressLint("NewApi")
	public boolean init(int width, int height, int frameRate, int bitRate) {		

		// The MediaCodec calls below need API 16, so lower levels return false before any field is
		// set.
		int apiLevel = Build.VERSION.SDK_INT;
		LogFile.v(TAG, "apiLevel="+ apiLevel);
		if (apiLevel < Build.VERSION_CODES.JELLY_BEAN){
			return false;
		}
		
		// Only logs what the device offers; createEncoderByType below chooses the codec on its
		// own.
		debugCodecInfo();

		m_width = width;
		m_height = height;
		m_nv12 = new byte[m_width * m_height * 3 / 2];
		m_bufferInfo = new MediaCodec.BufferInfo();
		
		//  创建编码器
		try {
			// If this throws, m_mediaCodec stays null, and configure below then throws inside the
			// try, so init still returns false.
			m_mediaCodec = MediaCodec.createEncoderByType("video/avc");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		//  配置编码参数
		MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", m_width, m_height);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		// Asks for semi-planar input with U before V, which is why offerEncoder swaps or rotates
		// NV21 chroma into that order.
		mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar); 
		// Asks for a keyframe every 2 seconds; each one gets the saved first buffer in front of it
		// in output.
		mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
		
		try {
			// 	设置编码参数
			m_mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			//	启动编码器
			m_mediaCodec.start();
		} catch (Exception e) {
			LogFile.v(TAG, "视频编码器初始化失败，不支持硬件编码。" + e.getMessage());
			e.printStackTrace();
			return false;
		}		
		return true;
	}
	
	/**
	 * 视频编码器关闭
	 */
	@SuppressLint("NewApi")
	public void close(){
		// The null check lets close run after init failed before the codec was created.
		if (m_mediaCodec != null){
			try {				
				m_mediaCodec.stop();
				m_mediaCodec.release();
			} catch (Exception e) {
				LogFile.v(TAG, "视频编码器关闭失败。" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * h264硬件编码 
	 * @param input 需要处理的视频数据，nv21格式
	 * @param output 硬件编码输出buffer。如果是关键帧，则数据为 sps/pps + 帧数据。编码器首次输出的sps和pps信息单独保存。
	 * @param ptsIO 时间戳，传入时为ptsIO[0]，单位毫秒。传出时ptsIO[1]为当前时间戳，单位毫秒；ptsIO[2]为当前数据在output中的偏移量，单位字节
	 * @param rotate 旋转角度，不旋转=0，90度=90，270度=270
	 * @return 0 没有编码完成，无数据输出
	 * 		<0 表示出错
	 * 		
	 * 		>0 表示输出数据长度。根据ptsIO[2]判断output中有效部分
	 */	
	@SuppressLint("NewApi")
	public int offerEncoder(byte[] input, byte[] output, int[] ptsIO, int rotate){	
		// rotate 0 rewrites the caller's input array from NV21 to NV12, so the caller must not
		// reuse it as NV21 afterwards.
		byte[] nv12;
		// 无旋转
		if (rotate == 0){
			//  在原数据上直接转换为nv12
			swapNV21toNV12(input, m_width, m_height);
			nv12 = input;
		}else if (rotate == 90){ // 旋转90度
			// Width and height are passed swapped because the encoder size is that of the rotated
			// image. An encoder set up as 480x640 takes a 640x480 camera frame.
			nv21Rotate90(input, m_height, m_width, m_nv12);
			nv12 = m_nv12;
		}else if (rotate == 270){  //  旋转270度
			nv21Rotate270(input, m_height, m_width, m_nv12);
			nv12 = m_nv12;
		}else{  //参数错误
			// Any other angle returns -1 before the codec is touched.
			LogFile.v(TAG, "旋转参数错误。rotate=" + rotate);
			return -1;
		}
		
		
		ByteBuffer[] inputBuffers = null;
		ByteBuffer[] outputBuffers = null;
		int outSize = 0;

		inputBuffers = m_mediaCodec.getInputBuffers();
		// 获取可用的input buffer
		int inputBufferIndex = m_mediaCodec.dequeueInputBuffer(0);
		if (inputBufferIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			inputBuffer.clear(); 	//	清空input buffer，用来存放 转换的nv12 数据
			// The buffer must hold at least nv12.length bytes, or ByteBuffer.put throws.
			inputBuffer.put(nv12); //	放入数据 
			// Milliseconds become microseconds in long arithmetic, because an int would overflow
			// past about 2147 seconds (e.g. 3,600,000 ms times 1000).
			long presentationTimeUs = ptsIO[0] * 1000L;
			//	将缓冲放回codec
			m_mediaCodec.queueInputBuffer(inputBufferIndex, 0, nv12.length, presentationTimeUs, 0);
			LogFile.d(TAG, " 视频编码器输入数据。inputBufferIndex=" + inputBufferIndex + "，nv12.length=" + nv12.length + "，ptsIO[0]=" + ptsIO[0]);			
		}else{
			// 	没有可用的缓冲区，丢帧
			LogFile.v(TAG, " 无法获取视频输入缓冲区，丢帧。inputBufferIndex=" + inputBufferIndex + "，nv12.length=" + nv12.length + "，ptsIO[0]=" + ptsIO[0]);	
		}
		
		
		// Output is drained even when this frame was dropped, so a call can return a frame that
		// was queued earlier.
		outputBuffers = m_mediaCodec.getOutputBuffers();
		// 	从codec中获取输出数据到 output中。while为了获取全部。第一次获取的为 conf pps 信息，第二次为一帧数据
		while (true) {
			// Non-blocking poll; the loop runs until it has one frame or the codec has nothing
			// more.
			int outputBufferIndex = m_mediaCodec.dequeueOutputBuffer(m_bufferInfo, 0);
			// Nothing ready: leave with outSize still 0, which tells the caller no data came out.
			if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_TRY_AGAIN_LATER，outputBufferIndex=" + outputBufferIndex);
				break;    			
			}
			else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_OUTPUT_FORMAT_CHANGED，outputBufferIndex=" + outputBufferIndex);
				// A format change carries no data, so polling continues.
				continue;
			}
			else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_OUTPUT_BUFFERS_CHANGED，outputBufferIndex=" + outputBufferIndex);
				// The buffer array is fetched again before leaving; any output still pending is
				// read on the next call.
				outputBuffers = m_mediaCodec.getOutputBuffers();
				break;
			}
			else if (outputBufferIndex < 0) {
				LogFile.v(TAG, " dequeueOutputBuffer：unexpected result，outputBufferIndex=" + outputBufferIndex);
				break;
			}			
			
			ByteBuffer outputBuffer = outputBuffers[outputBufferIndex]; 
			// Microseconds back to milliseconds, truncating: 1,234,567 us gives 1234.
			ptsIO[1] = (int) (m_bufferInfo.presentationTimeUs / 1000); 
			final int tenHoursInMs = 10*60*60*1000;
			// Out-of-range values are only logged; they are still returned in ptsIO[1].
			if ((ptsIO[1] < 0) || (ptsIO[1] > tenHoursInMs))
			{
				LogFile.v(TAG, String.format("ptsIO[1]=%d, presentationTimeUs=%d", ptsIO[1], m_bufferInfo.presentationTimeUs));
			}
			
			// pps信息，不属于关键帧
			if (m_h264Info == null){
				m_h264Info = new byte[m_bufferInfo.size];
				//  将outputBuffer中的 size 字节数据，读到 h264Info 缓冲区中 ，在第0个字节
				outputBuffer.get(m_h264Info, 0, m_bufferInfo.size);
				m_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				LogFile.d(TAG, " outSize=" + outSize + "，m_h264Info.length=" + m_h264Info.length + "，ptsIO[0]=" + ptsIO[0] + "，ptsIO[1]=" + ptsIO[1]);
				LogFile.d(TAG, "m_h264Info=" + bytesToHexString(m_h264Info));
				continue;
			}

			// sps和pps都接收到后，正式接收数据
			int offset = m_h264Info.length;
			outputBuffer.get(output, offset, m_bufferInfo.size);
			m_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
			LogFile.d(TAG, "output=" +  bytesToHexString(output,offset,5));
			// 当前帧是否为关键帧
			if ((output[offset + 4] & 0x1F ) == 5){ 
				// 	分配的空间为存放 sps、pps、帧数据，位于output中，和 原data无关了
				//  将m_h264Info中的 sps、pps 拷贝到 output  ，在第0个字节
				System.arraycopy(m_h264Info, 0, output, 0, m_h264Info.length);
				ptsIO[2] = 0;
				outSize = m_h264Info.length + m_bufferInfo.size;
				LogFile.d(TAG, " 关键帧。 outSize=" + outSize + "，m_h264Info.length=" + m_h264Info.length + "，m_bufferInfo.size=" + m_bufferInfo.size + "，ptsIO[0]=" + ptsIO[0] + "，ptsIO[1]=" + ptsIO[1] + "，ptsIO[2]=" + ptsIO[2]);
				break;  
			}  	
			// 非关键帧
			else{  
				// For a non-key frame the gap stays as it was, and the caller reads outSize bytes
				// starting at ptsIO[2].
				ptsIO[2] = offset;
				outSize = m_bufferInfo.size;
				LogFile.d(TAG, " outSize=" + outSize + "，m_bufferInfo.size=" + m_bufferInfo.size + "，ptsIO[0]=" + ptsIO[0] + "，ptsIO[1]=" + ptsIO[1] + "，ptsIO[2]=" + ptsIO[2]);
				break;  
			}
        
		}
		
		return outSize;		
	}
	
	// 颜色空间转换 nv21->nv12
	private void swapNV21toNV12(byte[] buf, int width, int height)
    {
        // Swaps each byte pair after the Y plane, turning VU order into UV: V0 U0 V1 U1 becomes U0
        // V0 U1 V1. Every byte pair to the end of buf is swapped, so buf should be exactly
        // width*height*3/2 long.
        int i, j;
        int Ysize = width*height;
        byte temp;
        for (j = Ysize; j < buf.length; j += 2) {
            i = j+1;
            temp=buf[j];
            buf[j]=buf[i];
            buf[i]=temp;        
        }
    }
	
	// nv21数据旋转90度
	private void nv21Rotate90(byte[] src, int srcWidth, int srcHeight, byte[] dst){
    	// Rotates clockwise. Output row i is source column i read from the bottom row up, so the
    	// output is srcHeight wide. Zero sizes leave wh and uvHeight at 0.
    	int wh = 0;    	
    	int uvHeight = 0;
    	if(srcWidth != 0 && srcHeight != 0){
    	    wh = srcWidth * srcHeight;
    	    uvHeight = srcHeight >> 1; //uvHeight = height / 2
    	}
    	int k = 0;
    	// y分量，从最后一行向上读取
    	for(int i = 0; i < srcWidth; i++){
    	    int nPos = srcWidth * (srcHeight - 1);
    	    for(int j = 0; j < srcHeight; j++){
    	       dst[k] = src[nPos + i];
    	       k++;
    	       nPos -= srcWidth;
    	    }
    	}
    	
		// uv分量，将顺序颠倒
		for(int i = 0; i < srcWidth; i+=2){
			int nPos = wh + (uvHeight - 1) * srcWidth;
	    	for(int j = 0; j < uvHeight; j++){
			    dst[k] = src[nPos + i + 1];
			    dst[k + 1] = src[nPos + i];
			    k += 2;
			    nPos -= srcWidth;
			}
		}
    }
	
	//nv21数据旋转270度
    private void nv21Rotate270(byte[] src, int srcWidth, int srcHeight, byte[] dst){
		// Rotates counter-clockwise (270 clockwise). Output rows take source columns from the last
		// to the first, each read top to bottom.
		int wh = 0;    	
		int uvHeight = 0;
		if(srcWidth != 0 && srcHeight != 0){
		    wh = srcWidth * srcHeight;
		    uvHeight = srcHeight >> 1; //uvHeight = height / 2
		}
		int k = 0;
		for(int i = srcWidth - 1; i >=0; i--){
		    int nPos = 0;
		    for(int j = 0; j < srcHeight; j++){
		       dst[k] = src[nPos + i];
		       k++;
		       nPos += srcWidth;
		    }
		}
		// Chroma pair columns run from the rightmost pair leftward, each read downward from the
		// top chroma row, with bytes swapped to U-first order as in the 90-degree case.
		for(int  i = srcWidth - 2; i >= 0; i -= 2){
			int nPos = wh;	    	
	    	for(int j = 0; j < uvHeight; j++){
			    dst[k] = src[nPos + i + 1];
			    dst[k + 1] = src[nPos + i];
			    k += 2;
			    nPos += srcWidth;
			}
		}
    	
    }
    
	
	/*******************************************************************************
	 * 功能：图片缩放。
	 ********************************************************************************/

    /**
     * 图片缩放。数据格式为YV12，y、v、u分量分别按最近邻缩放
     * @param dst 缩放后的图片数据
     * @param dstWidth 目标宽
     * @param dstHeight 目标高
     * @param src 需要处理的图片数据
     * @param srcWidth 原图宽
     * @param srcHeight 原图高
     */
    public static void scaleYV12(byte[] dst, int dstWidth, int dstHeight, byte[] src, int srcWidth, int srcHeight)
    {
    	// y分量
    	vs_image_scale_nearest_Y(dst, 0, dstWidth, dstHeight, src, 0, srcWidth, srcHeight);
    	// YV12 keeps two quarter-size chroma planes after Y; for 640x480 they start at 307200 and
    	// at 307200*5/4 = 384000, in both source and target.
    	int dstWH = dstWidth * dstHeight;
    	int dstWidthUV = dstWidth >> 1;
    	int dstHeightUV = dstHeight >> 1;
    	int srcWH = srcWidth * srcHeight;
    	int srcWidthUV = srcWidth >> 1;
    	int srcHeightUV = srcHeight >> 1;
    	// 第一个色度分量
    	vs_image_scale_nearest_Y(dst, dstWH, dstWidthUV, dstHeightUV, src, srcWH, srcWidthUV, srcHeightUV);
    	// 第二个色度分量
    	vs_image_scale_nearest_Y(dst, dstWH * 5 / 4, dstWidthUV, dstHeightUV, src, srcWH * 5 / 4, srcWidthUV, srcHeightUV);
    }

    /**
     * NV21图片宽高各缩小一半，隔行隔列取像素
     * @param dst 缩放后的图片数据
     * @param dstWidth 目标宽，原图宽为其两倍
     * @param dstHeight 目标高，原图高为其两倍
     * @param src 原图数据
     */
    public static void scaleNV21(byte[] dst, int dstWidth, int dstHeight, byte[] src)
    {
    	// Takes every second pixel of every second row. Each output Y row moves pos by 2*dstWidth
    	// and then skips one more source row. After the Y loop, pos sits exactly at the source
    	// chroma start, srcWidth*srcHeight.
    	int k = 0;
    	int pos = 0;
    	int srcWidth = dstWidth + dstWidth;
    	int j;
    	// y分量
    	for (j = 0; j < dstHeight; j++) {
    		for (int i = 0; i < dstWidth; i++) {
    			dst[k] = src[pos];
    			k++;
    			pos += 2;
    		}
    		pos += srcWidth; // 跳过一行
    	}
    	// 交叉的vu分量，每次取一对
    	int dstHeightUV = dstHeight / 2;
    	// Each step copies one VU pair and skips the next, moving 4 bytes, so a row covers
    	// srcWidth bytes before the next chroma row is skipped; dstWidth must be even.
    	for (j = 0; j < dstHeightUV; j++) {
    		for (int i = 0; i < dstWidth; i += 2) {
    			dst[k] = src[pos];
    			dst[k + 1] = src[pos + 1];
    			k += 2;
    			pos += 4;
    		}
    		pos += srcWidth; // 跳过一行
    	}
    }
	
	// 	缩放函数，在 scaleYV12函数中调用
	private static void vs_image_scale_nearest_Y( byte[] dst, int dstOffset, int new_width, int new_height, byte[] src, int srcOffset, int old_width, int old_height) {
    	// Nearest-neighbour scaling of one plane using 16.16 fixed point, so old sizes must stay
    	// below 32768 for the shift to fit in an int.
    	int i;
    	int acc = 0, acc_step;
    	int src_x_sfp, src_y_sfp;
    	int dst_width_1 = new_width - 1;
    	int dst_height_1 = new_height - 1;

    	src_x_sfp = 0;
    	src_y_sfp = 0;
    	if (dst_height_1 != 0) {
    		src_y_sfp = ((old_height - 1) << 16) / dst_height_1;
    	}
    	// Row step is old/new height in 16.16. For 480 to 240 it is 131072, which picks source
    	// rows 0, 2, 4 and so on; new_height must not be 0.
    	src_y_sfp = (old_height << 16) / new_height;
    	// The column step maps the first and last output columns onto the first and last source
    	// columns. A width of 1 gives step 0, so only column 0 is read.
    	src_x_sfp = dst_width_1 == 0 ? 0 : ((old_width - 1) << 16) / dst_width_1;
    	acc_step = src_y_sfp;
    	acc = 0;
    	for (i = 0; i < new_height; i++) {
    		int src_line = acc >> 16;
    		vs_scanline_resample_nearest_Y(dst,dstOffset + i * new_width, 
    				src, srcOffset + src_line * old_width, old_width, new_width, src_x_sfp);
    		acc += acc_step;
    	}		        
    }		
    
	// 	缩放函数，在 vs_image_scale_nearest_Y函数中调用
    private static void vs_scanline_resample_nearest_Y( byte[] dst, int dstOffset, byte[] src, int srcOffset, int old_width, int new_width, int step) 
    {
    	// Rounds to the nearest source column. For 640 to 320 the step is 131277, and column 319
    	// has acc 41877363, which gives src_x 638 and fraction 65395 ≥ 0x8000, so it takes column
    	// 639. The bound check keeps it from reading past the row.
    	int acc = 0;
    	for (int j = 0; j < new_width; j++) {
    		int src_x = acc >> 16;
    		if((acc & 0xffff) >= 0x8000 && src_x+1 < old_width){
    			dst[dstOffset + j]=src[srcOffset + src_x + 1];
    		}else{
    			dst[dstOffset + j]=src[srcOffset + src_x];
    		}
    		acc += step;
    	}
    }
    
    /*******************************************************************************
	 * 将 YV12 转换为 NV21 格式
	 ********************************************************************************/

    /**
	 * 将 YV12 转换为 NV21 格式。转换数据是在buf数组上进行的，原来buf中的yv12图片数据将被改变
	 * @param buf YV12图片数据，保存转换后的NV21图片数据
	 * @param width 图片宽
	 * @param height 图片高
	 * @param uvBuf 用于临时保存数据，因使用 System.arraycopy 所以大小为 width * height / 2
	 */
	public static void swapYV12toNV21(byte[] buf, int width, int height, byte[] uvBuf){
		
    	int i;
		// For 640x480 the Y plane is 307200 bytes, V runs from 307200 and U from 384000, and uvBuf
		// must be exactly 153600 bytes, since all of it is copied back.
		int y420Lenth = width * height;  //yv12 y分量长度
		int vP = y420Lenth;  //yv12 v分量地址
		int uP = y420Lenth + y420Lenth / 4; //yv12 u分量地址
		
		// 从u、v提取出 交叉的uv
		int p = 0;
		// V bytes go to even slots and U bytes to odd slots, giving the VU interleave of NV21.
		for (i = vP; i < uP; i++) {  //vp ~ up 任何为v分量，直接提取出来。
			uvBuf[p]=buf[i];
			p += 2;				
		}	
		p = 1;
		for (i = uP; i < buf.length; i++) {  //up ~ uv.length 任何为u分量，直接提取出来。
			uvBuf[p]=buf[i];
			p += 2;
			
		}
		// 将提取的u、v 覆盖到原buf中的 u、v位置
		System.arraycopy(uvBuf, 0, buf, vP, uvBuf.length);				
	}
    
    
    
    //----------codec 调试信息相关------------
	//--------------------------------------------------
	/**
	 * 将字符数组转换为HEX形式，返回字符串
	 * @param buffer 字符数组
	 * @param offset 开始位置
	 * @param count 长度
	 * @return null 传入参数非法，否则返回转换后的字符串
	 */
	public static String bytesToHexString(byte[] buffer, int offset, int count){
		// Writes two lowercase hex digits per byte, zero-padded, so 0x0A becomes "0a". It returns
		// null for a null buffer, count ≤ 0, or a range past the end.
		StringBuilder sb = new StringBuilder("");
		int endPos = offset+count;
		
		if (buffer == null || count <= 0 || endPos > buffer.length){
			return null;
		}
		
		for (int i = offset; i < endPos; i++) {
			int v = buffer[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				sb.append(0);
			} 
			sb.append(hv);
		}
		
		return sb.toString();
	}
	
	/**
	 * 将字符数组 转换为HEX形式，返回字符串
	 * @param buffer 字符数组
	 * @return null 传入参数非法，否则返回转换后的字符串
	 */
	public static String bytesToHexString(byte[] buffer){
		// Dumps the whole array; an empty array gives count 0 and so returns null.
		return bytesToHexString(buffer, 0, buffer.length);
	}
	
	
	/**
	 * 输出mediacodec的信息
	 */
	public static void debugCodecInfo()
	{
		// Takes the first encoder listing video/avc and logs its name, profiles, levels and input
		// color formats; it only logs and changes no state.
		int numCodecs = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;
		for (int i = 0; i < numCodecs; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);

			if (info.isEncoder() == false) {
				continue;
			}

			String[] types = info.getSupportedTypes();
			boolean found = false;
			for (int j = 0; j < types.length; j++) {
				if (types[j].equals("video/avc")) {
					System.out.println("found");
					found = true;
					break;
				}
			}
			if (found == false)
				continue;
			codecInfo = info;
			break;
		}   

		if (codecInfo == null){
			LogFile.d(TAG, "找不到avc视频编码器");
		}else{
			LogFile.d(TAG, "找到avc视频编码器：" + codecInfo.getName());
			MediaCodecInfo.CodecCapabilities cc = codecInfo.getCapabilitiesForType("video/avc");
			for (MediaCodecInfo.CodecProfileLevel pf : cc.profileLevels) {
				debugProfile(pf.profile);
				debugLevel(pf.level);
			}
			
			int[] colorFormats = cc.colorFormats;
			for (int i = 0; i < colorFormats.length; i++) {
				debugColorFormat(colorFormats[i]);
			}
		}
	}
	
	private static void debugProfile(int profile){
		// Maps a profile constant to its name for the log; any value not listed is logged as a raw
		// number.
		switch (profile)
		{
			case MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline:
				LogFile.d(TAG, "支持的编码Profile：AVCProfileBaseline");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCProfileMain:
				LogFile.d(TAG, "支持的编码Profile：AVCProfileMain");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCProfileExtended:
				LogFile.d(TAG, "支持的编码Profile：AVCProfileExtended");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh:
				LogFile.d(TAG, "支持的编码Profile：AVCProfileHigh");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10:
				LogFile.d(TAG, "支持的编码Profile：AVCProfileHigh10");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422:
				LogFile.d(TAG, "支持的编码Profile：AVCProfileHigh422");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444:
				LogFile.d(TAG, "支持的编码Profile：AVCProfileHigh444");
				break;
				
			default:
				LogFile.d(TAG, "支持的编码Profile（厂商扩展）：" + profile);
				break;			
		}
	}
	private static void debugLevel(int level){
		// Same mapping for level constants, with unmatched values logged as numbers.
		switch (level)
		{
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
				LogFile.d(TAG, "支持的编码级别：AVCLevel1");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
				LogFile.d(TAG, "支持的编码级别：AVCLevel11");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
				LogFile.d(TAG, "支持的编码级别：AVCLevel12");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
				LogFile.d(TAG, "支持的编码级别：AVCLevel13");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
				LogFile.d(TAG, "支持的编码级别：AVCLevel1b");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
				LogFile.d(TAG, "支持的编码级别：AVCLevel2");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel21:
				LogFile.d(TAG, "支持的编码级别：AVCLevel21");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel22:
				LogFile.d(TAG, "支持的编码级别：AVCLevel22");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel3:
				LogFile.d(TAG, "支持的编码级别：AVCLevel3");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel31:
				LogFile.d(TAG, "支持的编码级别：AVCLevel31");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel32:
				LogFile.d(TAG, "支持的编码级别：AVCLevel32");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
				LogFile.d(TAG, "支持的编码级别：AVCLevel4");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
				LogFile.d(TAG, "支持的编码级别：AVCLevel41");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
				LogFile.d(TAG, "支持的编码级别：AVCLevel42");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
				LogFile.d(TAG, "支持的编码级别：AVCLevel5");
				break;
				
			case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
				LogFile.d(TAG, "支持的编码级别：AVCLevel51");
				break;			
				
			default:
				LogFile.d(TAG, "支持的编码级别（厂商扩展）：" + level);
				break;	
		}
	}
	
	private static void debugColorFormat(int colorformat){
		// Names known color formats in the log, including vendor ones matched by literal value;
		// any other value is logged as a number.
		switch (colorformat)
		{
	    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
				LogFile.d(TAG, "支持的颜色格式：COLOR_FormatYUV420PackedSemiPlanar");
				break;
	    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
				LogFile.d(TAG, "支持的颜色格式：COLOR_FormatYUV420PackedPlanar");
				break;
	    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
				LogFile.d(TAG, "支持的颜色格式：COLOR_FormatYUV420Planar");
				break;
	    	case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
				LogFile.d(TAG, "支持的颜色格式：COLOR_FormatYUV420SemiPlanar");
				break;
			// 高通方案
	    	case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
				LogFile.d(TAG, "支持的颜色格式：COLOR_QCOM_FormatYUV420SemiPlanar");
				break;
			case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
				LogFile.d(TAG, "支持的颜色格式：COLOR_TI_FormatYUV420PackedSemiPlanar");
				break;
			case 2141391876: // OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m
				LogFile.d(TAG, "支持的颜色格式：OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar32m");
				break;
			case 2141391875: // OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka
				LogFile.d(TAG, "支持的颜色格式：OMX_QCOM_COLOR_FormatYUV420PackedSemiPlanar64x32Tile2m8ka");
				break;
			case 2143289346: // OMX_SEC_COLOR_FormatNV12Tiled
				LogFile.d(TAG, "支持的颜色格式：OMX_SEC_COLOR_FormatNV12Tiled");
				break;
			case MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface:
				LogFile.d(TAG, "支持的颜色格式：OMX_COLOR_FormatAndroidOpaque");
				break;
				
			default:
				LogFile.d(TAG, "支持的颜色格式（厂商扩展）：" + colorformat);
				break;	
		}
	}

	//----------codec 调试信息相关 结束------------
}
