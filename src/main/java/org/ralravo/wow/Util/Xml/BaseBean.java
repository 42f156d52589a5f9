/*
 * Turns a raw server reply string into a result code, a success flag and a description, and
 * recognises several reply shapes: a JSON-like "[{...}]" block, XML ResultCode/ResultDesc tags, a
 * "ret=" query string and a "{returnCode:...}" block. resolveRst calls parseResultInfo, which
 * tries jsParseResult first. Only when that finds no "[{" does it check the other shapes in turn,
 * each one overwriting rstCode. Subclasses override resolveRst, call parseResultInfo to catch
 * error replies, then parse their own data from the same string.
 */
package org.ralravo.wow.Util.Xml;

import java.util.HashMap;
import java.util.Map;

import org.ralravo.wow.Lib.MyTools;

public class BaseBean {

	//把可能的xml解析错误给统一管理起来
	static final int XML_PARSER_ERROR=-1000; //XML解析失败
	static final int RST_NULL_ERROR=-1001; //返回结果为空
	
	protected int rstCode;			//执行的结果,有时也作为错误号返回（如无网络）
	/**
	 * Starts true on each parse and is only turned false by a non-zero code, except in
	 * jsParseResult, which sets it either way.
	 */
	protected boolean mSuc=false;	   //表示成功与否。
	protected String desc="";		//执行结果描述
	
	protected String rstStr="";		//结果存储字符串
	protected int httpStatus; 		//上次连接的状态
	
	/**
	 * Reached only through its getter and setter here; the parsers below fill local maps instead.
	 */
	private Map<String, String> mapRst=new HashMap<String, String>();	//存储输出的信息，如IP,VER
	
	public BaseBean(){
		
	}
	
	/**
	 * Parses during construction, so a subclass's resolveRst override runs before that subclass's
	 * own field initializers.
	 */
	public BaseBean(String rst)
	{
		resolveRst(rst);
	}
	
