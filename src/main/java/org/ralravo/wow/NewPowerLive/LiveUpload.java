/*
 * Streams media samples to a TCP server from a shared 1 MiB ring buffer. writeBuffer copies sample
 * bytes into the ring and returns their start position; a Samples entry carrying that bufPos and
 * size sits on packetList, which run() and releaseBuffer poll in order. run() connects through
 * TcpClient, sends a 12-byte stream header built from LiveInfo and the global config, then for
 * each sample sends a 12-byte media header and the bytes copied out of the ring. writePos and
 * sendPos are shared by the writer and the sender under the sampleBuffer lock. setLiveInfo must be
 * called before run() dequeues work, and a timer keeps a three-second throughput average.
 */
package org.ralravo.wow.NewPowerLive;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.NewPowerLive.Data.LiveInfo;
import org.ralravo.wow.NewPowerLive.Data.Samples;

/**
 * 视频上传 在使用之前需要调用setLiveInfo()方法设置直播信息
 */
public class LiveUpload implements Runnable {
    private static final String TAG = "czsm_upload";
    /**
     * Limit on consecutive failures: the outer loop stops at 3, the inner send loop reconnects at
     * 2.
     */
    private static final int RETRYTIMES = 3; // tcp连接与发送次数
    /**
     * Ring capacity, 1,048,576 bytes, and the modulus for every wrap calculation below.
     */
    private static final int BUFFER_SIZE = 1024 * 1024; // 缓存大小

    /**
     * Opened lazily by sendLiveUploadLog and then kept open and shared by every call.
     */
    static OutputStreamWriter uploadLog = null;
    public static String synStr = "synStr";
    /**
     * 视频编码
     */
    private static final int VIDEO_NULL = 0xF0;
    private static final int VIDEO_MP4 = 0x20;
    private static final int VIDEO_H263 = 0x10;
    private static final int VIDEO_AVS = 0x30;
    private static final int VIDEO_H264 = 0x00;

    /**
     * 音频编码
     */
    private static final int AUDIO_NULL = 0x0F;
    private static final int AUDIO_ARM = 0x00;
    private static final int AUDIO_AAC = 0x01;
    private static final int AUDIO_AMRWB = 0x02;
    private static final int AUDIO_AACPlus = 0x03;

    /**
     * Ring of raw sample bytes; it is also the lock guarding writePos and sendPos.
     */
    private byte[] sampleBuffer = new byte[BUFFER_SIZE];

    private TcpClient tcp;
    /**
     * FIFO of samples waiting to be sent; releaseBuffer drops from its head when the ring runs out
     * of room.
     */
    private ConcurrentLinkedQueue<Samples> packetList = new ConcurrentLinkedQueue<Samples>(); // 发送队列

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static LiveUpload mLiveUpload = new LiveUpload();

    private String videoConfig = "000000016742c00bd90141fa1000000300100000030280f1832480"; // H264视频参数
    /**
     * Time origin for getPts; 0 means not yet set.
     */
    private long firstTime = 0;
    /**
     * Read cursor in the ring, moved past each sample by FillMediaData or releaseBuffer.
     */
    private int sendPos;

    private boolean running = false;
    private TimerTask task;
    private Timer timer;
    private long sendBytes = 0;
    private long sendPackets = 0;
    private long lastSendBytes = 0;
    /**
     * Write cursor in the ring: the index where writeBuffer puts the next byte.
     */
    private int writePos;
    /**
     * Snapshot of the queue length, taken only while the queue is non-empty.
     */
    private int delayPackets = 0; // 发送等待包
    private int currentUploadSpeend = 0; // 当前上传速度
    private int sampleSeq;
    private LiveInfo mLiveInfo;

    private LiveUpload() {}

