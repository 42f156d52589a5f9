/*
 * Builds and sends the app's account requests: auth codes, registration, password reset, head
 * picture upload and user space lookup. Most methods create a result bean, get a TaskHttpRequest
 * from doGetHttp or doPostHttp, add form parameters and call execute. When the reply arrives, that
 * bean parses it and is then passed to the caller's doOver. getUserSpace instead posts through
 * AsyncHttpClient to a fixed link.
 */
package org.ralravo.wow.Protocol;

import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;
import org.ralravo.wow.Http.IHttpListener;
import org.ralravo.wow.Http.TaskHttpRequest;
import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Protocol.Bean.BaseBean;
import org.ralravo.wow.Protocol.Bean.SendAuthCodeBean;
import org.ralravo.wow.Protocol.Bean.UploadHeadPicBean;
import org.ralravo.wow.Util.FunCom;
import org.ralravo.wow.Util.Xml.UserSpaceInfoBean;

public class ShaoXingInfo extends BaseProtocol {

	protected static final String TAG="ShaoXingInfo";
	String mHostUrl="";
	public ShaoXingInfo(String url) {
				
		// An empty or null url is only logged, and construction goes on with it stored.
		if(url==null || MyTools.isEmpty(url)){	
			LogFile.v("数据请求url错误");
		}
		mHostUrl=url;
	}
	
	/**
	 * Both wrappers change only the request type of what doHttp builds, so session and header
	 * setup is the same for GET and POST.
	 */
	private TaskHttpRequest doPostHttp(final IProtocolUIUpdate callback,final BaseBean bean) {
		TaskHttpRequest httpRequest=doHttp(callback, bean);
		// 2: POST
		httpRequest.setRequestType(TaskHttpRequest.POST);
		return httpRequest;
	}
	
	private TaskHttpRequest doGetHttp(final IProtocolUIUpdate callback,final BaseBean bean) {
		TaskHttpRequest httpRequest=doHttp(callback, bean);
		// 1: GET
		httpRequest.setRequestType(TaskHttpRequest.GET);
		return httpRequest;
	}
	private TaskHttpRequest doHttp(final IProtocolUIUpdate callback,final BaseBean parseBean) {
		final IProtocolUIUpdate updateCallback = callback;
		
		// Progress is forwarded with a null third argument. On completion the bean resolves the
		// reply and the same bean goes to the caller whatever its success flag, and a null
		// callback still lets it parse.
		TaskHttpRequest httpRequest=new TaskHttpRequest(mHostUrl, new IHttpListener() {
			
			@Override
			public void doProcess(long cur, long total) {
				if (updateCallback != null) {
					updateCallback.doProcess(cur, total, null);
				}
			}
			@Override
			public void doOver(String rst) {

				 parseBean.resolveRst(rst);
			
				 if (updateCallback != null) {
					 updateCallback.doOver(parseBean);
				 }
			}
		});
		// Session data is read when the request is built, not when it runs. When logged in, the
		// key is sent both as a parameter and as a header, next to the session id header.
		if(GlobalData.isLogin()==true){
			String SesssionKey=GlobalData.getUserInfo().getSessionKey();
			httpRequest.addParmNoCode("SessionKey", SesssionKey);
			String SessionId=GlobalData.getUserInfo().getSessionID();
			httpRequest.addHead("ASP.NET_SessionId", SessionId);
			httpRequest.addHead("SessionKey", SesssionKey);
		}
		httpRequest.addHead("User-Agent","Mozilla/5.0 (Linux; U; Android 4.4.4; zh-cn; MI 3C Build/KTU84P) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Mobile Safari/537.36 XiaoMi/MiuiBrowser/2.0.1");		
		
		return httpRequest;
	}
	
	public void sendAuthCode(final IProtocolUIUpdate callback, String phone) {
		SendAuthCodeBean bean = new SendAuthCodeBean();
		TaskHttpRequest authCode = doGetHttp(callback, bean);
		authCode.addParm("a", "sendAuthCode");
		authCode.addParm("phone", phone);
		authCode.execute();
	}
	
	/**
	 * Ordinary users are sent with hiddenGroupOrder 2 and merchants with 1, both with RegionId 1
	 * and platform 1, and the phone doubles as login id.
	 */
	public void regist(final IProtocolUIUpdate callback, String userName,String password,String authCode, String phone) {
		BaseBean bean = new BaseBean();
		TaskHttpRequest regist = doGetHttp(callback, bean);
		regist.addParm("a", "reg");
		regist.addParm("txtLoginId", phone);
		regist.addParm("txtUserName", userName);
		regist.addParm("code", authCode);
		regist.addParm("txtPhoneNo", phone);
		regist.addParm("txtLoginPass", password);
		regist.addParm("RegionId", "1");
		regist.addParm("hiddenGroupOrder", "2");
		regist.addParm("platform", 1);
		regist.execute();
	}
	
