/*
 * Captures microphone audio as 16-bit mono PCM at 44100 Hz, encodes it to AAC and queues each
 * encoded frame for upload through the LiveUpload singleton. run() first calls init(), which opens
 * the recorder, enables echo cancellation, gain control and noise suppression where the device
 * offers them, and picks the hardware encoder, falling back to the software one. The audio thread
 * and the camera callback in CameraPreview wait for each other through two static flags. Audio
 * discards input until videoSynFlag is set, and the camera drops frames until the first encoded
 * audio frame sets audioSynFlag. Buffer writes and queue appends happen under LiveUpload.synStr,
 * the same lock the video side uses.
 */
package org.ralravo.wow.NewPowerLive;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.ralravo.aac.AACEncoder;
import org.ralravo.aac.AacHardEncoder;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.NewPowerLive.Data.Samples;

public class AudioRecordRunnable implements Runnable
{
	private static final String TAG = "czsm_audio";
	private AudioRecord mRec;
	public static final int sampleRate = 44100; 					// AAC仅支持的采样率有：96000、88200、64000、48000、44100、32000、24000、22050、16000、12000、11025、8000
	public static final int channelCount = 1; 						// 录音通道单通道
	public static final int bitRate = 64000; 	// AAC LC
	private byte[] pcmBuf;
	private byte[] aacBuf;
	/**
	 * Set true after the first successful encode, and reset in run()'s finally block so the camera
	 * callback goes back to dropping frames.
	 */
	public static boolean audioSynFlag = false;
	/**
	 * This is the loop condition of run(), and init() sets it to true, so clearing it before init
	 * has run does not stop the loop.
	 */
	public static boolean running = false;
	public static boolean isStart = false;
	private AACEncoder aacEncoder = null;
	private AacHardEncoder hardEncoder = null;
	private int[] ptsIO = null;
	
	AcousticEchoCanceler aec = null;	
	AutomaticGainControl agc = null;
	NoiseSuppressor ns = null;
	private LiveUpload liveUpload = null;
	private ConcurrentLinkedQueue<Samples> packetList = null;
	private int totalSize = 0;
	private int pts = 0;
	private long totalSizePcm = 0;
	private long firstTime = 0;
	private int delay = -1;//计算采集延迟时间
	private boolean isSaveDataToFile = false;


	@SuppressLint("NewApi")
	private void init() 
	{
		// 采集缓冲区
		int minBufSize = AudioRecord.getMinBufferSize(sampleRate,
				 AudioFormat.CHANNEL_IN_MONO,
				 AudioFormat.ENCODING_PCM_16BIT);		
		LogFile.v(TAG, "音频 minBufSize:" + minBufSize);		
		// Five times the minimum gives the recorder room to hold samples while this thread is
		// encoding; for example, a minimum of 3584 bytes becomes 17920.
		int recBufSize = minBufSize * 5; 
		
		mRec = new AudioRecord(
			     MediaRecorder.AudioSource.MIC,
			     sampleRate,
			     AudioFormat.CHANNEL_IN_MONO,
			     AudioFormat.ENCODING_PCM_16BIT,
			     recBufSize);
		
		// Effects are created on this recorder's session id, so they act only on this capture.
		int sessionID = mRec.getAudioSessionId();		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			if (android.media.audiofx.AcousticEchoCanceler.isAvailable())
			{
				LogFile.v(TAG, "支持AcousticEchoCanceler");
				aec = android.media.audiofx.AcousticEchoCanceler.create(sessionID);
				if (aec.getEnabled() == false)
				{
					aec.setEnabled(true);					
					LogFile.v(TAG, "启用AEC");
				}
			}

			if (android.media.audiofx.AutomaticGainControl.isAvailable())
			{
				LogFile.v(TAG, "支持AutomaticGainControl");
				agc = android.media.audiofx.AutomaticGainControl.create(sessionID);
				if (agc.getEnabled() == false)
				{
					agc.setEnabled(true);					
					LogFile.v(TAG, "启用AGC");
				}
			}

			if (android.media.audiofx.NoiseSuppressor.isAvailable())
			{
				LogFile.v(TAG, "支持NoiseSuppressor");
				ns = android.media.audiofx.NoiseSuppressor.create(sessionID);
				if (ns.getEnabled() == false)
				{
					ns.setEnabled(true);					
					LogFile.v(TAG, "启用NS");
				}
			}
		}		
		
		// 2048 bytes are 1024 16-bit mono samples, the sample count of one AAC-LC frame, or about
		// 23 ms at 44100 Hz (1000*1024/44100).
		pcmBuf = new byte[2048]; // 每次读取的pcm数据大小
		
		hardEncoder = new AacHardEncoder();
		boolean result =hardEncoder.init(sampleRate, channelCount, bitRate);
		if(!result)
		{
			// 硬编码不可用时改用软编码
			hardEncoder.close();
			hardEncoder = null;

			aacEncoder = new AACEncoder();		
			aacEncoder.InitCoder(sampleRate, channelCount, 2, bitRate);
		}
			
			
		// Receives one encoded frame, and the encoder's positive return value is the number of
		// bytes passed on from here to writeBuffer.
		aacBuf = new byte[1024];
		
		// ptsIO[0] carries the input timestamp into offerEncoder, and ptsIO[1] is read back
		// afterwards as the output pts.
		ptsIO = new int[2];
		liveUpload = LiveUpload.getInstance();
		packetList = liveUpload.getPacketList();
		audioSynFlag = false;
		running = true;
		
		// Recording starts only after the encoder and the upload queue are ready.
		mRec.startRecording();	
		
