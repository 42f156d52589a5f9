/*
 * Keeps the current user's profile and session in memory and mirrors part of it to the private
 * SharedPreferences file "UserInfo". The constructor takes the Context from GlobalData and calls
 * load, save writes the mirrored fields back, isLogin decides login from four of them, and LogOut
 * wipes the file and installs a fresh instance in GlobalData. Counts, grade, loginId,
 * favoriteCount and the upload and resize URLs are never read or written by load or save, so every
 * new instance starts them at their defaults.
 */
package org.ralravo.wow.Entity;

import android.content.Context;
import android.content.SharedPreferences;

import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;

/**
 * @ClassName UserInfo
 * @description 用户信息
 */
public class UserInfo {
	private final static String TAG = "WOW.Entity.UserInfo";
	/**
	 * Group codes are instance constants, and GroupOrder starts as USER_GROUP_NORMAL (2) until
	 * load replaces it.
	 */
	public final int USER_GROUP_MARCHANT = 1;
	public final int USER_GROUP_NORMAL = 2;
	public static final String USER_STATUS_OK = "1";
	public static final String USER_STATUS_NO = "0";
	String headUrl = ""; // 头像连接
	
	
	String userName = ""; // 用户名 如 张三
	String nickName = ""; // 昵称
	String loginId = ""; // 登陆用户名  如 ID66
	String password = ""; // 登陆密码
	String userID = ""; // 用户ID
	String sessionKey = ""; // 密钥
	String sessionID = ""; // 会话ID
	String phone="";
	String address="";// 地址相关信息
	String headPicResizeUrl="";
	String uploadHeadUrl="";
	String uploadUserDetailUrl="";
	String attentionCount="0";//关注
	String fansCount="0";//粉丝
	String publishCount="0";//精选
	String grade="0";//等级
	String remarkCount="0";//说客
	int GroupOrder = USER_GROUP_NORMAL;
	String interfaceAddr = ""; // 所登陆的接口地址
	String signature = "";//签名
	String favoriteCount = "0";//收藏量
	String sex = "";//性别
	/**
	 * Preference keys. sex and signature use inline literals instead, so a rename must touch both
	 * places.
	 */
	final String USER_ID = "userID";
	final String USER_NAME = "userName";
	final String NICKNAME = "nickName";
	final String PASS = "password";
	final String SESSION_KEY = "sessionKey";
	final String SESSION_ID = "sessionID";
	final String PHONE = "phone";
	final String ADDRESS = "address";
	final String HEAD_URL = "picHeadUrl";
	final String INTERFACE_URL = "interface";
	final String GROUP = "groupOrder";
	SharedPreferences info = null;
	Context mContext = null;
	/**
	 * GlobalData.getContext must already return a Context, or the getSharedPreferences call throws
	 * NullPointerException.
	 */
	public UserInfo(){
		mContext = GlobalData.getContext();
		info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		load();
	}
	/**
	 * Each persisted field is overwritten, with "" for a missing string key, while fields not
	 * listed here keep their current values.
	 */
	public void load(){
		if(info==null){
			info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}
		userName = info.getString(USER_NAME, "");
	      userID = info.getString(USER_ID, "");
	      nickName = info.getString(NICKNAME, "");
	      // save removes this key, so after a save the next load sets password to "".
	      password = info.getString(PASS,"");
	      sessionKey = info.getString(SESSION_KEY,"");
	      sessionID = info.getString(SESSION_ID,"");
	      phone = info.getString(PHONE,"");
	      address = info.getString(ADDRESS,"");
	      headUrl = info.getString(HEAD_URL,"");
	      interfaceAddr = info.getString(INTERFACE_URL,"");
	      // A missing key yields 0, not USER_GROUP_NORMAL, so a fresh install with no saved data
	      // ends with GroupOrder 0, which matches neither group constant.
	      GroupOrder = info.getInt(GROUP, 0);
	      sex = info.getString("sex", "");
	      signature = info.getString("signature", "");
	}
	
