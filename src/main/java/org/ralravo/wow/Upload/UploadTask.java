/*
 * Runs one upload job on a background thread, reporting start and end to the job around the work
 * and retrying the upload up to 30 times. Each attempt walks the entry's file list. For each file
 * it asks the server for an upload path and host, sends the file over a raw socket as a hand-built
 * HTTP POST, and resumes from the length the server already holds when the job is part done. It
 * then registers the stored file with a second interface, reusing the first returned clip id. Each
 * handled file is removed from the list, so a retry sees only the files left.
 */
package org.ralravo.wow.Upload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ralravo.wow.Http.HttpException;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParserException;

public class UploadTask extends AsyncTask<Void, Integer, Boolean>
{
    UploadJob mJob;
    String TAG = "UploadTask";
    static int nTest = 1;

    public UploadTask(UploadJob job)
    {
        mJob = job;
    }

    @Override
    public void onPreExecute()
    {
        // Runs on the UI thread before doInBackground, so the listener can post the start
        // notification.
        mJob.notifyTransferStarted();
        super.onPreExecute();
    }

    /**
     * Makes one attempt and turns an IOException or any other exception into a logged false, so
     * the retry loop keeps going.
     */
    private boolean UploadAgain()
    {
        boolean uploaded = false;
        try
        {
            uploaded = uploadFile(mJob);//再次上传
        }
        catch (IOException e)
        {
            LogFile.v("Upload file failed reason (IOExption) -> " + e.getMessage());

            String s = new String("Upload file failed reason (IOExption) -> " + e.getMessage());
            System.gc();

        }
        catch (Exception e)
        {
            LogFile.v("Upload file failed reason (Exception) -> " + e.getMessage());

            String s = new String("Upload file failed reason (Exception) -> " + e.getMessage());
            System.gc();
        }

        return uploaded;
    }

