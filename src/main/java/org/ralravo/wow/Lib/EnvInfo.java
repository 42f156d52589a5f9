/*
 * Static queries on the running environment: the package's version name and code, whether any
 * network is connected, a 1–3 carrier number read from the IMSI, and a writable app root
 * directory. The last two read from GlobalData, so GlobalData.appInit must have run first.
 */
package org.ralravo.wow.Lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;

import java.io.File;

public class EnvInfo {
    
    /**
     * Looks up this app's own package, so NameNotFoundException is only declared, not expected in
     * normal use.
     */
    public static String getVersionName(Context mContext) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        return packInfo.versionName;
    }
    
    public static int getVersionCode(Context mContext) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
        return packInfo.versionCode;
    }
    
    /**
     * Returns true as soon as any network reports CONNECTED; no service or no network list gives
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 根据IMSI第4位起的网络号获取SIM卡运营商ID
     * @return 1、2 或 3（默认）
     */
    public static int getCellularID(){
        // Trace: if the IMSI from index 3 reads "02…" the result is 2, "001…" gives 1, and a null
        // IMSI or one matching none of the prefixes keeps the default 3.
        String imsi=EnvInfo.getIMSI(GlobalData.getContext());
        int CellularID=3;
        if(null!=imsi){
            if(imsi.startsWith("01", 3)||imsi.startsWith("001",3)) {
                CellularID=1;
            }else if(imsi.startsWith("03", 3)||imsi.startsWith("003",3)){
                CellularID=3;
            }else if(imsi.startsWith("02", 3)||imsi.startsWith("002",3)){
                CellularID=2;
            }
        }

        return CellularID;
    }

    public static String getIMSI(Context context){
        TelephonyManager mTelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSubscriberId may return null, which getCellularID handles by keeping its default.
        return mTelephonyMgr.getSubscriberId();
    }

    /**
     * Base directory is mounted external storage, else a fixed path for one device model, else
     * internal app storage. The config's sdcard subdirectory is added on top. mkdir creates only
     * one level; if that fails the base directory itself is returned.
     */
    public static String getAppRootPath(Context context) {
        File file = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            file = Environment.getExternalStorageDirectory();
        } else {
            if (android.os.Build.MODEL.indexOf("HTC T528d") != -1) {
                file = new File("/mnt/emmc/");
            } else {
                file = context.getFilesDir();
            }
        }
        File f = new File(file, GlobalData.getConfig().getSdcardDir());
        if (!f.exists()) {
            if (f.mkdir()) {
                return f.getAbsolutePath();
            } else {
                return file.getAbsolutePath();
            }
        } else {
            return f.getAbsolutePath();
        }



    }
}
