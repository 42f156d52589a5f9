/*
 * Two string parsers: one splits a stream address into host, port and channel, and the other pulls
 * the phone numbers out of a ';'-separated contact string and joins them with commas.
 */
package ctc.livevideo.android.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * 流媒体解析地址辅助类
 */

public class Utils {
	/**
	 * 
	 * @param rtspURL rtsp的url地址
	 * @return map 解析后的地址
	 */
	public static Map<String, String> parseChannelUrl(String rtspURL){
		Map<String, String> info = new HashMap<String, String>();
		if(rtspURL!=null){
			String ip = rtspURL.substring((rtspURL.indexOf("//")+2), rtspURL.lastIndexOf(":"));
			String port = rtspURL.substring((rtspURL.lastIndexOf(":")+1), rtspURL.lastIndexOf("/"));
			String channelId = rtspURL.substring((rtspURL.lastIndexOf("/")+1));
			info.put("ip", ip);
			info.put("port", port);
			info.put("channelId", channelId);
		}
		return info;
	}

	/**
	 * 将分享的联系人进行处理下
	 * 
	 * @param showString
	 *            需要进行处理的联系人字符串
	 * @return 处理好的手机号码，电话号码以逗号分割
	 */
	public static String parseContactPhone(String showString) {
		// 解析联系人手机号码
		String sharePhoens = "";
		// showString must not be null. From each segment the text between '<' and '>' is taken, or
		// else the whole segment: "A<1>;2;" gives "1,2", because split drops the trailing empty
		// segment and the last comma is cut off.
		if (!"".equals(showString.trim())) {
			StringBuilder phones = new StringBuilder(sharePhoens);
			String[] nameAndPhone = showString.split(";");
			for (int i = 0; i < nameAndPhone.length; i++) {
				String contactInfo = nameAndPhone[i];
				if (contactInfo.contains("<") && contactInfo.contains(">")) {
					String contactPhone = contactInfo.substring(contactInfo
							.indexOf("<") + 1, contactInfo.indexOf(">"));
					phones.append(contactPhone).append(",");
				} else {
					phones.append(contactInfo).append(",");
				}
			}

			sharePhoens = phones.toString();
			sharePhoens = sharePhoens.substring(0, sharePhoens.length() - 1);
		}
		return sharePhoens;
	}
}
