/*
 * Encodes 16-bit PCM to AAC-LC with the platform MediaCodec encoder, which needs API 16 or later.
 * Each output frame gets a 7-byte ADTS header in front of the payload. init must succeed before
 * offerEncoder is called, because offerEncoder uses m_mediaCodec without a null check; close stops
 * and releases the codec. Each offerEncoder call queues one PCM block if an input buffer is free
 * and returns at most one encoded frame, so output can lag input by a few calls.
 */
package org.ralravo.aac;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.nio.ByteBuffer;

import org.ralravo.wow.Lib.LogFile;

/**
 * aac硬件编码器，输出带ADTS头的AAC-LC帧
 */
public class AacHardEncoder {
	private static String TAG = "czsm_aac";
	/**
	 * Size of the header without CRC. The encoded payload is copied into the output array starting
	 * at this offset.
	 */
	private static final int ADTS_LEN = 7;
	// ADTS头中的采样率序号即此表中的位置
	private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
	private MediaCodec m_mediaCodec = null;
	private MediaCodec.BufferInfo m_bufferInfo;
	/**
	 * Index of the sample rate in SAMPLE_RATES, written into the header's 4-bit sampling index
	 * field. For example, 44100 gives 4.
	 */
	private int m_freqIndex;
	private int m_channels;

	/**
	 * 音频编码器初始化
	 * @param sampleRate 采样率
	 * @param channels 声道数
	 * @param bitRate 码率（单位bps）
	 * @return 成功或失败
	 */
	@SuppressLint("NewApi")
	public boolean init(int sampleRate, int channels, int bitRate) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			return false;
		}
		// Reset before each search, so a rate missing from the table leaves -1 and init fails
		// instead of reusing an earlier index.
		m_freqIndex = -1;
		for (int i = 0; i < SAMPLE_RATES.length; i++) {
			if (SAMPLE_RATES[i] == sampleRate) {
				m_freqIndex = i;
			}
		}
		if (m_freqIndex < 0) {
			LogFile.v(TAG, "AAC不支持的采样率：" + sampleRate);
			return false;
		}
		m_channels = channels;
		m_bufferInfo = new MediaCodec.BufferInfo();

		MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels);
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		try {
			m_mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
			m_mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			m_mediaCodec.start();
		} catch (Exception e) {
			LogFile.v(TAG, "音频编码器初始化失败，不支持硬件编码。" + e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * 音频编码器关闭
	 */
	@SuppressLint("NewApi")
	public void close() {
		if (m_mediaCodec != null) {
			try {
				m_mediaCodec.stop();
				m_mediaCodec.release();
			} catch (Exception e) {
				LogFile.v(TAG, "音频编码器关闭失败。" + e.getMessage());
			}
			m_mediaCodec = null;
		}
	}

	/**
	 * aac硬件编码
	 * @param pcm 16位pcm数据
	 * @param pcmLen pcm数据长度
	 * @param output 输出一帧 ADTS头 + aac数据，从第0个字节开始
	 * @param ptsIO 时间戳，传入时为ptsIO[0]，单位毫秒。传出时ptsIO[1]为输出帧的时间戳，单位毫秒
	 * @return 0 没有编码完成，无数据输出
	 * 		<0 表示出错
	 * 		>0 表示输出数据长度
	 */
	@SuppressLint("NewApi")
	public int offerEncoder(byte[] pcm, int pcmLen, byte[] output, int[] ptsIO) {
		ByteBuffer[] inputBuffers = m_mediaCodec.getInputBuffers();
		// A timeout of 0 returns at once with a negative index when no input buffer is free, so
		// this call never blocks.
		int inputBufferIndex = m_mediaCodec.dequeueInputBuffer(0);
		if (inputBufferIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			inputBuffer.clear();
			inputBuffer.put(pcm, 0, pcmLen);
			// The codec expects microseconds. Multiplying the milliseconds by 1000L makes the
			// result a long, which avoids int overflow on large timestamps.
			m_mediaCodec.queueInputBuffer(inputBufferIndex, 0, pcmLen, ptsIO[0] * 1000L, 0);
		} else {
			// 没有可用的缓冲区，丢弃这段音频
			LogFile.v(TAG, " 无法获取音频输入缓冲区，丢弃数据。pcmLen=" + pcmLen + "，ptsIO[0]=" + ptsIO[0]);
		}

		ByteBuffer[] outputBuffers = m_mediaCodec.getOutputBuffers();
		while (true) {
			int outputBufferIndex = m_mediaCodec.dequeueOutputBuffer(m_bufferInfo, 0);
			// No encoded frame is ready yet. The queued PCM will come out on a later call.
			if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				return 0;
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				continue;
			} else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = m_mediaCodec.getOutputBuffers();
				continue;
			} else if (outputBufferIndex < 0) {
				LogFile.v(TAG, " dequeueOutputBuffer：unexpected result，outputBufferIndex=" + outputBufferIndex);
				return -1;
			}

			// 编码器配置信息（AudioSpecificConfig），ADTS头中已有，不输出
			if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				m_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				continue;
			}

			// Header plus payload. For example, a 371-byte payload needs 378 bytes, and that total
			// is also what the header's frame length field holds.
			int outSize = m_bufferInfo.size + ADTS_LEN;
			if (outSize > output.length) {
				// The buffer goes back to the codec before returning; otherwise the codec would
				// run out of output buffers.
				m_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				LogFile.v(TAG, " 音频帧过大，丢弃。size=" + m_bufferInfo.size);
				return -1;
			}
			ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
			outputBuffer.position(m_bufferInfo.offset);
			outputBuffer.get(output, ADTS_LEN, m_bufferInfo.size);
			m_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
			addADTStoPacket(output, outSize);
			// Converts the codec's microseconds back to milliseconds, the same unit the caller
			// passed in ptsIO[0].
			ptsIO[1] = (int) (m_bufferInfo.presentationTimeUs / 1000);
			return outSize;
		}
	}

	// 写入7字节ADTS头：AAC-LC，无CRC
	private void addADTStoPacket(byte[] packet, int packetLen) {
		int profile = 2; // AAC LC
		// 0xFF and the top nibble of 0xF1 form the 12-bit sync word. The low nibble sets MPEG-4,
		// layer 0, and protection absent, so no CRC follows.
		packet[0] = (byte) 0xFF;
		packet[1] = (byte) 0xF1;
		// Holds profile minus one in the top two bits (1 for LC), then the 4-bit sampling index,
		// then the highest bit of the 3-bit channel configuration. For 44100 Hz stereo this is
		// (1<<6)+(4<<2)+0 = 80.
		packet[2] = (byte) (((profile - 1) << 6) + (m_freqIndex << 2) + (m_channels >> 2));
		// Holds the low two channel bits, then bits 12 and 11 of the 13-bit frame length, which
		// counts the header as well as the payload.
		packet[3] = (byte) (((m_channels & 3) << 6) + (packetLen >> 11));
		// Frame length bits 10 to 3 go here; bits 2 to 0 go in the top of byte 5. The 0x1F below
		// and the 0xFC in byte 6 set the 11-bit buffer fullness to all ones and mark the frame as
		// holding one raw data block.
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}
}