	/**
	 * Sent as POST so the image can travel under the key fileIdCard; the company name goes as the
	 * user name and the password goes twice.
	 */
	public void registMerchant(final IProtocolUIUpdate callback, String userName,String password,String authCode, String phone,String ComName,String addr,String comPhone,String typeid,String uploadFilePath) {
		BaseBean bean = new BaseBean();
		TaskHttpRequest regist = doPostHttp(callback, bean);
		regist.addParm("a", "reg");
		regist.addParm("txtLoginId", phone);
		regist.addParm("txtUserName", ComName);
		regist.addParm("code", authCode);
		regist.addParm("txtPhoneNo", phone);
		regist.addParm("txtCompanyPhone", comPhone);
		regist.addParm("txtDefaultCategory", typeid);
		regist.addParm("txtAddress", addr);
		regist.addParm("txtLoginPass", password);
		regist.addParm("txtLoginPass2", password);
		regist.addParm("RegionId", "1");
		regist.addParm("hiddenGroupOrder", "1");
		regist.addParm("platform", 1);
		File file=new File(uploadFilePath);
		// A missing file is only logged and the registration is still sent without it; a null path
		// throws NullPointerException from the File constructor.
		if (file.exists()) {
			regist.setUploadFile(file);
			regist.setUploadFileKey("fileIdCard");
		}else{
			LogFile.v("PAD_Picture_Upload file not exists path: "+uploadFilePath);
		}
		
		regist.execute();
	}
	
	public void resetPasswordCheck(final IProtocolUIUpdate callback, String loginId,String phone) {
		BaseBean bean = new BaseBean();
		TaskHttpRequest check = doGetHttp(callback, bean);
		check.addParm("action", "GetValiCode");
		check.addParm("phone", phone);
		check.addParm("loginId", loginId);
		check.execute();
	}
	
	public void resetPassword(final IProtocolUIUpdate callback, String loginId,String phone,String authCode,String password) {
		BaseBean bean = new BaseBean();
		TaskHttpRequest check = doGetHttp(callback, bean);
		check.addParm("action", "ResetPwd");
		check.addParm("phone", phone);
		check.addParm("loginId", loginId);
		check.addParm("code", authCode);
		check.addParm("newPwd", password);
		check.execute();
	}	
	
	public void uploadHeadPic(final IProtocolUIUpdate callback, String uploadFilePath) {
		UploadHeadPicBean bean = new UploadHeadPicBean();
		TaskHttpRequest uploadHead = doPostHttp(callback, bean);
		uploadHead.addParm("action", "updateHead");
		File file=new File(uploadFilePath);
		// Unlike in registMerchant, a missing file means nothing is sent, so the callback never
		// runs.
		if (file.exists()) {
			uploadHead.setUploadFile(file);
			uploadHead.setUploadFileKey("txtUserHead");
			uploadHead.execute();
		}else{
			LogFile.v("PAD_Picture_Upload file not exists path: "+uploadFilePath);
		}
	}
	/**
	 * Bypasses doHttp and posts UserId to ConfigInfo.Link_BlogInfo with FunCom's common
	 * parameters, so the doHttp session headers and User-Agent are not added.
	 */
	public void getUserSpace(final IProtocolUIUpdate callback) {
		UserSpaceInfoBean parseBean = new UserSpaceInfoBean();
		
		final IProtocolUIUpdate updateCallback = callback;
		String url=ConfigInfo.Link_BlogInfo;
		RequestParams params = new RequestParams();
		String UserId=GlobalData.getUserInfo().getUserID();
		params.put("UserId",UserId);
		AsyncHttpClient httpclient = new AsyncHttpClient();
		addCommonParams(params,httpclient);
		httpclient.post(url,params,new TextHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers,String content, Throwable error) {
				   try {
					   LogFile.v(TAG +", "+url + ":"+statusCode+ "失败content:"+content);
					   if(updateCallback!=null){
						   updateCallback.doOver(null);
					   }
				   } catch (Exception e) {
					 e.printStackTrace();
				   }
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,String content) {
				   try {
						   Log.v(TAG, content);					   
					   
					   LogFile.d(TAG, url + ", " + statusCode + "成功content:" + content);
					   // A fresh bean parses each reply; an exception during parsing is printed
					   // and the callback is skipped.
					   UserSpaceInfoBean parseBean = new UserSpaceInfoBean();
					   parseBean.resolveRst(content);					   
					   if (updateCallback != null) {
							updateCallback.doOver(parseBean);
					   }	
				   } catch (Exception e) {
					 e.printStackTrace();
				   }
			}	
			
		});

	}
	
	void addCommonParams(RequestParams params,AsyncHttpClient httpclient) {
		FunCom.addCommonParams(params,httpclient);
	}
	
}
