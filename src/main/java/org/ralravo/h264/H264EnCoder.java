/*
 * Wraps a native H.264 encoder reached through JNI. When the class loads, the static block reads
 * /proc/cpuinfo and chooses which native library to load. The native coder is tracked by the
 * handle m_handler. The constructor obtains it, InitEncoder configures it, CompressBuffer encodes
 * frames, and UninitEncoder and UninitCoder release it. Every wrapper first checks the handle. If
 * it is zero, the wrapper skips the native call and returns a fallback: -1, -3, false or "".
 */
package org.ralravo.h264;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class H264EnCoder {

    /**
     * Native coder handle. Zero means there is none, either because creation returned zero or
     * because it was released.
     */
    private long m_handler=0;

    static {
        String LibraryName;
        // Only a first architecture digit of 5 loads the V5 library; any other digit, or none, loads
        // the default one.
        if (CPUCode_Version() ==5) {
            LibraryName = "H264EnCoderV5";
        } else {
            LibraryName = "H264EnCoder";
        }
        if (LibraryName != null) {
            System.loadLibrary(LibraryName);
        }
    }

    public H264EnCoder() {
        // If the native call returns 0, the object stays unusable, and isInit reports false.
        m_handler=InitCoderJNI();
    }

    public boolean isInit(){
        return m_handler!=0;
    }

    @Override
    protected void finalize(){
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Releases the native coder if it is still held. This is harmless after an explicit
        // UninitCoder, because that call leaves the handle at zero.
        UninitCoder();
        Log.v("h264","H264EnCoder finalize!");
    }

    /**
     * 析构
     */
    public  boolean UninitCoder(){
        boolean  ret=false;
        if(m_handler!=0){
            ret=UninitCoderJNI(m_handler);
        }
        // The handle is zeroed even when the native release returns false. A repeat call, or
        // finalize, then skips the native release.
        m_handler=0;
        return ret;
    }
    /**
     * 传入视频宽，高，缩放，码率，帧率，压缩速度
     */
    public int InitEncoder(int width, int height,float scale,int i_csp,int bSpeedPrior, int fps,int bps){
        if(m_handler!=0){
            // The returned value is logged in hex next to the native CPU-support string, then
            // passed back unchanged.
            int ret=InitEncoderJNI(m_handler,width, height, scale,i_csp,bSpeedPrior, fps, bps);
            String cpuSupport=GetCPUSoupport();
            String text=String.format("CPU类型:0x%x 支持:%s指令集",ret,cpuSupport);
            Log.v("h264",text);
            return ret;
        }
     return -1;
    }

    public boolean UninitEncoder(){
        if(m_handler!=0){
                return UninitEncoderJNI(m_handler);
        }
        return false;
    }

    /**
     * 压缩一帧画面
     */
    public  int CompressBuffer(int i_type,int rotate,byte[] i_strme,byte[] o_strme){
        if(m_handler!=0){
            return CompressBufferJNI(m_handler, i_type, rotate,i_strme, o_strme);
        }
       return -3;
    }

    public String GetCPUSoupport(){
        if(m_handler!=0){
            return (GetCPUSoupportJNI(m_handler));
        }
        return "";
    }

    // No initializer: the static block above has already set this before this declaration is reached.
    private static String cpuVersion;

    public static Integer CPUCode_Version(){
        // The default of 5 is returned only when the cached entry is already set, so the lookup is
        // skipped.
        Integer ver=5;
        if(cpuVersion==null){
            Map<String, String> map=getCpuInfo();
            cpuVersion = map.get("CPU architecture");
            // Only the first character is parsed, so "7" or "7 (v7l)" both give 7. A missing or
            // non-numeric entry, as on x86, gives 0, so the default library loads. Once an entry
            // is found, later calls skip this and return 5.
            ver = cpuVersion != null && cpuVersion.matches("\\d.*") ? Integer.parseInt(cpuVersion.substring(0, 1)) : 0;
        }
        return ver;
    }

    public static Map<String, String> getCpuInfo(){
        Map<String, String> map = new HashMap<String, String>();
        File file= new File("/proc/cpuinfo");            //读取CPU信息存储文件
        try {
            // With no /proc/cpuinfo the map stays empty, so CPUCode_Version yields 0.
            if(file.exists()) {
                BufferedReader input = new BufferedReader(new FileReader(file));
                String strLine;
                while ((strLine = input.readLine()) != null) {
                    // Only lines that split into exactly two pieces are kept. For example,
                    // "processor : 0" gives the key "processor" and the value "0". Lines without a
                    // colon, or with a second colon, are dropped. A key that repeats keeps its
                    // last value.
                    String[] strArray=strLine.split(":");
                    if(strArray.length==2) {
                        map.put(strArray[0].trim(), strArray[1].trim());
                    }
                    Log.v("CPUInfo",strLine);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return map;
    }
    public  native int testCPUSpeed(int type);

    public native int CompressBufferJNI(long m_handler, int i_type,int rotate,byte[] i_strme, byte[] o_strme);
    private native boolean UninitCoderJNI(long handler);
    private native int InitEncoderJNI(long m_handler,int width, int height,float scale,int i_csp,int bSpeedPrior, int fps,int bps);
    public native boolean UninitEncoderJNI(long m_handler);
    public native String GetCPUSoupportJNI(long handler);
    private native long InitCoderJNI();
    private native int InitEncoderDIYJNI(long m_handler,int width, int height,float scale,int i_csp,int bSpeedPrior, int fps,int bps,int ptr);
}