	/**
	 * Writes every loaded field back through one editor, and commit blocks until the file is
	 * written.
	 */
	public void save(){
		if(info==null){
			info = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
		}
		SharedPreferences.Editor editor = info.edit();
		editor.putString(USER_ID, userID);
		editor.putString(USER_NAME, userName);
		editor.putString(NICKNAME, nickName);
		editor.remove(PASS); // the password stays in memory only; the saved session keeps the login
		editor.putString(SESSION_KEY, sessionKey);
		editor.putString(SESSION_ID, sessionID);
		editor.putString(PHONE, phone);
		editor.putString(ADDRESS, address);
		editor.putString(HEAD_URL, headUrl);
		editor.putString(INTERFACE_URL, interfaceAddr);
		editor.putInt(GROUP, GroupOrder);
		editor.putString("sex", sex);
		editor.putString("signature", signature);
		editor.commit();
	}
	
	/**
	 * All four of userID, userName, sessionID and sessionKey must be non-empty, so for example a
	 * saved user with an empty sessionKey reports false.
	 */
	public boolean isLogin(){
		if(MyTools.isEmpty(userID)||MyTools.isEmpty(userName)||MyTools.isEmpty(sessionID)||MyTools.isEmpty(sessionKey)){
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * Blanks the four fields that isLogin checks on this instance before the global instance is
	 * replaced.
	 */
	public void LogOut(){
		userID = "";
		userName = "";
		sessionID = "";
		sessionKey = "";
		info.edit().clear().commit(); // first, so that the new UserInfo below loads none of this user
		// Built after the clear, so its load reads only defaults, with every loaded string set to
		// "" and GroupOrder set to 0.
		UserInfo myinfo = new UserInfo();
		myinfo.setSessionKey("");
		GlobalData.setUserInfo(myinfo);
		// 清除本地保存的数据
		if (null != info) {
			SharedPreferences.Editor editor = info.edit();
			editor.clear();
			editor.commit();
			LogFile.d(TAG , "清空dataStored");
		}
	}
	public int getGroupOrder() {
		return GroupOrder;
	}

	public void setGroupOrder(int groupOrder) {
		GroupOrder = groupOrder;
	}

	public String getInterfaceAddr() {
		return interfaceAddr;
	}

	public void setInterfaceAddr(String interfaceAddr) {
		this.interfaceAddr = interfaceAddr;
	}

	

	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	
	

	public String getRemarkCount() {
		return remarkCount;
	}
	public void setRemarkCount(String remarkCount) {
		this.remarkCount = remarkCount;
	}
	public String getUploadUserDetailUrl() {
		return uploadUserDetailUrl;
	}
	public void setUploadUserDetailUrl(String uploadUserDetailUrl) {
		this.uploadUserDetailUrl = uploadUserDetailUrl;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAttentionCount() {
		return attentionCount;
	}
	public void setAttentionCount(String attentionCount) {
		this.attentionCount = attentionCount;
	}
	public String getFansCount() {
		return fansCount;
	}
	public void setFansCount(String fansCount) {
		this.fansCount = fansCount;
	}
	public String getPublishCount() {
		return publishCount;
	}
	public void setPublishCount(String publishCount) {
		this.publishCount = publishCount;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getSessionKey() {
		return sessionKey;
	}
	public void setSessionKey(String sessionKey) {
		this.sessionKey = sessionKey;
	}
	public String getSessionID() {
		return sessionID;
	}
	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}
	
	public String getHeadUrl() {
		return headUrl;
	}
	/**
	 * The stored value is the result of MyTools.addSmallUrl, so getHeadUrl can differ from the
	 * argument, while load assigns headUrl directly and skips this step.
	 */
	public void setHeadUrl(String headUrl) {
		this.headUrl = MyTools.addSmallUrl(headUrl);
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	
	public String getPassword() {
		return password;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}
	
	/**
	 * userID is one of the four isLogin fields, so setting it to "" is enough to make isLogin
	 * return false.
	 */
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getHeadPicResizeUrl() {
		return headPicResizeUrl;
	}
	public void setHeadPicResizeUrl(String headResize) {
		this.headPicResizeUrl = headResize;
	}
	public String getUploadHeadUrl() {
		return uploadHeadUrl;
	}
	public void setUploadHeadUrl(String uploadHeadUrl) {
		this.uploadHeadUrl = uploadHeadUrl;
	}
	public String getFavoriteCount() {
		return favoriteCount;
	}
	public void setFavoriteCount(String favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

}
