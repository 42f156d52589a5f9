/*
 * Turns any uncaught exception in the process into a logged crash followed by a forced exit. init
 * must run first: it stores the Context and installs this singleton as the default handler,
 * keeping the previous one. On a crash, handleException shows a toast from its own looper thread,
 * collects display, OS, app, config and Build values into the shared mDeviceCrashInfo Properties
 * and LogFile, then logs the stack trace. uncaughtException then waits five seconds and kills the
 * process.
 */
package org.ralravo.wow.Lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    private static final String TAG = "UncaughtException";
    
    /**
     * Handler that was installed before init replaced it; only consulted when handleException
     * returns false.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;
    /**
     * Shared across every crash handled by this instance; later puts overwrite earlier values for
     * the same key.
     */
    private Properties mDeviceCrashInfo = new Properties();
    private static final String VERSION_NAME = "versionName";
    private static final String VERSION_CODE = "versionCode";
    private static final String STACK_TRACE = "STACK_TRACE";
    private static final String CRASH_REPORTER_EXTENSION = ".cr.txt";
    private static final String SERSSIONKEY = "sessionKey";
    private static final String USERID = "userID";
    private static final String PHONE = "phone";
    private static final String VERSION_SDK = "Android_SDK";
    private static final String VERSION_RELEASE = "Android_Release";
    private static final String SCREEN_SIZE = "screen_size";
    
    public static final String FILE_PATH = "filePath";

    /**
     * Computed once at class load: the external storage root plus Survey4Phone/log/, ending with a
     * separator so a file name can be appended directly.
     */
    private static final String LOG_PATH = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator)
            .append("Survey4Phone").append(File.separator).append("log").append(File.separator).toString();
    
    /**
     * Holds the absolute path of the last report written by saveCrashInfoToFile.
     */
    public static String PATH = "";
    
    public static final String UPLOAD_PATH = "uploadPath";
    
    public static final String SERVER_IP = "serverIp";
    
    public static final String SERVER_PORT = "serverPort";
    
    private static CrashHandler INSTANCE = new CrashHandler();

    public static CrashHandler getInstance() {
        return INSTANCE;
    }
    

    /**
     * handleException returns true on every path, including a null throwable, so the
     * sleep-and-kill branch is the one that runs.
     */
    public void uncaughtException(Thread thread, Throwable ex) {
        if (!handleException(ex) && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            try {
                // Leaves the toast thread started in handleException time to show its message
                // before the process is killed.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogFile.v(e);
            }
            LogFile.d(TAG, "Thread.sleep(5000) UploadTask over");
            // killProcess ends the process; System.exit with status 10 follows in case control
            // returns.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }
    /**
     * Requires init to have set mContext, since both the toast and the info collection use it.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return true;
        }
        final String msg = ex.getLocalizedMessage();
        // Toast needs a thread with a Looper, so a new thread prepares one and loops until the
        // process is killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(mContext, "非常抱歉，程序异常了。", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        collectCrashDeviceInfo(mContext);
        // ex is typed Throwable, so this picks LogFile.v(Throwable), which writes to the log file
        // even when file logging is switched off.
        LogFile.v(ex);
        sendCrashReportsToServer(mContext);
        return true;
    }
    public void sendCrashReportsToServer(Context ctx) {
    

    }
   
    private void doPreUpload() {
    
    }

    
    public void init(Context ctx) {
        mContext = ctx; 
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    
    /**
     * Builds a five-line text block from the application resources' metrics, e.g. a 1080x1920
     * screen yields "The absolute width:1080pixels" then "The absolute heightin:1920pixels",
     * followed by density and the x/y dpi lines.
     */
    public static String getDisplayMetrics(Context cx) {
        String str = "";
        DisplayMetrics dm = new DisplayMetrics();
        // The freshly built DisplayMetrics is replaced by the one the resources already hold.
        dm = cx.getApplicationContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        float density = dm.density;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;

        str += "The absolute width:" + String.valueOf(screenWidth) + "pixels\n";
        str += "The absolute heightin:" + String.valueOf(screenHeight)
                + "pixels\n";
        str += "The logical density of the display.:" + String.valueOf(density)
                + "\n";
        str += "X dimension :" + String.valueOf(xdpi) + "pixels per inch\n";
        str += "Y dimension :" + String.valueOf(ydpi) + "pixels per inch\n";
        return str;
    }
    
    /**
     * Each value goes both into mDeviceCrashInfo and into LogFile, so the report reaches the log
     * file even if nothing else reads the Properties. GlobalData.getConfig() must already be set
     * (GlobalData.appInit does this).
     */
    public void collectCrashDeviceInfo(Context ctx) {
        mDeviceCrashInfo.put(SCREEN_SIZE, getDisplayMetrics(ctx));
        mDeviceCrashInfo.put(VERSION_SDK, android.os.Build.VERSION.SDK_INT);
        LogFile.v("screen_size:"+getDisplayMetrics(ctx));
        LogFile.v("Android_SDK:"+android.os.Build.VERSION.SDK_INT);
        LogFile.v("Android_Release:"+android.os.Build.VERSION.RELEASE);
        mDeviceCrashInfo.put(VERSION_RELEASE, android.os.Build.VERSION.RELEASE);
        try {
            mDeviceCrashInfo.put("appVersion", EnvInfo.getVersionName(ctx));
            LogFile.v("appVersion:"+EnvInfo.getVersionName(ctx));
         
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        mDeviceCrashInfo.put("gitId", GlobalData.getConfig().getGitId());
        LogFile.v("gitId:"+GlobalData.getConfig().getGitId());
        mDeviceCrashInfo.put("ClientOS", GlobalData.getConfig().getClientOS());
        mDeviceCrashInfo.put("ClientCustom", GlobalData.getConfig().getClientCustom());
        mDeviceCrashInfo.put("SiteID", GlobalData.getConfig().getDefaultSiteID());
        LogFile.v("ClientOS:"+GlobalData.getConfig().getClientOS());
        LogFile.v("ClientCustom:"+GlobalData.getConfig().getClientCustom());
        LogFile.v("SiteID:"+GlobalData.getConfig().getDefaultSiteID());
        
        
        // Reads every declared field of Build by reflection; they are static, so get(null) needs
        // no instance. A field that fails is logged and skipped without stopping the loop.
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                mDeviceCrashInfo.put(field.getName(), String.valueOf(field.get(null)));
                LogFile.v(field.getName()+" : "+field.get(null));
              
            } catch (Exception e) {
                Log.e(TAG, "Error while collect crash info", e);
            }
        }
    }
    
    /**
     * Writes the trace of ex, then of each cause in turn, so nested causes appear once more after
     * the main trace.
     */
    private String saveCrashInfoToFile(Throwable ex) {
        Writer info = new StringWriter();
        PrintWriter printWriter = new PrintWriter(info);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        String result = info.toString();
        Log.e(TAG,result);
        printWriter.close();
        mDeviceCrashInfo.put(STACK_TRACE, result);
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
            File dirFile = new File(LOG_PATH);
            if(!dirFile.exists()){
                dirFile.mkdirs();
            }
            long timestamp = System.currentTimeMillis();
            // Pattern kk is the 1–24 hour, so a crash at 14:05:09 ends the name in 140509 and one
            // just after midnight uses hour 24.
            String time = new SimpleDateFormat("yyMMddkkmmss").format(new Date(timestamp));
            String fileName = Build.MODEL + "-" + time + CRASH_REPORTER_EXTENSION;
            PATH = LOG_PATH + fileName;
            String FileAbPath = LOG_PATH + fileName;
            FileOutputStream trace = null;
            File file = null;
            // When external storage is not mounted, file stays null, opening the stream fails, and
            // the catch below makes the method return null.
            if (sdCardExist) {
                file = new File(FileAbPath);
                if (!file.exists()) {
                    file.createNewFile();
                }
            }
            trace = new FileOutputStream(file);
            mDeviceCrashInfo.store(trace, "");
            trace.flush();  
            trace.close();  
            return PATH;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing report file...", e);
        }
        return null;
        
    }
    
    /**
     * Lists only names ending in .cr.txt in the app's internal files directory. File.list returns
     * null if that directory cannot be read.
     */
    private String[] getCrashReportFiles(Context ctx) {
        File filesDir = ctx.getFilesDir();
        FilenameFilter filter = new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(CRASH_REPORTER_EXTENSION);
            }
        };
        return filesDir.list(filter);
    }
}
