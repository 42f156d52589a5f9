/*
 * Sets up process-wide state when the application starts. It stores itself and its Context in
 * statics, initialises GlobalData and the dialog strings, switches audio to the speakerphone,
 * configures the image loader with a disk cache, and creates and registers the IWXAPI handle. It
 * also keeps a list of activities: callers add them with addActivity, the lifecycle callback drops
 * each one when it is destroyed, and exit() finishes those still listed and then ends the process.
 */
package org.ralravo.wow.Lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.ralravo.wow.R;

/**
 * One instance per process, created by the framework; activities registered with addActivity (until
 * they are destroyed) are finished together by exit().
 */
public class WoWApplication extends Application
{
	public static boolean DEBUG = true;	
	/**
	 * Set in onCreate to the Application itself, so it stays valid for the whole process, unlike
	 * an Activity context.
	 */
	public static Context mContext = null;
	public static String LoginId = "";
	public static String UserId = "";
	public static IWXAPI api;
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Holds activities in the order addActivity received them, and exit() walks them in that
	 * order.
	 */
	private List<Activity> mList = new LinkedList<Activity>();
	private static WoWApplication instance;

	public WoWApplication()
	{
	};

	/**
	 * Returns the framework instance, stored by onCreate.
	 */
	public static synchronized WoWApplication getInstance()
	{
		if (instance == null)
		{
			instance = new WoWApplication();
		}
		return instance;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Stored first, so getInstance() returns this framework-created object from here on
		// instead of building a new one.
		instance = this;
		mContext = this;		

		GlobalData.appInit(mContext);
		DialogTools.init(R.string.dialog_OK,R.string.dialog_Cancel,R.string.dialog_title_info);		
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		// Changes routing on the shared AudioManager, so it applies to audio across the whole
		// process.
		audioManager.setSpeakerphoneOn(true);
	
		// The cache directory lives in the app's own storage, and the UnlimitedDiskCache built
		// below writes image files there.
		File cacheDir = StorageUtils.getOwnCacheDirectory(mContext, "WOW/Cache");
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
		.memoryCacheExtraOptions(480, 800)
		.threadPoolSize(3)
		.threadPriority(Thread.NORM_PRIORITY - 2)
		.denyCacheImageMultipleSizesInMemory().diskCacheSize(50 * 1024 * 1024)
		.diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.diskCacheFileCount(100)
		.diskCache(new UnlimitedDiskCache(cacheDir))
		.writeDebugLogs().build();
		// The image loader must be initialised before any display call, and onCreate runs before
		// any activity is created.
		ImageLoader.getInstance().init(config);
		
		api = WXAPIFactory.createWXAPI(mContext, null);
		api.registerApp(APP_ID);

		// A registered activity leaves the list once it is destroyed, so a closed screen is not kept.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks()
		{
			@Override
			public void onActivityDestroyed(Activity activity)
			{
				// Removing on destroy keeps exit() from calling finish on activities that are
				// already gone.
				mList.remove(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			@Override
			public void onActivityStarted(Activity activity) {}
			@Override
			public void onActivityResumed(Activity activity) {}
			@Override
			public void onActivityPaused(Activity activity) {}
			@Override
			public void onActivityStopped(Activity activity) {}
			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
		});
	}

	public void addActivity(Activity activity)
	{
		mList.add(activity);
	}

	public void exit()
	{
		try
		{
			for (Activity activity : mList)
			{
				if (activity != null)
				{
					activity.finish();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			// In finally, so the process ends even if finishing an activity throws; at this point
			// the finish() calls have only been requested.
			System.exit(0);
		}
	}
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

}