    /**
     * Called at the start of each run(), so every run begins with zeroed counters and cursors and
     * a new timer.
     */
    private void init() {
        running = true;
        sendPos = 0;
        writePos = 0;
        packetList.clear();
        sendBytes = 0;
        sendPackets = 0;
        lastSendBytes = 0;
        currentUploadSpeend = 0;
        sampleSeq = 0;
        firstTime = 0;

        task = new TimerTask() {
            // Byte counts of the last three one-second ticks, oldest first.
            private int[] byteBuf = new int[3];

            public void run() {
                int currentOne = (int) (sendBytes - lastSendBytes);
                byteBuf[0] = byteBuf[1];
                byteBuf[1] = byteBuf[2];
                byteBuf[2] = currentOne;
                LogFile.d(TAG, "buf[" + byteBuf[0] + "," + byteBuf[1] + "," + byteBuf[2] + "]");
                // Example: ticks of 102400, 204800 and 307200 bytes sum to 614400, /3 gives
                // 204800, /1024 gives 200 KB/s; during the first two ticks the zeros still in the
                // window pull the average down.
                currentUploadSpeend = (byteBuf[0] + byteBuf[1] + byteBuf[2]) / 3 / 1024;

                lastSendBytes = sendBytes;
            }
        };
        // A daemon timer, so it does not keep the process alive; the first tick runs one second
        // after start.
        timer = new Timer(true);
        timer.schedule(task, 1000, 1000);
    }

