/*
 * Sends one file's upload metadata to the server as a POST form and returns the server's parsed
 * reply. The fields are set through the constructor or the setters. LoadData turns them into
 * name-value pairs, posts them through the HttpClient made in the no-argument constructor, and
 * wraps the Response in a ResultInfo. The user id and password are read from that same HttpClient.
 * Any HTTP, XML parsing or I/O failure is thrown to the caller.
 */
package org.ralravo.wow.Upload;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.ralravo.wow.Http.HttpClient;
import org.ralravo.wow.Http.HttpException;
import org.ralravo.wow.Http.Response;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.xmlpull.v1.XmlPullParserException;

public class FileBlogUploadByClient{
	
	private static final long serialVersionUID = -7691436337857375398L;
	protected HttpClient http = null;
	private String sessionKey="";
	private long fileSize;
	private int privateflag;
	private String title1;
	private String file1;
	private String serverId="";
	private String specialId="";
	/**
	 * SndId and ClipID start as "4" and "0" and are posted on every request unless they are
	 * changed through their setters.
	 */
	private String SndId="4";
	private String ClipID="0";
	/**
	 * Computed once, when the class is loaded, so the global config must already hold the server
	 * URL by then; LoadData falls back to it.
	 */
	private final static String baseUrl = GlobalData.getConfig().getServerUrl() + "ShareClient/";	
	
	public FileBlogUploadByClient(){
		http = new HttpClient();
	}
	
	/**
	 * 
	 * @param sessionKey
	 * @param fileSize 文件大小单位，字节
	 * @param privateflag 私有标志
	 * @param title1 文件标题
	 * @param file1 文件路径
	 * @param serverId 
	 * @param specialId 空时不传给服务器
	 */

	public FileBlogUploadByClient(String sessionKey,long fileSize,int privateflag,
			String title1, String file1,String serverId,String specialId){		
		// Runs the no-argument constructor first so the HttpClient exists before any field is set.
		this();
		this.sessionKey=sessionKey;
		this.fileSize = fileSize;
		this.privateflag=privateflag;
		this.title1= title1;
		this.file1 = file1;
		this.serverId = serverId;
		this.specialId = specialId;
	}
	/**
	 * 获取用户ID
	 * @return
	 */
	public String getUserId(){
		return http.getUserId();
	}
	/**
	 * 获取密码
	 * @return
	 */
	public String getPassword(){
		return http.getPassword();
	}

	public HttpClient getHttpClient(){
		return http;
	}
	 
	 /**
	 * 提交上传信息并解析服务器返回结果
	 * @throws HttpException
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public ResultInfo LoadData(String url) throws HttpException, XmlPullParserException, IOException{
		// A null or empty url selects baseUrl; for example, LoadData("") posts to the configured
		// server URL followed by ShareClient/.
		if(url==null||"".equals(url)){
			url = baseUrl;
		}
		LogFile.v("updata upload info:" + url);
		ArrayList<BasicNameValuePair> postParms = new ArrayList<BasicNameValuePair>();
		
		BasicNameValuePair b1 = new BasicNameValuePair("SessionKey",sessionKey);
		// Numbers are sent as decimal strings; for example, a fileSize of 2048 bytes is posted as
		// "2048".
		BasicNameValuePair b6 = new BasicNameValuePair("fileSize",String.valueOf(fileSize));
		BasicNameValuePair b7 = new BasicNameValuePair("privateflag",String.valueOf(privateflag));
		BasicNameValuePair b8 = new BasicNameValuePair("title1",title1);
		BasicNameValuePair b9 = new BasicNameValuePair("serverId",serverId);
		BasicNameValuePair b10= new BasicNameValuePair("file1",file1);
		BasicNameValuePair b11= new BasicNameValuePair("specialId",specialId);
		BasicNameValuePair b12= new BasicNameValuePair("SndId",SndId);
		BasicNameValuePair b13= new BasicNameValuePair("ClipID",ClipID);
		postParms.add(b1);
		postParms.add(b6);
		postParms.add(b7);
		postParms.add(b8);
		postParms.add(b9);
		postParms.add(b10);
		postParms.add(b12);
		postParms.add(b13);
		// Null is handled like an empty string, so specialId is sent only when it has at least one
		// character, and it is then the last pair in the form.
		if(specialId!=null&&!"".equals(specialId)){
			postParms.add(b11);			
		}
		// The reply is parsed at once by the ResultInfo constructor, so its XML and response
		// errors are thrown from this method.
		Response result = http.httpRequest(url,postParms,true, "POST");
		return new ResultInfo(result);
	}

	public String getClipID() {
		return ClipID;
	}

	public void setClipID(String clipID) {
		ClipID = clipID;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public long getFileSize() {
		return fileSize;
	}
	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
	public int getPrivateflag() {
		return privateflag;
	}
	public void setPrivateflag(int privateflag) {
		this.privateflag = privateflag;
	}
	public String getTitle1() {
		return title1;
	}
	public void setTitle1(String title1) {
		this.title1 = title1;
	}
	public String getFile1() {
		return file1;
	}
	public void setFile1(String file1) {
		this.file1 = file1;
	}
	public String getServerId() {
		return serverId;
	}
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	public String getSpecialId() {
		return specialId;
	}
	public void setSpecialId(String specialId) {
		this.specialId = specialId;
	}

	public String getSndId() {
		return SndId;
	}

	public void setSndId(String sndId) {
		SndId = sndId;
	}
}
