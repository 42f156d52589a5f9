/*
 * Echoes messages to logcat and appends them, timestamped, to one file per day at <storage
 * root>/<rootPath>/log/log<yyMMdd>.txt. The storage root is chosen as in EnvInfo.getAppRootPath.
 * init sets rootPath and isOpen. isOpen decides file writing for the overloads that have no
 * explicit flag.
 */
package org.ralravo.wow.Lib;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFile {
    public static final String TAG = "log";
    public static String rootPath = "WOW";
    public static boolean isOpen = true;

    public static void init(String path, boolean open) {
        rootPath = path;
        isOpen = open;
    }

    /**
     * 仅在非发布版本配置下才打印日志
     */
    public static void d(String tag, String msg) {
        // Requires GlobalData config to be loaded; release builds drop the message entirely,
        // logcat included.
        if(GlobalData.getConfig().isRelease()){
            return;
        }
        org.ralravo.wow.Lib.LogFile.v(tag,msg);
    }


    public static void v(String tag, String msg ) {
        v(tag, msg, isOpen);
    }

    /**
     * Opens, appends and closes the day's file on every call, writing UTF-8 lines such as
     * "<yyyy-MM-dd HH:mm:ss.SSS> tag msg" ending in CRLF. A null file means the directory could
     * not be made, and the message then goes to logcat only.
     */
    public static void v(String tag, String msg, boolean writeFile) {
        Log.v(tag, msg);
        if (writeFile) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
            Date curDate = new Date();
            String str = formatter.format(curDate);
            String s = str + " " + tag + " " + msg + "\r\n";
            File file = createFilePath(rootPath);
            if (file != null) {
                OutputStreamWriter out = null;
                try {
                    out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
                    out.write(s);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void v(String msg ) {
        v(TAG, msg);
    }

    /**
     * Always writes to file; Exception arguments resolve to v(Exception) instead, which follows
     * isOpen, so only non-Exception throwables such as Errors take this path.
     */
    public static void v(Throwable e ) {
        StringWriter sw=new StringWriter();
        e.printStackTrace(new PrintWriter(sw,true));
        String str=sw.toString();
        v(TAG,str,true);
    }


    public static void v(Exception e) {
        v(e , isOpen);
    }

    public static void v(Exception e, boolean wirteToFile) {
        StringWriter sw=new StringWriter();
        e.printStackTrace(new PrintWriter(sw,true));
        String str=sw.toString();
        v(TAG,str,wirteToFile);
    }

    private static File createFilePath(String path) {
        // No file is created here because the append stream in v creates it on first write.
        return createFilePath(path, System.currentTimeMillis(), false);
    };

    /**
     * Example: rootPath "WOW" gives <root>/WOW/log/log<yyMMdd>.txt. It returns null if the
     * directory cannot be created, and also if isCreateFile is true and createNewFile fails.
     */
    private static File createFilePath(String path, long timeMillis, boolean isCreateFile) {
        File root = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            root = Environment.getExternalStorageDirectory();
        } else {
            if (android.os.Build.MODEL.indexOf("HTC T528d") != -1) {
                root = new File("/mnt/emmc/");
            } else {
                root = GlobalData.getContext().getFilesDir();
            }
        }
        String time = new SimpleDateFormat("yyMMdd", Locale.CHINA).format(new Date(timeMillis));
        String relativePath = path + File.separator + TAG + File.separator;
        File dir = new File(root, relativePath);
        if (dir != null) {
            if (false == dir.exists()) {
                boolean mk = dir.mkdirs();
                if (mk == false) {
                    Log.e("test","mkdir error dir:"+dir.getAbsolutePath());
                    return null;
                }
            }
            File f = new File(dir, "log"+ time + ".txt");
            if (!f.exists() && isCreateFile) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    f = null;
                }
            }
            return f;
        }
        return null;
    }

    public static String getLogFilePath() {
        return getLogFilePath(System.currentTimeMillis() , false);
    }

    /**
     * Returns "" when the directory cannot be made; with createFile true an empty file for that
     * day is created if missing.
     */
    public static String getLogFilePath(long timeMillis, boolean createFile) {
        File file = createFilePath(rootPath ,timeMillis, createFile);
        return file != null ? file.getAbsolutePath() : "";
    };

}