    /**
     * Appends a timestamped line to Emergency/log/livelog<yyMMdd>.txt on external storage; the
     * file is chosen on the first successful call and kept for the writer's lifetime. If the
     * directory can't be made, uploadLog stays null and the next call tries again; IOExceptions
     * are printed and swallowed.
     */
    public static void sendLiveUploadLog(String data) {

        try {
            if (uploadLog == null) {
                File sdCardDir = Environment.getExternalStorageDirectory();
                SimpleDateFormat formatter = new SimpleDateFormat("yyMMdd", Locale.CHINA);
                Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
                String str = formatter.format(curDate);
                String path = "Emergency" + File.separator + "log" + File.separator;
                File file = new File(sdCardDir, path);
                if (!file.exists()) {
                    boolean mkdir = file.mkdirs();
                    if (!mkdir) {
                        Log.e("test", "mkdir error dir:" + file.getAbsolutePath());
                        return;
                    }
                }
                File saveFile = new File(file, "livelog" + str + ".txt");
                if (!saveFile.exists()) {
                    saveFile.createNewFile();
                }
                // Opened in append mode as UTF-8, so lines from earlier runs on the same day are
                // kept.
                uploadLog = new OutputStreamWriter(new FileOutputStream(saveFile, true), "UTF-8");
            }
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            data = formatter.format(new Date()) + " " + data + "\r\n";
            uploadLog.write(data);
            uploadLog.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        init();
        // Counts consecutive failures of connect, header send and media send; any success resets
        // it to 0.
        int reTryTimes = 0;
        // p3gHead
        while (running) {
            // Waits in 10 ms steps, so no connection is opened until at least one sample is
            // queued.
            if (packetList.isEmpty() || packetList.size() == 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else {
                delayPackets = packetList.size();
                if (reTryTimes >= RETRYTIMES) {
                    LogFile.v(TAG, "exit because tcp connection send " + reTryTimes + " times fail.");
                    running = false;
                    break;
                }

            }
            // Checked only once work is queued; the exception ends the upload thread.
            if(mLiveInfo==null){
                LogFile.v(TAG, "exit because mLiveInfo is null " + reTryTimes + " times fail.");
                running = false;
                throw new RuntimeException("LiveInfo is null,please setLiveInfo");
            }
            // tcp连接
            tcp = new TcpClient(mLiveInfo.getIpAddress(), mLiveInfo.getPort());
            if (!tcp.isConnected()) {
                LogFile.v(TAG, reTryTimes + " times tcp connect error!");
                reTryTimes++;
                continue;
            } else {
                reTryTimes = 0; // 重置次数
                LogFile.v(TAG, "tcp connect success!");
            }

            // 发送p3g协议头
            byte[] p3gHead = new byte[12];
            int offset = 0;
            offset = write_32(p3gHead, offset, mLiveInfo.getChannelId());
            offset = write_16(p3gHead, offset, GlobalData.getConfig().getVideoKbps()+64);
            p3gHead[offset] = (byte) GlobalData.getConfig().getVideoFps();
            p3gHead[offset + 1] = 0x01;
            offset += 2;
            offset = write_16(p3gHead, offset, mLiveInfo.getWidth());
            offset = write_16(p3gHead, offset, mLiveInfo.getHeight());
            boolean sendResult = tcp.SendData(p3gHead, 0, p3gHead.length);
            if (!sendResult) {
                tcp.CloseConnect();
                LogFile.v(TAG, reTryTimes + " times send p3gHead error.");
                reTryTimes++;
                continue;
            } else {
                sendBytes += p3gHead.length;
                reTryTimes = 0; // 重置次数
                LogFile.d(TAG, "send p3gHead success!");
            }

            // Both buffers are reused for every sample on this connection; mediaData starts at 200
            // KiB.
            byte[] mediaHead = new byte[12];
            byte[] mediaData = new byte[200 * 1024];
            LogFile.d(TAG, " now to start to while send");
            // Per-connection send loop; leaving it through the break returns to the outer loop to
            // reconnect.
            while (running) {
                if (packetList.isEmpty() || packetList.size() == 0) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                } else {
                    delayPackets = packetList.size();
                    // The inner loop gives up one failure earlier than the outer limit, closes the
                    // failed connection and drops back to reconnect.
                    if (reTryTimes >= RETRYTIMES - 1) {
                        LogFile.v(TAG, "reconnect because send " + reTryTimes + " times fail.");
                        tcp.CloseConnect();
                        break;
                    }

                    // Can be null if the queue was emptied between the size check and here, for
                    // example by releaseBuffer; the loop then just goes round again.
                    Samples samples = packetList.poll();
                    if (samples != null) {
                        long now = System.currentTimeMillis();
                        // Queue latency of the sample; 500 ms or more is logged at verbose level.
                        long delay = now - samples.getProduceTime();
                        if(delay >=500){
                            LogFile.v(TAG, " 延迟超过500ms。delay:"+delay
                                    + " ListSize:" + packetList.size() + " type:" + samples.getType()
                                    + " frameSeq:" + samples.getFrameSeq() + " size:" + samples.getSize() + " pts:" + samples.getPts()+" ProdT:"+samples.getProduceTime());

                        }else {
                            LogFile.d(TAG, " delay:"+delay+ " ListSize:" + packetList.size() + " type:" + samples.getType()
                                    + " frameSeq:" + samples.getFrameSeq() + " size:" + samples.getSize() + " pts:" + samples.getPts()+" ProdT:"+samples.getProduceTime());
                        }

                        FillMediaHead(mediaHead, samples, (byte) 0x00);
                        long start = System.currentTimeMillis();
                        sendResult = tcp.SendData(mediaHead, 0, mediaHead.length);
                        long d = System.currentTimeMillis() - start;
                        if (d >= 1000) {
                            LogFile.v(TAG, " 发送媒体头时间超过1000ms。Send Head："+d+" ms");
                        }else{
                            LogFile.d(TAG, " Send Head："+d+" ms");
                        }

                        if (!sendResult) {
                            LogFile.v(TAG, reTryTimes + "send " + samples.getFrameSeq() + " mediaHead error.");
                            reTryTimes++;
                            // The sample has already been taken off the queue, so the next pass
                            // moves on to the following sample.
                            continue;
                        } else {
                            sendBytes += mediaHead.length;
                        }

                        // An oversized sample gets a larger mediaData, so the copy that follows fits.
                        if (samples.getSize() > mediaData.length) {
                            LogFile.v(TAG, " mediaData overflow! bufSize:" + mediaData.length + " sampleSize:" + samples.getSize());
                            mediaData = new byte[samples.getSize()];
                        }

                        // Copies the sample out of the ring and moves sendPos past it, under the
                        // ring lock.
                        int fillBytes = FillMediaData(mediaData, 0, samples.getSize(), samples.getBufPos());

                        // Debug-only trace that also records the sample's first four bytes.
                        if(!GlobalData.getConfig().isRelease()){
                            sendLiveUploadLog("发送数据出队："+" frameSeq="+samples.getFrameSeq()
                                +",pts="+samples.getPts()
                                +",size="+samples.getSize()
                                +",type="+samples.getType()+String.format(",DataHead:%x,%x,%x,%x",mediaData[0],mediaData[1],mediaData[2],mediaData[3]));
                        }
                        start = System.currentTimeMillis();
                        sendResult = tcp.SendData(mediaData, 0, fillBytes);
                        d = System.currentTimeMillis() - start;
                        if (d >= 1000) {
                            LogFile.v(TAG, " 发送媒体数据时间超过1000ms。Send Data："+d+" ms"+" fillBytes:"+fillBytes);
                        }else{
                            LogFile.d(TAG, " Send Data："+d+" ms"+" fillBytes:"+fillBytes);
                        }

                        if (!sendResult) {
                            LogFile.v(TAG, reTryTimes + " times: send mediaData error.");
                            reTryTimes++;
                            continue;
                        }else {
                            sendBytes += fillBytes;
                            sendPackets++;
                            reTryTimes = 0;
                        }
                    }
                }
            }
        }
        LogFile.v(TAG, "upload exit");
    }

    /**
     * Same as the three-argument form, reading from index 0 of h264Buf.
     */
    public int writeBuffer(byte[] h264Buf, int len) {
        return writeBuffer(h264Buf, 0, len);
    }

    /**
     * 写缓冲区，当缓冲区将满时，释放缓冲区
     *
     * @param h264Buf 数据
     * @param len     长度
     * @return 写入的开始位置
     */
    public int writeBuffer(byte[] h264Buf, int offset, int len) {
        // Start position handed back to the caller as the sample's bufPos; releaseBuffer moves
        // only sendPos, so it is still valid after a release.
        int startPos = writePos;

        synchronized (sampleBuffer) {
            LogFile.d(TAG, " writeBuffer：writePos=" + writePos + "，sendPos=" + sendPos + "，len=" + len);
            // Free space runs from writePos to sendPos, wrapping around the end. Example: writePos
            // 1,000,000, sendPos 200,000 leaves 200,000 + 1,048,576 − 1,000,000 = 248,576. Because
            // a release also happens when len equals the free space, writePos never catches up to
            // sendPos.
            if (writePos < sendPos) {
                int freeLen = sendPos - writePos;
                if (len >= freeLen) {
                    LogFile.v(TAG, " writePos < sendPos， releaseBuffer。writePos=" + writePos + "，sendPos=" + sendPos + "，freeLen=" + freeLen + "，len=" + len);
                    releaseBuffer(len); // 释放缓冲区。
                }
            } else {
                int freeLen = sendPos + BUFFER_SIZE - writePos;
                if (len >= freeLen) {
                    LogFile.v(TAG, " writePos >= sendPos， releaseBuffer。writePos=" + writePos + "，sendPos=" + sendPos + "，freeLen=" + freeLen + "，len=" + len);
                    releaseBuffer(len); // 释放缓冲区。
                }
            }

            // Wrap case example: writePos 1,048,000, len 1,000 copies 576 bytes to the end, 424 to
            // the front, and leaves writePos at 424.
            if (writePos + len <= BUFFER_SIZE) {
                System.arraycopy(h264Buf, offset, sampleBuffer, writePos, len);
                writePos += len;
            } else {
                int endLen = BUFFER_SIZE - writePos;
                System.arraycopy(h264Buf, offset, sampleBuffer, writePos, endLen);
                writePos = 0;
                System.arraycopy(h264Buf, offset + endLen, sampleBuffer, writePos, len - endLen);
                writePos = len - endLen;
            }
            return startPos; // 返回写入的开始位置
        }
    }

    /**
     * 释放缓冲区
     *
     * @param needReleaselen 需要释放的长度
     */
    private int releaseBuffer(int needReleaselen) {
        // Drops queued samples oldest first, moving sendPos past each, until at least
        // needReleaselen bytes are freed or the queue is empty; dropped samples are never sent.
        // Runs inside writeBuffer's lock on sampleBuffer.
        int sumLen = 0;

        do {
            if (packetList == null || packetList.size() == 0) {
                LogFile.d(TAG, "   The buffer is full, packetList is empty");
                break;
            }
            Samples sample = packetList.poll();
            int len = sample.getSize();
            int bufPos = sample.getBufPos();
            // Same cursor rule as FillMediaData. Example: bufPos 1,048,000, len 1,000 wraps and
            // puts sendPos at 424.
            if (bufPos + len < BUFFER_SIZE) {
                sendPos += len;
            } else {
                int endLen = BUFFER_SIZE - bufPos;
                sendPos = len - endLen;
            }
            sumLen += len;
            LogFile.d(TAG, "   The buffer is full, release sample " + sample.getFrameSeq() + " size:" + len + " sumLen:" + sumLen + " sendPos:" + sendPos);
        } while (sumLen < needReleaselen);
        LogFile.v(TAG, "The buffer is full, release buffer total size:" + sumLen);
        return sendPos;
    }

    /**
     * Clearing running ends both send loops at their next check; a loop that is sleeping notices
     * within 10–20 ms.
     */
    public void stop() {
        if (tcp != null)
            tcp.CloseConnect();
        if (task != null)
            task.cancel();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        running = false;
    }

    /**
     * @return the packetList
     */
    public ConcurrentLinkedQueue<Samples> getPacketList() {
        return packetList;
    }


    public static LiveUpload getInstance() {
        return mLiveUpload;
    }

    /**
     * @param liveInfo the mLiveInfo to set
     */
    public void setLiveInfo(LiveInfo liveInfo) {
        this.mLiveInfo = liveInfo;
    }

    /**
     * 返回当前上传速度(KB/S)
     */
    public int getCurrentSendSpeend() {
        // Value maintained by the timer task in init; 0 before the first tick.
        return currentUploadSpeend;
    }

    /**
     * 发送队列等待包数量
     */
    public int getDelayPackets() {
        return delayPackets;
    }

    /**
     * 已发送总字节数
     */
    public long getSendBytes() {
        return sendBytes;
    }

    /**
     * Synchronized so concurrent callers get distinct numbers; init resets the counter, so the
     * first call after a new run returns 1.
     */
    synchronized public int getFrameSeqByAutoAdd() {
        return ++sampleSeq;
    }

    /**
     * Milliseconds since the first setFirstTime call, or 0 until it is set.
     */
    public int getPts() {
        if (firstTime != 0) {
            return (int) (System.currentTimeMillis() - firstTime);
        }
        return 0;
    }

    public int getPts(long now) {

        // Same offset as getPts(), but from a caller-supplied time and without the unset check.
        return (int) (now - firstTime);
    }

    public void setFirstTime(long firstTime) {
        // The first non-zero value wins; init clears it, so each run can take a new origin.
        if (this.firstTime == 0L)
            this.firstTime = firstTime;
    }

    // 以低字节在前写入4字节,返回新的offset，data为1时写入的数组为：[1,0,0,0]
    private static int write_32(byte[] buffer, int offset, int data) {
        // int2bytes is big-endian, so reading it backwards gives little-endian: 0x12345678 becomes
        // 78 56 34 12.
        byte[] IntBuff = int2bytes(data);
        buffer[offset] = IntBuff[3];
        buffer[offset + 1] = IntBuff[2];
        buffer[offset + 2] = IntBuff[1];
        buffer[offset + 3] = IntBuff[0];
        return offset + 4;
    }

    // 整型转为byte型
    public static byte[] int2bytes(int num) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // i = 0 shifts by 24 to get the top byte; i = 3 shifts by 0 to get the bottom byte.
            b[i] = (byte) (num >>> (24 - i * 8));
        }
        return b;
    }

    // 以低字节在前写入2字节,返回新的offset，data为1时写入的数组为：[1,0]
    private static int write_16(byte[] buffer, int offset, int data) {
        // Keeps only the low 16 bits; bits above them are discarded.
        byte[] IntBuff = int2bytes(data);
        buffer[offset] = IntBuff[3];
        buffer[offset + 1] = IntBuff[2];
        return offset + 2;
    }

    /**
     * 填充媒体数据头
     *
     * @param mediaHead 数据头
     * @param frameSeq  帧序号
     * @param frameSize 数据块大小
     * @param mediaID   数据类型(高低)
     * @param isIndex   帧的类型
     * @param timeStamp 时间戳
     */
    private void FillMediaHead(byte[] mediaHead, int frameSeq, int frameSize, byte mediaID, byte isIndex, int timeStamp) {
        // Builds the same 12-byte layout as the Samples overload, from explicit values.
        int offset = 0;
        offset = write_32(mediaHead, offset, frameSeq);
        // Size split: the low 16 bits go in bytes 4–5, and frameSize / 65536 goes in the top two
        // bits of byte 6 with mediaID OR'd into the lower bits, covering sizes up to 262,143.
        // Example: 150,000 gives low 18,928 and high 2, which shifts to 0x80.
        int low = frameSize % 65536;
        byte high = (byte) (frameSize / 65536);
        high<<=6;
        high|=mediaID;
        offset = write_16(mediaHead, offset, low);
        mediaHead[offset] = high;
        mediaHead[offset + 1] = isIndex;
        offset += 2;
        offset = write_32(mediaHead, offset, timeStamp);
        frameSeq++;
    }

    // 填充媒体数据头
    private void FillMediaHead(byte[] mediaHead, Samples samples, byte isIndex) {
        // Bytes 0–3 frameSeq, 4–5 size low bits, 6 size high bits | type, 7 isIndex, 8–11 pts;
        // multi-byte fields are little-endian.
        int offset = 0;
        offset = write_32(mediaHead, offset, samples.getFrameSeq());
        int low = samples.getSize() % 65536;
        byte high = (byte) (samples.getSize() / 65536);
        high<<=6;
        high|=samples.getType();
        offset = write_16(mediaHead, offset, low);
        mediaHead[offset] = high;
        mediaHead[offset + 1] = isIndex;
        offset += 2;
        write_32(mediaHead, offset, samples.getPts());
    }

    // 填媒体数据
    private int FillMediaData(byte[] buffer, int offset, int len, int bufPos) {
        // Holds the same lock as writeBuffer, so the copy and the sendPos update do not interleave
        // with a write or a release.
        synchronized (sampleBuffer) {
            LogFile.d(TAG, " FillMediaData：writePos=" + writePos + "，sendPos=" + sendPos + "，len=" + len + "，bufPos=" + bufPos);
            // Uses "<" where writeBuffer uses "<=": a sample ending exactly at BUFFER_SIZE takes
            // the wrap branch, copies 0 bytes from the front, and sets sendPos to 0.
            if (bufPos + len < BUFFER_SIZE) {
                System.arraycopy(sampleBuffer, bufPos, buffer, offset, len);
                sendPos += len;
            } else {
                int endLen = BUFFER_SIZE - bufPos;
                System.arraycopy(sampleBuffer, bufPos, buffer, offset, endLen);
                sendPos = 0;
                System.arraycopy(sampleBuffer, 0, buffer, offset + endLen, len - endLen);
                sendPos = len - endLen;
            }
            return len;
        }
    }

    /**
     * Reads two characters per output byte and returns the number of bytes written; the string
     * must have even length and buffer must have room for length/2 bytes.
     */
    private static int HexToByte(byte[] buffer, String hexString) {
        int strLen = hexString.length();
        int j = 0;
        for (int i = 0; i < strLen; i += 2) {
            String strHex = hexString.substring(i, i + 2);
            buffer[j] = (byte) (charToByte(strHex.charAt(0)) << 4 | charToByte(strHex.charAt(1)));
            j++;
        }
        return j;
    }

    private static byte charToByte(char c) {
        // Only uppercase hex digits are found; any other character gives −1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
