/*
 * Requests the user's space info from the address in ConfigInfo.Link_BlogInfo through
 * ShaoXingInfo, and passes the resulting UserSpaceInfoBean to the registered event when the
 * request finishes. Set event before calling getUserSpaceInfo, because the callback reads it only
 * at completion.
 */
package org.ralravo.wow.Entity;

import java.io.Serializable;

import org.ralravo.wow.Lib.ConfigInfo;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.Lib.MyTools;
import org.ralravo.wow.Protocol.IProtocolUIUpdate;
import org.ralravo.wow.Protocol.ShaoXingInfo;
import org.ralravo.wow.Util.Xml.UserSpaceInfoBean;

/**
 * @Package org.ralravo.wow.Entity
 * @ClassName MySpace
 * @description 存放个人信息
 */
public class MySpace implements Serializable{
	
	public interface MySpaceDataEvent extends Serializable{
		void onUpdateSpace(UserSpaceInfoBean space);
	}
	
	private static final long serialVersionUID = -413658544271708590L;

	public MySpaceDataEvent event = null;

	IProtocolUIUpdate spaceInfo = new IProtocolUIUpdate() {
		
		@Override
		public void doProcess(long now, long max, Object msg) {
		}
		
		@Override
		public void doOver(Object rst) {
			// The cast throws ClassCastException if the protocol hands over any other type.
			UserSpaceInfoBean space = (UserSpaceInfoBean)rst;
			if(space ==null||space.isSuc()==false){
				LogFile.v("获取个人信息失败:"+(space==null?"null":space.getDesc()));
			}
			// Failures are only logged, so the listener is still called and must handle a null or
			// unsuccessful bean.
			if(event !=null){
				event.onUpdateSpace(space);
			}
		}
	};
	
	
	/**
	 * Returns an empty string once the request has started, or a not-found message when no address
	 * is configured.
	 */
	public String getUserSpaceInfo(){
		String address = ConfigInfo.Link_BlogInfo;
		if(MyTools.isEmpty(address)){
			return "找不到接口地址";
		}
		ShaoXingInfo Info = new ShaoXingInfo(address);
		Info.getUserSpace(spaceInfo);
		return "";
	}
}