	public int getRstCode() {
		return rstCode;
	}
	public void setRstCode(int rstCode) {
		this.rstCode = rstCode;
	}
	public boolean isSuc() {
		return mSuc;
	}
	public void setmSuc(boolean mSuc) {
		this.mSuc = mSuc;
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
	public void setRstStr(String rstStr) {
		this.rstStr = rstStr;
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
	
	//去掉Xml的加壳<![CDATA[*****]]>
	public String unshell(String string){
		// Null or empty input gives "". Every CDATA marker is removed wherever it appears, not
		// only an outer one.
		if(MyTools.isEmpty(string)) return "";
		string = string.replace("<![CDATA[", "");
		string = string.replace("]]>", "");
		return string;
	}
	
	/***
	 * 把字符串str中类似Key=Value格式的数据放到map中，增加key值,返回增加的个数
	 * 如http://127.0.0.1:9090/?Key1=Val1&Key2=AnoVal2&Key3=中文Val3 传入参数：str：buf数据；
	 * 						sfiledflag：域标记的分隔符：&
	 * 						skvFlag:k-v的分隔符：=
	 * @param str
	 * @param sFieldFlag
	 * @param sKVFlag
	 * @param mapSplited
	 */
	public int splitKVtoMap(String str, String sFieldFlag,String sKVFlag, Map<String, String> mapSplited) {
		// The separators are passed to String.split, so they are regular expressions. With "&" and
		// "=", "a=1&b=2&c&d=x=y" keeps only a and b and returns 2, because pieces that do not
		// split into exactly two parts are dropped and duplicate keys overwrite. Any null argument
		// returns 0 and leaves the map untouched; otherwise the map is cleared first.
		int nCount = 0;
		
		if (mapSplited != null && str != null
				&& sKVFlag != null && sFieldFlag != null) {
			String[] saRet = str.split(sFieldFlag);
			nCount = saRet.length;
			mapSplited.clear();
			for (int i = 0; i < nCount; i++) {
				String[] sTmp = saRet[i].split(sKVFlag);
				if ((sTmp != null) && (sTmp.length == 2))   {//有效
					mapSplited.put(sTmp[0], sTmp[1]);
				}
			}
			nCount = mapSplited.size();
		}

		return nCount;

	}
	
	/**
	 * 解析返回结果中的结果码和描述
	 * @param result
	 */
	public void parseResultInfo(String result) {
		mSuc = true;
		rstStr = result;
		
		if (MyTools.isEmpty(rstStr)){
			mSuc = false;
			rstCode = RST_NULL_ERROR;
		} else {
			boolean jsParse = jsParseResult(rstStr);
			if (!jsParse){
				
				//ResultCode 的解析
				String codeVal = getValueForKey(result, "ResultCode");
				// Both fields become null when the reply has no ResultDesc tag.
				rstStr = desc = getValueForKey(result, "ResultDesc");
				
				if((codeVal!=null))
				{
					rstCode = Integer.parseInt(codeVal);
					if (rstCode != 0){
						mSuc = false;
					}
				}
				
				//ret 的解析
				if(result.indexOf("ret=")>=0)
				{
					// Runs after the ResultCode step, so a "ret=" code replaces that one. For
					// example, "ret=0&ippages=1" gives ret "0", so the code is 0 and the whole
					// reply becomes desc.
					HashMap<String, String> map = new HashMap<String, String>();
					MyTools.SplitKVtoMap(result, "&", "=", map);
					//ret=0&ippages=1
					rstCode = Integer.parseInt(map.get("ret"));
					rstStr = desc = result;
					
					if (rstCode != 0){
						mSuc = false;
					}
					
					desc=result;
					
				}
				
				//{returnCode:00,desc:}
				if(result.indexOf("returnCode:")>=0)
				{
					// Braces are stripped before splitting, so "{returnCode:00,desc:}" yields the
					// code 00, which parses as 0 and keeps success.
					String info=result.replace("{", "");
					info=info.replace("}", "");
					HashMap<String, String> map = new HashMap<String, String>();
					MyTools.SplitKVtoMap(info, ",", ":", map);
					rstCode = Integer.parseInt(map.get("returnCode"));
					desc=map.get("desc");
					
					if (rstCode != 0){
						mSuc = false;
					}
				}
				
				//去掉XML字符串前面的 空格
				int xmlStartIndex=result.indexOf("<?xml");
				if(xmlStartIndex>0)
				{
					result=result.substring(xmlStartIndex);
				}

				
			}
		}
	}
	
	/***
	 * 取出varVal中<key>与</key>之间的内容，并去掉CDATA外壳，以便于嵌套解析
	 * @param varVal
	 * @param key
	 * @return
	 */
	public String getValueForKey(String varVal, String key){
		// Takes the first start tag and the first end tag of the key, so
		// "<ResultCode>0</ResultCode>" gives "0". A tag with attributes does not match the exact
		// "<key>" form, and a missing start or end tag returns null.
		if (varVal == null || null==key) return null; 

		String ret = null;
		String sRegEx_KeyStart = "<"+ key+ ">";
		String sRegEx_KeyEnd = "</"+ key+ ">";
		
		int keyStartIndex = varVal.indexOf(sRegEx_KeyStart);
		int keyEndIndex = varVal.indexOf(sRegEx_KeyEnd);
		
		if(keyStartIndex>=0 && keyEndIndex>=0){
			ret = varVal.substring(keyStartIndex + sRegEx_KeyStart.length(), keyEndIndex);			
			ret = ret.replace("<![CDATA[","");
			ret = ret.replace("]]>", "");
		}
		return ret;		
	}
	
	
	
	/***
	 * 处理类似{"info":"发送短信成功","status":0}[{;}]的返回结果
	 * ＠param rst
	 * @return 如果后面不需要处理xml格式的串，则返回True,否则继续以Xml
	 */
	public boolean jsParseResult(String rst){
		boolean ret=false;
		
		if(rst.indexOf("[{") >= 0){
			int info_idx = rst.indexOf("}]");
			
			// Stays -1 if the status below cannot be parsed.
			rstCode = -1;
			// Takes the text after "[{"; a missing "}]" gives -1 and throws.
			rst = rst.substring(rst.indexOf("[{") + 2, info_idx);
			// Quotes are removed so that "\"status\":0" splits into the key status and the value
			// 0, with ":" as the separator.
			rst = rst.replace("\"", "");
			HashMap<String, String> map = new HashMap<String, String>();
			MyTools.SplitKVtoMap(rst, ",", ":", map);
			
			String stat = map.get("status");
			rstCode = Integer.parseInt(MyTools.replaceBlank(stat));
			desc = map.get("info");
			desc = MyTools.replaceBlank(desc);
			
			if (rstCode == 0){
				mSuc = true;
			} else {
				mSuc = false;
			}
			
			// True tells parseResultInfo to skip the XML and query-string checks.
			ret=true;
		}
		return ret;
	}
	
	public boolean resolveRst(String rst)
	{
		//调用前可以重写解析到需要的数据,然后调用本方法
		parseResultInfo(rst);
		// Returns the flag as parseResultInfo left it.
		return mSuc;
	}


}