		if (isSaveDataToFile)
		{
			try
			{
				File root = Environment.getExternalStorageDirectory();		
				File fs = new File(root, "audio.pcm");
				String filename = fs.getAbsolutePath();
				LogFile.v(TAG,"filename=" + filename);
				
				if (fs.exists())
					fs.delete();
				
				pcmFile = new RandomAccessFile(filename, "rw");
				pcmFile.seek(0);			
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			} catch (IOException e)
			{
				e.printStackTrace();
			}			
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void run() 
	{
		long recTime = 0;		
		long start;	
		init();
		int result;
		
		try
		{
			while(running)
			{
				if(!CameraPreview.videoSynFlag)
				{
					LogFile.v(TAG,"waiting video start.");
					start = System.currentTimeMillis();
					// Reads and drops 160 bytes per pass so audio recorded before video starts is
					// not encoded.
					int pcm0 = mRec.read(pcmBuf, 0, 160);				
					recTime = System.currentTimeMillis() - start;
					LogFile.v(TAG," 清除录音缓冲区数据。 recTime0=" + recTime + " pcmLen0:" + pcm0);
					continue;
				}

				// On the first pass after video starts, this marks the start time in LiveUpload;
				// the camera callback does the same on its first frame, under the same lock.
				if(firstTime == 0)
				{
					firstTime = System.currentTimeMillis();
					synchronized (LiveUpload.synStr)
					{
						liveUpload.setFirstTime(firstTime);
					}	
					LogFile.v(TAG," 音频线程设置同步时间，firstTime=" + firstTime);
				
					ptsIO[0] = liveUpload.getPts(firstTime);
					// Resetting the byte count makes later input timestamps count from the PCM
					// read after this point.
					totalSizePcm = 0;
				}
				else
				{
					// For example, 88200 bytes read so far are 44100 samples, which gives 1000 ms.
					ptsIO[0] = (int)(1000 * totalSizePcm / 2 / sampleRate); //16位单声道pcm字节数/2为采样数，换算为毫秒
				}
			
				start = System.currentTimeMillis();
				int pcmLen = mRec.read(pcmBuf, 0, pcmBuf.length);				
				recTime = System.currentTimeMillis() - start;
			
				// A negative value is an AudioRecord error code, and the loop retries without
				// counting bytes or encoding.
				if(pcmLen <= 0)
				{
					LogFile.v(TAG, " 读取录音数据失败。" + recTime + " pcmLen:" + pcmLen);
					continue;
				}					
				
				totalSizePcm += pcmLen;		
				start = System.currentTimeMillis();
				if(hardEncoder!= null)
					result = hardEncoder.offerEncoder(pcmBuf, pcmLen, aacBuf, ptsIO);
				else
					result = (int) aacEncoder.encoder(pcmBuf, 0, aacBuf, pcmLen);
			
				long now = System.currentTimeMillis();
				long useTime = (now - start);
			
				if(result > 0)
				{
					audioSynFlag = true;
					if(delay < 0)
					{
						// Measured once, this is the time from firstTime to the first encoded
						// frame, and the software path subtracts it from every later pts.
						delay = (int)(now - firstTime);
						LogFile.v(TAG," 音频延迟：" + delay);
					}
					// The frame number, buffer position and queue order come from state shared
					// with the video producer, so all three are taken under one lock.
					synchronized (LiveUpload.synStr)
					{
						int frameSeq = liveUpload.getFrameSeqByAutoAdd();
						if(hardEncoder!=null)
							pts = ptsIO[1];
						else
							pts = liveUpload.getPts(now) - delay;
						int startPos = liveUpload.writeBuffer(aacBuf, result);		
						// Type byte 1 marks audio, while CameraPreview enqueues video with 0.
						Samples sample = new Samples(frameSeq, pts, result, (byte)1, startPos,System.currentTimeMillis());
						packetList.add(sample);		
					
						if(!GlobalData.getConfig().isRelease())
						{
							// Non-release builds log the first four encoded bytes and flag a frame
							// whose first byte is not 0xFF.
							String data = String.format(",DataHead:%x,%x,%x,%x",aacBuf[0],aacBuf[1],aacBuf[2],aacBuf[3]);
							LiveUpload.sendLiveUploadLog("音频数据入队：" + " frameSeq=" + frameSeq + ",pts=" + pts + ",size=" + result + ",type=1" + data + (aacBuf[0] != -1 ? ",错误数据" : ""));
						}
					
						totalSize += result;					
					}
		 		
				if (isSaveDataToFile && pcmFile != null)
				{
					try
					{
						pcmFile.write(pcmBuf, 0, pcmLen);
					} catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				}
			
				LogFile.d(TAG,
								"pts:" + pts + " 录：" + recTime + " 编码:" + useTime + "ms result:"
										+ result + " pcmLen:" + pcmLen);
			}
		}
		finally
		{
			// The recorder, audio effects and the encoder are released once running has been cleared,
			// or when the loop throws.
			mRec.stop();
			mRec.release();
		
			if (aec != null)
			{
				aec.setEnabled(false);
				aec.release();
			}
			if (agc != null)
			{
				agc.setEnabled(false);
				agc.release();
			}
			if (ns != null)
			{
				ns.setEnabled(false);
				ns.release();
			}

			if(hardEncoder != null)
				hardEncoder.close();
			else
				aacEncoder.UninitCoder();
		
			audioSynFlag = false;
			try
			{
				if (m_fs != null)
					m_fs.close();
				if (pcmFile != null)
					pcmFile.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public int getKbps()
	{
		int kbps = 0;
		if (pts != 0)
		{
			// Bytes times 8 gives bits, and bits per millisecond equal kilobits per second, so
			// 80000 bytes over 10000 ms gives 64. When pts is zero the method returns 0 instead of
			// dividing.
			kbps = totalSize * 8 / pts;
		}
		
		return kbps;
	}

	private RandomAccessFile pcmFile;
	private RandomAccessFile m_fs;
}
