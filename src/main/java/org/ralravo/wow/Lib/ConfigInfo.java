/*
 * Builds the server addresses from the configured ServerUrl and keeps them in static fields that
 * other code reads. init must run before any of them is used, or every field stays null.
 */
package org.ralravo.wow.Lib;

/**
 * 服务器接口地址, 启动时由配置(ServerUrl)生成
 */
public class ConfigInfo {
	public static String Link_Base;
	public static String Link_PowerInterface;
	public static String Link_Domain;
	public static String Link_Login;
	public static String Link_Regist;
	public static String Link_BlogInfo;
	public static String Link_SndType;
	public static String Link_Promotion;
	public static String Link_Publish_Text;
	public static String Link_UpdateUserInfo;
	public static String Link_ClientUpdate;

	public static void init(ConfigManager config) {
		String ServerUrl = config.getServerUrl();
		Link_Base = ServerUrl;
		Link_PowerInterface = ServerUrl;
		Link_Domain = ServerUrl;
		// ServerUrl is joined as is, so with "S/" the login address is "S/mobile/Login.aspx". A
		// null ServerUrl gives "nullmobile/Login.aspx".
		Link_Login = ServerUrl + "mobile/Login.aspx";
		Link_Regist = ServerUrl + "mobile/UserReg.aspx";
		Link_BlogInfo = ServerUrl + "mobile/BlogInfo.aspx";
		Link_SndType = ServerUrl + "mobile/SndType.aspx";
		Link_Promotion = ServerUrl + "mobile/Promotion.aspx";
		Link_Publish_Text = ServerUrl + "mobile/PublishText.aspx";
		Link_UpdateUserInfo = ServerUrl + "Mobile/UpdateUserInfo.aspx";
		Link_ClientUpdate = ServerUrl + "mobile/ClientUpdate.aspx";
	}
}
