/*
 * Java side of a native AAC encoder whose state lives behind the handle m_handler. InitCoder opens
 * the handle, encoder compresses PCM through it, and UninitCoder or finalization closes it.
 */
package org.ralravo.aac;

import android.util.Log;

/**
 * aac软件编码器（JNI），硬件编码不可用时使用。库在本类首次使用时才加载。
 */
public class AACEncoder {

    /**
     * Native encoder handle. Zero means the encoder is not open, and the other methods check for
     * this before calling native code.
     */
    private long m_handler=0;

    static {
        System.loadLibrary("AACEncoder");
    }

    @Override
    protected void finalize(){
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        UninitCoder();
        Log.v("aac","AACEncoder finalize!");
    }

    /**
     * 传入采样率，声道数，每个采样的字节数，码率
     */
    public boolean InitCoder(int sampleRate, int channels, int bytesPerSample, int bitRate){
        m_handler=InitCoderJNI(sampleRate, channels, bytesPerSample, bitRate);
        return m_handler!=0;
    }

    /**
     * 析构
     */
    public boolean UninitCoder(){
        boolean ret=false;
        if(m_handler!=0){
            ret=UninitCoderJNI(m_handler);
        }
        // Cleared even when the native close fails, so a later UninitCoder or finalize never
        // closes the same handle twice.
        m_handler=0;
        return ret;
    }

    /**
     * 压缩一段pcm，返回输出的aac数据长度
     */
    public long encoder(byte[] i_pcm, int offset, byte[] o_aac, int len){
        if(m_handler!=0){
            return EncoderJNI(m_handler, i_pcm, offset, o_aac, len);
        }
        // Returned when no encoder is open, without calling native code.
        return -3;
    }

    private native long InitCoderJNI(int sampleRate, int channels, int bytesPerSample, int bitRate);
    private native long EncoderJNI(long handler, byte[] i_pcm, int offset, byte[] o_aac, int len);
    private native boolean UninitCoderJNI(long handler);
}
