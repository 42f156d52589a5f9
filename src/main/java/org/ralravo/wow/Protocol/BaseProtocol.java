/*
 * Collects the string names used as request parameters and fields in the app's server protocol, so
 * protocol classes such as Live can extend it and use the names unqualified. It holds only public
 * static final constants with no behavior. Several constants share one value, so two of them put
 * into the same request address a single parameter.
 */
package org.ralravo.wow.Protocol;

public class BaseProtocol {
	
	public final static String K_RET 				= "ret";
	public final static String K_ACTION				= "action";
	public final static String K_VER				= "ver";
	
	/**
	 * Login keys are single letters; K_LOGIN_PASSWORD holds the same value as K_PAGE, so a request
	 * carrying both would address one parameter.
	 */
	public final static String K_LOGIN_USER 		= "u";
	public final static String K_LOGIN_PASSWORD		= "p";
	public final static String K_LOGIN_KEY			= "v";
	
	public final static String K_PASSWORD_OLD		= "OldPass";
	public final static String K_PASSWORD_NEW		= "NewPass";
	
	/**
	 * Same value as K_ADDRESS, so the two constants name the same field.
	 */
	public final static String K_USER_ADDRESS 		= "address";
	
	public final static String K_USER_AGENT			= "User-Agent";
	public final static String K_USER_INFO			= "sinfo";
	
	public final static String K_USER_LAT	 		= "gpsLat";
	public final static String K_USER_LNG	 		= "gpsLng";
	public final static String K_USER_NICKNAME		= "userName";
	/**
	 * Same value as K_REGIST_AuthCode_PHONE.
	 */
	public final static String K_USER_PHONE	 		= "phone";
	public final static String K_USER_SPACENAME		= "spaceName";
	
	public final static String K_RAND				= "rand";
	
	public final static String K_APPVERSION			= "appVersion";
	public final static String K_DATAVERSION		= "dataVersion";
	
	public final static String K_IMSI				= "imsi";
	public final static String K_CLIENT_OS			= "clientOS";			//用户终端类型
	public final static String K_CLIENT_TYPE		= "clientType";			//用户终端
	
	public final static String K_SERVER_IP			= "serverIp";			//up空间ip
	public final static String K_SERVER_IP1			= "serverIp1";			//up空间ip1
	public final static String K_SERVER_IP2			= "serverIp2";			//up空间ip2
	public final static String K_SERVER_IP3			= "serverIp3";			//up空间ip3
	public final static String K_SERVER_TABLE		= "serverTable";		//分表规则；
	
	public final static String K_PRODUCT_ID			= "ClipId";
	
	public final static String K_PAGE				= "p";
	
	public final static String K_HTTP_STATUS_CODE	= "statusCode";
	
	public final static String K_SESSION_ID			= "ASP.NET_SessionId";
	/**
	 * Holds the same string as K_MISSION_SESSION, so either constant names the same parameter.
	 */
	public final static String K_SESSION_KEY		= "SessionKey";
	
	public final static String K_ATTENTION_USER		= "UserId";
	
	public final static String K_ADDRESS			= "address";
	
	public final static String K_HEIGHT				= "height";
	public final static String K_WIDTH				= "width";
	
	public final static String K_MISSION_ID			= "SubTaskID";
	public final static String K_MISSION_STATUS		= "Status";
	public final static String K_MISSION_SESSION	= "SessionKey";
	public final static String K_MISSION_TIME		= "OperateTime";
	public final static String K_MISSION_KEY		= "ValidateCode";
	
	public final static String K_SHOW_LNG_LAT		= "showLngLat";
	public final static String K_NEED_CREATE_SHORTCUT		= "needCreateShortcut";
	
	public final static String K_DOWNLOAD_URL		= "downloadUrl";
	public final static String K_LOGINID			= "loginId";
	
	/**
	 * Registration keys; values are exact strings, so txtLoginPass and txtLoginPass2 are two
	 * distinct parameters.
	 */
	public final static String K_REGIST_ACTION		= "a";
	public final static String K_REGIST_NICKNAME	= "txtUserName";
	public final static String K_REGIST_NAME		= "txtLoginId";
	public final static String K_REGIST_PASSWORD	= "txtLoginPass";
	public final static String K_REGIST_PASSWORD2	= "txtLoginPass2";
	public final static String K_REGIST_TYPEID		= "txtDefaultCategory";
	public final static String K_REGIST_EMAIL		= "Email";
	public final static String K_REGIST_PHONE		= "txtPhoneNo";
	public final static String K_REGIST_ComPhone	= "txtCompanyPhone";
	public final static String K_REGIST_Address		= "txtAddress";
	public final static String K_REGIST_GROUP		= "hiddenGroupOrder";
	public final static String K_REGIST_REGION		= "RegionId";
	
	public final static String K_REGIST_AuthCode_PHONE		= "phone";
	public final static String K_REGIST_AuthCode			= "code";
	
	public final static String K_SITE_ID			= "siteID";
	
	public final static String K_UPDATE_DESC		= "updateDesc";
	public final static String K_NEW_APP_VERSION	= "newAppVersion";
	public final static String K_NEW_DATA_VERSION	= "newDataVersion";
	
	/**
	 * K_ORDER_COUNT maps to order_no, so match server fields by this value rather than by the
	 * constant's name.
	 */
	public final static String K_ORDER_COUNT	= "order_no";
	public final static String K_ORDER_ID	= "Order_Id";
	public final static String K_ORDER_CLIP_ID	= "Clip_Id";
	public final static String K_PHONE	= "phone_no";
	
	
	/**
	 * K_COMMENT's value is remarke, distinct from K_REMARK's remarks, so the two keys are not
	 * interchangeable.
	 */
	public final static String K_COMMENT	= "remarke";
	public final static String K_COMMENT_NAME	= "clipName";
	public final static String K_COMMENT_PARENT	= "parentID";
	public static final String K_LNG = "lng";
	public static final String K_LAT = "lat";
	public static final String K_CUSTOM = "custom";
	public static final String K_REPORT_BACK_INFO = "reportBackInfo";
	/**
	 * K_SEARCH_NAME and K_SEARCK_NAME both hold name, so either constant produces the same
	 * parameter.
	 */
	public static final String K_SEARCH_NAME = "name";
	public static final String K_CLIP_ID = "clip_ID";
	public static final String K_DESC = "desc";
	public static final String K_REMARK = "remarks";
	public static final String K_SEARCK_NAME = "name";
	
	
	// 直播活动
	public final static String K_LIVE_CHANNELID			= "ChannelId";
	/**
	 * Together with K_LIVE_CHANNELID above, these are the keys Live sends: createChannel uses
	 * userToken, share, videoName, videoDesc and phones; stopLive uses userToken and ChannelId.
	 */
	public final static String K_LIVE_SHARE				= "share";
	public final static String K_LIVE_NAME				= "videoName";
	public final static String K_LIVE_DESC				= "videoDesc";
	public final static String K_LIVE_PHONE				= "phones";
	public final static String K_LIVE_TOKEN				= "userToken";
	
}
