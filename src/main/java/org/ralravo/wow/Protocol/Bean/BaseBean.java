/*
 * Holds the outcome of one server reply: a result code, a success flag, a description and the raw
 * text. parseResultInfo checks the reply against several shapes in turn: a JSON-like array, XML
 * ResultCode and ResultDesc elements, a ret= query string and a braces form with returnCode:.
 * Subclasses call it from their resolveRst overrides and then read any extra fields. Success
 * starts true, and each recognised non-zero code clears it.
 */
package org.ralravo.wow.Protocol.Bean;

import java.util.HashMap;
import java.util.Map;

import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Protocol.BaseProtocol;

public class BaseBean extends BaseProtocol {

	/**
	 * XML_PARSER_ERROR is set by subclasses whose XML walk fails, and RST_NULL_ERROR marks an
	 * empty reply.
	 */
	static final int XML_PARSER_ERROR = -1000;
	static final int RST_NULL_ERROR = -1001;
	protected int rstCode;
	protected int httpStatus;
	protected String desc = "";
	protected String rstStr = "";
	protected boolean mSuc = false;
	private Map<String, String> mapRst = new HashMap<String, String>();

	public BaseBean() {
	}

	public BaseBean(String rst) {
		resolveRst(rst);
	}
	public int getRstCode() {
		return rstCode;
	}
	/**
	 * Removes the "<![CDATA[" and "]]>" markers around a value.
	 */
	public String unshell(String string) {
		if (MyTools.isEmpty(string)) {
			return "";
		} else {
			return string.replace("<![CDATA[", "").replace("]]>", "");
		}
	}

	public boolean isSuc() {
		return mSuc;
	}

	public void setRstCode(int rstCode) {
		this.rstCode = rstCode;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getRstStr() {
		return rstStr;
	}

	public void setRstStr(String rst) {
		rstStr = rst;
	}
	public int getHttpStatus() {
		return httpStatus;
	}

	public void setHttpStatus(int httpStatus) {
		this.httpStatus = httpStatus;
	}
	public Map<String, String> getMapRst() {
		return mapRst;
	}

	public void setMapRst(Map<String, String> mapRst) {
		this.mapRst = mapRst;
	}	
	/**
	 * Splits str on sFieldFlag and then each piece on sKVFlag; both are regular expressions, as in
	 * String.split. Pieces that do not give exactly two parts are dropped, so "a=1&b&c=2=3&d="
	 * keeps only a, because split drops the trailing empty part of "d=". A later duplicate key
	 * replaces an earlier one, and the method returns the map's size, not the number of pieces.
	 */
	public int splitKVtoMap(String str,String sFieldFlag,String sKVFlag,Map<String, String> mapSplited) {
		int n=0;
		
		if (mapSplited==null||str==null||sKVFlag==null ||sFieldFlag==null) return n;
		
		String[] saRet = str.split(sFieldFlag);
		n = saRet.length;
		mapSplited.clear();
		for (int i = 0; i < n; i++) {
			String[] sTmp = saRet[i].split(sKVFlag);
			if (sTmp != null && sTmp.length == 2) {
				mapSplited.put(sTmp[0], sTmp[1]);
			}
		}
		n = mapSplited.size();
		return n;
	}
	/**
	 * Handles replies shaped like [{"status":"0","info":"x"}], where status 0 means success. The
	 * substring starts right after "[{", and it throws if "}]" is missing or status is not
	 * numeric.
	 */
	public boolean jsParseResult(String rst) {
		boolean bSuc = false;
		
		int idx = rst.indexOf("[{");
		if (idx < 0) return false;
		
		int idxEnd=rst.indexOf("}]");
		// Preset to -1 so that a throw from substring or parseInt below leaves a failure code
		// behind.
		rstCode = -1;
		String sTmp = rst.substring(idx + 2,idxEnd);
		
		// Quotes are removed, so [{"status":"2","info":"busy"}] becomes status:2,info:busy. Code 2
		// then sets mSuc false, yet the method still returns true, because its result only reports
		// that this shape was found.
		String eTmp = sTmp.replace("\"", "");
		Map<String, String> map = new HashMap<String, String>();
		MyTools.SplitKVtoMap(eTmp, ",", ":", map);
		
		String status = map.get("status");
		status = MyTools.replaceBlank(status);
		rstCode = Integer.parseInt(status);
		desc = map.get("info");
		desc=MyTools.replaceBlank(desc);
		
		bSuc =true;
		if (rstCode==0) {
			mSuc = true;
		}else {
			mSuc = false;
		}
		
		return bSuc;
	}	
	/**
	 * Because the later branches only ever clear mSuc, a reply in none of the known shapes counts
	 * as success with rstCode unchanged. The non-JSON branches are not exclusive: each one whose
	 * marker is present overwrites rstCode, so when both ResultCode and ret= appear, the ret value
	 * wins.
	 */
	public void parseResultInfo(String rst) {
		mSuc = true;
		rstStr = rst;
		if (MyTools.isEmpty(rst)) {
			mSuc = false;
			rstCode = BaseBean.RST_NULL_ERROR;
		} else if (jsParseResult(rst)) {
		} else {
			String resultCode = getValueForKey(rst, "ResultCode");
			String summary = getValueForKey(rst, "ResultDesc");
			// Both become null when there is no ResultDesc element, until a later branch
			// overwrites desc.
			rstStr = summary;
			desc = summary;
			if (resultCode != null) {
				rstCode = Integer.parseInt(resultCode);
				if(rstCode!=0){
					mSuc=false;
				}
			}
			
			int idx = rst.indexOf("ret=");
			if (idx >= 0) {
				Map<String, String> map = new HashMap<String, String>();
				MyTools.SplitKVtoMap(rst, "&", "=", map);
				String status = map.get("ret");
				rstCode = Integer.parseInt(status);
				desc=rst;
				rstStr=rst;
				if(rstCode!=0){
					mSuc=false;
				}
				desc=rst;
			}
			
			idx=rst.indexOf("returnCode:");
			if (idx >= 0) {
				String eTmp = rst.replace("{", "").replace("}", "");
				Map<String, String> map = new HashMap<String, String>();
				MyTools.SplitKVtoMap(eTmp, ",", ":", map);
				
				String status = map.get("returnCode");
				rstCode = Integer.parseInt(status);
				desc = map.get("desc");
				if(rstCode!=0){
					mSuc=false;
				}
				
			}
			
			idx = rst.indexOf("<?xml");
			if (idx > 0) {
				rst.substring(idx);
			}
		}
	}
	/**
	 * Uses the first opening tag and the first closing tag. It returns null when either tag or
	 * either argument is missing, and substring throws if the closing tag comes before the opening
	 * one.
	 */
	public String getValueForKey(String xmlRst,String key) {
		String sRet = null;
		
		if (xmlRst!=null && key !=null) {
			String sBegin = "<"+key+">";
			String sEnd = "</"+key+">";
			int idxB = xmlRst.indexOf(sBegin);
			int idxE = xmlRst.indexOf(sEnd);
			if (idxB>=0 && idxE >=0) {
				sRet = xmlRst.substring(idxB+sBegin.length(),idxE);
				sRet = sRet.replace("<![CDATA[", "");
				sRet = sRet.replace("]]>", "");
			}
		}
		
		return sRet;
	}
	public boolean resolveRst(String rst) {
		parseResultInfo(rst);
		return mSuc;
	}
}