    @Override
    public Boolean doInBackground(Void... params)
    {
        //30次尝试上传
        for (int i = 0; i < 30; i++)
        {
            // Stops at the first successful attempt. Later attempts continue with whatever files
            // uploadFile has not yet removed from the list.
            if (UploadAgain())
            {
                return true;
            }
        }

        //循环结束后提示信息返回false
        final String sTmp = "网络信号不佳，上传失败。此任务将保持到下次登录软件时上传。";
        // The toast is posted to the main looper because doInBackground runs on a worker thread.
        // It says the network is poor and the task will be uploaded at the next login.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                Toast.makeText(GlobalData.getContext(), sTmp, Toast.LENGTH_LONG).show();
            }
        });
        return false;
    }

    @Override
    public void onPostExecute(Boolean result)
    {
        // Both normal completion and cancellation call notifyTransferEnded; the listener judges
        // success from the job's progress, not from result.
        mJob.notifyTransferEnded();
        super.onPostExecute(result);
    }

    @Override
    public void onCancelled(Boolean result)
    {
        mJob.notifyTransferEnded();
        super.onCancelled(result);
    }

    /**
     * Sends a HEAD request for the remote file with the session key and returns how many bytes the
     * server reports holding. The socket is closed before returning. Example: the joined response
     * "HTTP/1.1 200 OKContent-Length: 4096Server: x" yields " 4096Server: x", which is trimmed and
     * cut at the first non-digit to give 4096. The result is 0 when no "200" or Content-Length
     * appears.
     */
    public Long getSentLength(String remoteFile, String sessionKey, String serverip, String port, Socket socket)
            throws IOException, XmlPullParserException, HttpException, InterruptedException
    {
        OutputStream outStream = socket.getOutputStream();
        DataOutputStream dps = new DataOutputStream(outStream);

        StringBuilder fileExplain = new StringBuilder();
        fileExplain.append("HEAD " + remoteFile + "?");
        fileExplain.append("SessionKey=" + sessionKey + " HTTP/1.1");
        fileExplain.append("\r\n");
        fileExplain.append("Host:" + serverip + ":" + port);
        fileExplain.append("\r\n");
        fileExplain.append("\r\n");
        LogFile.v("SentFileLength:" + remoteFile);

        dps.write(fileExplain.toString().getBytes());
        dps.flush();

        //读取文件服务器返回的信息
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

        String line = "";
        String retrunStr = "";
        // Reads until the server closes the stream, so this blocks until then; lines are joined
        // with no separator.
        while (line != null)
        {
            line = reader.readLine();
            if (line != null)
            {
                retrunStr += line;
            }
        }

        outStream.close();
        dps.close();
        reader.close();
        socket.close();

        if (retrunStr.indexOf("200") != -1)
        {
            int beginindex = retrunStr.indexOf("Content-Length:");
            if (beginindex != -1)
            {
                String lengthStr = retrunStr.substring(beginindex + "Content-Length:".length()).trim();
                LogFile.v("服务端返回的文件大小:", lengthStr);
                // The regex deletes everything from the first non-digit onward, leaving only the
                // leading number.
                return Long.valueOf(lengthStr.replaceAll("\\D.*", ""));
            }
        }
        return 0L;
    }

    /**
     * Returns true if at least one file was uploaded and registered; an empty list or all-failed
     * files give false.
     */
    public Boolean uploadFile(UploadJob job)
            throws IOException, XmlPullParserException, HttpException, InterruptedException
    {
        TransferListEntry entry = job.getTransferlistEntry();
        // The session key is URL-encoded because it goes into the request's query string.
        String sessionKey = URLEncoder.encode(GlobalData.getUserInfo().getSessionKey());
        String clipId = "";
        UploadInfo uploadInfo = new UploadInfo();
        int uploadErr = 0, uploadSuc = 0;
        // Each pass handles the head of the list and removes it at the end. An exception leaves
        // that file in place for the next attempt.
        while (entry.uploadList.size() > 0)
        {
            File uploadFile = entry.uploadList.get(0);

            // replaceAll strips every shortest run ending in a dot, so "clip.part.mp4" becomes
            // "mp4"; a name without a dot stays whole.
            String fileExt = uploadFile.getName().replaceAll(".*?\\.", "");//文件扩展名，用于获取上传地址
            //获取上传文件路径
            String url = GlobalData.getConfig().getUploadInfoUrl();
            String typeUpload = "1";
            uploadInfo.LoadData(url, typeUpload, fileExt);
            String uploadpath = uploadInfo.getUploadPath();
            String serverip = uploadInfo.getServerIP();
            // When the returned server IP equals this fixed address, the host of the upload-info
            // URL is used instead.
            if (serverip != null && "203.0.113.2".equals(serverip))
                serverip = java.net.URI.create(url).getHost();
            String port = uploadInfo.getServerPort();
            Log.v(TAG, "UploadTask上传路径:" + url + ", serverIp:" + serverip + ",port:" + port);

            // A nonzero return code shows the server's description, deletes the job from the
            // upload manager, counts an error, drops this file and moves on to the next.
            if (uploadInfo.getRetCode() != 0)//上传路径返回失败
            {
                try
                {
                    final String err = "上传文件失败： " + uploadInfo.getRetDesc();
                    LogFile.v(err);
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        public void run()
                        {
                            Toast.makeText(GlobalData.getContext(), err, Toast.LENGTH_LONG).show();
                        }
                    });
                    GlobalData.getUploadManager().deleteTransfer(job);

                    uploadErr++;
                    entry.uploadList.remove(0);
                    continue;
                }
                catch (Exception e)
                {
                    Log.v(TAG, "上传文件失败 " + e.getMessage());
                    e.printStackTrace();
                }
            }

            LogFile.v("上传文件开始： 上传路径：" + uploadpath + "服务器ip:" + serverip + "端口:" + port);

            // Each file gets its own connection.
            Socket socket = new Socket(serverip, Integer.parseInt(port));
            socket.setKeepAlive(true);
            FormFile formfile = new FormFile(uploadFile);

            //产生上传文件的服务器文件名
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_kk-mm-ss-SSS");
            String time = formatter.format(new Date(System.currentTimeMillis()));
            // The server file name is the upload path plus a millisecond timestamp and the
            // extension, e.g. path "a" and extension "mp4" give "/a/<timestamp>.mp4".
            String remoteFile = "/" + uploadpath + "/" + time + "." + fileExt;

            Long remainingLength = uploadFile.length();
            job.setTotalSize(remainingLength.intValue());
            // Resume applies only when progress is strictly between 0 and 100. Example: for a
            // 10000-byte file of which the server holds 4096, Content-Length becomes 5904,
            // AppendMode=1 is added and the first 4096 bytes are skipped.
            boolean isContinue = job.getProgress() == 0 || job.getProgress() == 100 ? false : true;//非第一次，任务未完成
            LogFile.v("是否为续传任务：" + (isContinue ? "是" : "否"));
            long sentLength = 0;
            if (isContinue)
            {
                sentLength = getSentLength(remoteFile, sessionKey, serverip, port, socket);
                job.setTransferedSize((int) sentLength);
                remainingLength = uploadFile.length() - sentLength;
            }

            StringBuilder fileExplain = new StringBuilder();
            fileExplain.append("POST " + remoteFile + "?");
            if (isContinue)
                fileExplain.append("AppendMode=1&");
            fileExplain.append("SessionKey=" + sessionKey + " HTTP/1.1");
            fileExplain.append("\r\n");
            fileExplain.append("Content-Length:" + remainingLength);
            fileExplain.append("\r\n");
            fileExplain.append("Host:" + serverip + ":" + port);
            fileExplain.append("\r\n");
            fileExplain.append("\r\n");
            LogFile.v("upload:" + remoteFile);

            // getSentLength closes the socket, so reconnect when resuming
            if (socket.isClosed())
                socket = new Socket(serverip, Integer.parseInt(port));
            final OutputStream outStream = socket.getOutputStream();
            DataOutputStream dps = new DataOutputStream(outStream);
            dps.write(fileExplain.toString().getBytes());

            // The file is sent in 1024-byte chunks; for a fresh upload sentLength is 0, so nothing
            // is skipped.
            int buffsize = 1024, len;
            if (formfile.getInStream() != null)
            {
                byte[] buffer = new byte[buffsize];
                LogFile.v("开始上传，文件大小：" + uploadFile.length() + "上传大小：" + remainingLength);
                formfile.getInStream().skip(sentLength);
                while ((len = formfile.getInStream().read(buffer, 0, buffsize)) != -1)
                {
                    // While the job is paused, this polls every 500 ms with the socket held open,
                    // then resumes writing.
                    while (job.getPaused())
                    {
                        Thread.sleep(500);//任务暂停
                    }

                    dps.write(buffer, 0, len);
                    dps.flush();
                    // The transferred size grows by each chunk actually written.
                    job.setTransferedSize(job.getTransferedSize() + len);
                }
                formfile.getInStream().close();
            }
            //读取文件服务器返回的信息
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            String line = "";
            String retrunStr = "";
            // Blocks until the server closes the stream, then joins all response lines with no
            // separator.
            while (line != null)
            {
                line = reader.readLine();
                if (line != null)
                {
                    retrunStr += line;
                }
            }
            LogFile.v("upload-returnStr:" + retrunStr);

            dps.flush();
            outStream.close();
            dps.close();
            reader.close();
            socket.close();
            // Success needs "200" anywhere in the response plus a "ServerFileName:" marker;
            // everything after the marker, trimmed, is taken as the stored file's address.
            if (retrunStr.indexOf("200") != -1)
            {
                int beginindex = retrunStr.indexOf("ServerFileName:");
                if (beginindex != -1)//文件服务器上传文件成功
                {
                    String uploadurl = retrunStr.substring(beginindex + "ServerFileName:".length()).trim();
                    LogFile.d(TAG, "uploadurl:" + uploadurl);
                    LogFile.d(TAG, "uploadInfo.getServerId():" + uploadInfo.getServerId());
                    LogFile.d(TAG, "entry.getTitle():" + entry.getTitle());

                    LogFile.d(TAG, "entry.getSndId():" + entry.getSndId());

                    // Registers the stored file with the interface address from uploadInfo,
                    // passing its size, title, privacy flag, server id and entry ids.
                    FileBlogUploadByClient uploadClient = new FileBlogUploadByClient();
                    uploadClient.setFile1(uploadurl);
                    uploadClient.setFileSize(formfile.getFile().length());
                    uploadClient.setPrivateflag(job.getTransferlistEntry().getPrivateFlag());
                    uploadClient.setServerId(uploadInfo.getServerId());
                    uploadClient.setSessionKey(GlobalData.getUserInfo().getSessionKey());
                    uploadClient.setSpecialId(entry.getSpecialId());
                    uploadClient.setTitle1(entry.getTitle());

                    uploadClient.setSndId(entry.getSndId());
                    // The clip id from the first successful registration is reused for every later
                    // file of this entry.
                    if (clipId.length() > 0)
                        uploadClient.setClipID(clipId);//后续文件沿用第一个文件返回的ClipID
                    ResultInfo resultInfo = uploadClient.LoadData(uploadInfo.getUploadInterfaceAddr());
                    // Only a trimmed result code of "0" counts as success and sets progress to
                    // 100; any other code is counted as an error.
                    if (resultInfo.getResultCode() != null && resultInfo.getResultCode().trim().equals("0"))
                    {
                        job.setProgress(100);
                        if (clipId.length() == 0)
                            clipId = resultInfo.getClipID();
                        uploadSuc++;
                    }
                    else
                    {
                        uploadErr++;
                        LogFile.v(TAG, "上传失败。返回码：" + resultInfo.getResultCode() + "错误描述：" + resultInfo.getResultDesc());
                    }
                }
            }

            // The file is dropped from the list whether or not the server accepted it, so it is
            // not retried.
            entry.uploadList.remove(0);
        }
        try
        {
            Log.v(TAG, "UploadTask成功上传" + uploadSuc + "个文件。");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return uploadSuc > 0 ? true : false;
    }
}
