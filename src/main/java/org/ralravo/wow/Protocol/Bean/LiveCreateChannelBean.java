/*
 * Resolves a live-channel creation reply, which fails at once if it lacks "<Result>0</Result>".
 * Otherwise the result and Description tags are stripped and, when the text holds something
 * URL-like, host, port and channel are taken from it. Success needs all three present and
 * non-zero, and rstCode ends as 0 or -1 to match the return value.
 */
package org.ralravo.wow.Protocol.Bean;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ralravo.wow.Lib.LogFile;

public class LiveCreateChannelBean extends BaseBean {
	/**
	 * These are written only by resolveRst or the setters, so a later call that finds no address
	 * keeps the earlier values, and those still pass the check below.
	 */
	private String mIpAddress;
	private int mPort;
	private int mChannelId;
	private int mWidth, mHeight;
	private String mSessionKey;
	private String mTitle;
	private String mContact;
	private String mUrl;

	@Override
	public boolean resolveRst(String content) {
		boolean bRet = true;
		
		if (content == null || content.equals("")) {
			return false;
		}
		
		if (content.indexOf("<Result>0</Result>") != -1) {
			// Set before the address check, so isSuc() can be true while this method returns
			// false.
			mSuc = true;
			String str = content.replace("<Result>0</Result>", "");
			str=str.trim();
			str=str.replace("<Description>", "");
			str=str.replace("</Description>", "");
			String regex="[a-zA-Z]://[\\w.]+(:\\d)?(/(\\w/_.]*)?)?";
			if(containsMatch(str,regex)==true){
		        // host:port/channel; the channel is the number right after ":port/", and any
		        // further path is ignored. Without a port or a channel nothing is taken, so the
		        // reply counts as failed below.
		        Matcher m = Pattern.compile("://([^:/]+):(\\d+)/(\\d+)").matcher(str);
		        // For the part ://media:1935/42 this takes host media, port 1935 and channel 42;
		        // digits beyond int range make valueOf throw NumberFormatException.
		        if (m.find()) {
		        	mIpAddress = m.group(1);
		        	mPort = Integer.valueOf(m.group(2));
		        	mChannelId = Integer.valueOf(m.group(3));
		        }
		        
				LogFile.d("live",
						"mIpAddress:" + mIpAddress + " mPort" + mPort
								+ " mChannelId:" + mChannelId);
			}
			if ((mIpAddress == null || mIpAddress.equals(""))||mPort==0||mChannelId==0) {
				bRet = false;
			}
		} else {
			bRet=false;
		}
		
		if (bRet) {
			setRstCode(0);
		} else {
			setRstCode(-1);
		}

		return bRet;
	}
	
	/**
	 * Compiles the pattern on every call and looks for a match anywhere in the text; null text
	 * gives false.
	 */
	public static boolean containsMatch(String result, String regex) {  
		  
        if(result== null){  
                return false;  
      }  
              
        Pattern pattern = Pattern.compile(regex);  
        Matcher matcher = pattern.matcher(result);  

        return matcher.find();

    } 

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public int getChannelId() {
		return mChannelId;
	}

	public void setChannelId(int channelId) {
		this.mChannelId = channelId;
	}

	public String getSessionKey() {
		return mSessionKey;
	}

	public void setSessionKey(String sessionKey) {
		this.mSessionKey = sessionKey;
	}

	public String getIpAddress() {
		return mIpAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.mIpAddress = ipAddress;
	}

	public int getPort() {
		return mPort;
	}

	public void setPort(int port) {
		this.mPort = port;
	}

	public String getContact() {
		return mContact;
	}

	public void setContact(String contact) {
		this.mContact = contact;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
