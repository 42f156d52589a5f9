/*
 * Static, process-wide application state: Context, config, user info, interface and info-type
 * address maps, and the upload manager. appInit must run before the other methods, because most of
 * them read the context or config and appInit creates the maps. Its order matters: config is
 * loaded before LogFile.init reads the sdcard directory from it, and the crash handler, which also
 * reads config, is installed last.
 */
package org.ralravo.wow.Lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.ralravo.wow.Entity.InfoTypeAddr;
import org.ralravo.wow.Entity.InterfaceAddr;
import org.ralravo.wow.Entity.UserInfo;
import org.ralravo.wow.Interface.TransferManager;
import org.ralravo.wow.Upload.UploadManagerImpl;
import org.ralravo.wow.Util.AsyncImageLoader;
import org.ralravo.wow.Util.Xml.InterfaceAddrBean;

public class GlobalData {

	private static TransferManager mUploadManager;

	private static Context context = null;

	private static String siteHost = null;

	/**
	 * appInit overwrites this from the app's debuggable flag.
	 */
	public static boolean DEBUG = true;

	private static ConfigManager config = null;

	private static int curActivity = -1;

	private static boolean isHomePress = true;

	private static UserInfo userInfo = null;

	public static AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

	public static HashMap<String, InterfaceAddr> mapInterfaceUrl = null;

	// 资讯类别地址
	public static HashMap<String, InfoTypeAddr> mapTypeListUrl = null;

	/**
	 * Repeated calls keep the existing maps and config but replace the context, LogFile settings
	 * and upload manager, and reinstall the crash handler.
	 */
	public static void appInit(Context _context) {
		int flag = _context.getApplicationInfo().flags;
		if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) !=0 ) {
			DEBUG = true;
		} else {
			DEBUG = false;
		}
		context = _context;
		if (mapInterfaceUrl == null) {
			mapInterfaceUrl = new HashMap<String, InterfaceAddr>();
		}
		if(mapTypeListUrl==null){
			mapTypeListUrl = new HashMap<String, InfoTypeAddr>();
		}
		if (config == null) {
			config = new ConfigManager(_context.getAssets(), "config.txt");
			ConfigInfo.init(config);
		}
		LogFile.init(getConfig().getSdcardDir(), true);
		mUploadManager = new UploadManagerImpl(context);

		CrashHandler.getInstance().init(context);
	}

	public static void appClose() {
		LogFile.v("czsm_app", "应用程序退出");
	}

	/**
	 * 获取接口地址
	 */
	public static InterfaceAddr getInterfaceAddr(String key) {
		// When the map is empty it is filled by parsing the user's stored address string; if it is
		// still empty afterwards, or that string is empty, null is returned.
		if (mapInterfaceUrl.size() <= 0) {
			UserInfo user = GlobalData.getUserInfo();
			String interfaceAddr = user.getInterfaceAddr();
			if (MyTools.isEmpty(interfaceAddr)) {
				return null;
			}
			InterfaceAddrBean bean = new InterfaceAddrBean();
			bean.resolveRst(interfaceAddr);
			if (mapInterfaceUrl.size() <= 0) {
				return null;
			}
		}
		InterfaceAddr addr = mapInterfaceUrl.get(key);
		// An entry with an empty URL is treated the same as a missing one.
		if (addr == null || MyTools.isEmpty(addr.getUrl())) {
			addr = null;
		}
		return addr;
	}

	/**
	 * 获取资讯类别地址
	 */
	public static InfoTypeAddr getInfoTypeAddr(int index) {
		// Linear scan matching getFstId against the decimal form of index, so index 5 matches "5";
		// with several matches the first in HashMap order wins, and null is returned if none
		// match.
		Set<Map.Entry<String, InfoTypeAddr>> types = mapTypeListUrl.entrySet();
		Iterator<Map.Entry<String, InfoTypeAddr>> iterator = types.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, InfoTypeAddr> type = iterator.next();
			InfoTypeAddr typeInfo = type.getValue();
			if(typeInfo.getFstId().equals(index+"")){
				return typeInfo;
			}
		}
		return null;
	}


	public static TransferManager getUploadManager() {
		return mUploadManager;
	}

	public static String getInterfaceAddrUrl(String interfaceName) {
		String url = "";
		InterfaceAddr addr = getInterfaceAddr(interfaceName);
		if (addr == null || MyTools.isEmpty(addr.getUrl())) {
		  // Toast.makeText needs a Looper thread, so this method belongs on the main thread; the
		  // caller gets "" in this case.
		  Toast.makeText(getContext(), "无法取得" + interfaceName + "接口地址", Toast.LENGTH_LONG).show();
		} else {
			url = addr.getUrl();
		}
		return url;
	}

	public static boolean isLogin() {
		// Stored phone and password both non-empty count as logged in. Otherwise the answer comes
		// from the in-memory UserInfo, which this branch creates if absent.
		SharedPreferences dataStored = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		if(dataStored!=null){
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			String PHONE="phone";
			String PASS="password";
			String loingId = dataStored.getString(PHONE, "");
			String password = dataStored.getString(PASS, "");
			if(!MyTools.isEmpty(loingId)&&!MyTools.isEmpty(password)){
				LogFile.d("GlobalData.isLogin()","UserInfo通过SharedPreferences登录");
                return true;
			}
			
		}
		LogFile.d("GlobalData.isLogin()","dataStored为null");
		if(userInfo != null) {
            return userInfo.isLogin();
        } else {
            return false;
        }
	}

	public static UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	/**
	 * mUserInfo must be non-null, since save is called on it at once.
	 */
	public static void setUserInfo(UserInfo mUserInfo ) {
		userInfo = mUserInfo;
		userInfo.save();
	}

	public static String getSiteHost() {
		return siteHost;
	}

	public static void setSiteHost(String siteHost) {
		GlobalData.siteHost = siteHost;
	}

	public static ConfigManager getConfig() {
		return config;
	}

	public static Context getContext() {
		return context;
	}

	public static int getCurActivity() {
		return curActivity;
	}

	public static void setCurActivity(int curActivity) {
		GlobalData.curActivity = curActivity;
	}

	public static boolean isHomePress() {
		return isHomePress;
	}

	public static void setHomePress(boolean isHomePress) {
		GlobalData.isHomePress = isHomePress;
	}

   

}
