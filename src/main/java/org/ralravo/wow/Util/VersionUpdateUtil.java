/*
 * Checks a configured URL for a newer client version and, when the server's version is higher than
 * the installed versionName, offers a confirm dialog that downloads the package and hands it to
 * the system installer. getVersion sends an asynchronous GET. Its success callback parses the
 * reply with NewVerBean, stores the download address in mDownApkUrl and shows the dialog with
 * newVersionDialogClick. That listener starts Download with downLoadCallback, whose doOver
 * dismisses the progress dialog, checks the result text and the package signature, then launches
 * the install intent. The Context must be an Activity, because the install step casts it.
 */
package org.ralravo.wow.Util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.Arrays;

import org.apache.http.Header;
import org.ralravo.wow.Http.Download;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.DialogTools;
import org.ralravo.wow.Lib.EnvInfo;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Util.Xml.NewVerBean;

public class VersionUpdateUtil {
	//检查新版本
	protected static final String TAG="VersionUpdateUtil";	
	/**
	 * Used for the reply's dialogs, the package queries and starting the install activity; the
	 * install step casts it to Activity.
	 */
	Context mContext;
	public VersionUpdateUtil(Context context){
		mContext = context;
	}
	
	/**
	 * Returns at once. Nothing appears on screen unless the reply parses as successful and names a
	 * higher version, and a failed request is only logged.
	 */
	public void getVersion() {
		String url = ConfigInfo.Link_ClientUpdate;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		
		
		httpClient.get(url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				
				Log.v(TAG,  url+" 检测新版本返回成功：" + responseString);
				
				NewVerBean verBean=new NewVerBean();
				verBean.resolveRst(responseString);
				
				//解析新的版本信息
				if(verBean!=null&&verBean.isSuc()) {
					// Compared part by part, as numbers, with the installed versionName, so "1.10"
					// is newer than "1.9" and a missing part counts as 0; a part that is not a
					// number throws here.
					String[] newVer=verBean.getVer().split("\\.");
					LogFile.d(TAG, "newVer:"+verBean.getVer());
					
					//记录下载地址
					mDownApkUrl=verBean.getDownUrl();
					
					try {
						String[] localVer=EnvInfo.getVersionName(mContext).split("\\.");
						LogFile.d(TAG, "localVer:"+Arrays.toString(localVer));
						int cmp=0;
						// Stops at the first unequal part. For example, server "2.0.1" against
						// local "2.0": the parts 2=2 and 0=0 give 0, then 1 against the padded 0
						// gives 1, so cmp>0 and the dialog is shown.
						for(int i=0; cmp==0 && i<Math.max(newVer.length, localVer.length); i++)
							cmp=Integer.compare(i<newVer.length?Integer.parseInt(newVer[i]):0, i<localVer.length?Integer.parseInt(localVer[i]):0);
						//程序比最新版本旧
						if(cmp>0)
						{
							//显示对话框
							String info="\n"+verBean.getDesc()+"\n"+verBean.getVer();
							DialogTools.showDialog(mContext, DialogTools.T_CONFIRM, "有新的版本需要更新。"+info, newVersionDialogClick);
						}
					}
					catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					
				}
				
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable error) {
				LogFile.d(TAG,  url+"检测新版本返回失败：" + responseString);
				
			}
		});
	}
	
	/**
	 * Written by the version reply before the comparison, so it holds the latest reply's address
	 * even when no dialog appeared. The click listener reads it, and a null or empty value means
	 * no download starts.
	 */
	String mDownApkUrl="";
	//for new version dialog
    DialogInterface.OnClickListener newVersionDialogClick = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only the confirm button starts a download; any other button just lets the dialog
			// close.
			if(which==DialogInterface.BUTTON_POSITIVE)
			{
				//开始下载新版本
				if(mDownApkUrl!=null&&mDownApkUrl.length()>0)
				{
					// Stays up until doOver dismisses it, since doProcess reports no progress.
					DialogTools.showProcessDialog(mContext);
					String filePath=EnvInfo.getAppRootPath(mContext);
					// This target path is fixed, but the install step uses the savePath returned
					// in the download result, not this path.
					filePath=filePath+"/WOW.apk";
					Download down=new Download();
					down.downLoadFile(mDownApkUrl, filePath, downLoadCallback);
					Toast.makeText(mContext, "正在下载...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	
	private IProtocolUIUpdate downLoadCallback =new IProtocolUIUpdate() {

		@Override
		public void doOver(Object result) {
			//<pre>run</pre><retXml ret=\"0\" return=\"1\" savePath=\"\/mnt\/sdcard\/WOW\/d3a3a3da711341d29f96d18a26000d21.apk\" \/>
			String txt=(String)result;
			DialogTools.dismissProcessDialog();
			
			// The download is treated as failed, with no message, unless the text contains ret=0
			// and is longer than 15 characters. Everything after "savePath=" up to the end of the
			// text is then taken as the package path.
			if(txt.indexOf("ret=0")==-1 || txt.length()<=15)  //下载失败时返回
			{
				return;
			}
			
			//弹出安装对话框
			String apkPath=txt.substring(txt.indexOf("savePath=")+9, txt.length());
			//安装包须与当前程序同包名、同签名
			if(!isSignedLikeThisApp(apkPath))
			{
				return;
			}
			// Built only after the package name and signatures have matched the running app.
			Intent intent = new Intent(Intent.ACTION_VIEW);  
        	File file = new File(apkPath);  
        	intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
        	StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build()); // API 24+ throws FileUriExposedException for a file:// Uri otherwise
        	((Activity) mContext).startActivity(intent);
			
		}

		@Override
		public void doProcess(long curLoad, long totalLoad, Object addon) {
			
		}
		
		
	};

	/**
	 * Returns true only when the archive can be read with its signatures, declares this app's
	 * package name, and has a signature array equal to the installed one element by element, in
	 * the same order. An unreadable archive, missing signatures or a failed lookup all give false.
	 */
	private boolean isSignedLikeThisApp(String apkPath) {
		PackageManager pm = mContext.getPackageManager();
		String pkgName = mContext.getPackageName();
		PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !pkgName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
