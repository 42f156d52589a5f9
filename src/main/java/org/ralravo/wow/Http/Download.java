/*
 * Starts a background download and forwards its progress and result to an optional UI callback.
 * Null is passed as the callback's third progress argument.
 */
package org.ralravo.wow.Http;

import org.ralravo.wow.Protocol.IProtocolUIUpdate;

public class Download {
	
	

	public void downLoadFile(String url, String savePath ,  IProtocolUIUpdate callback){
		final IProtocolUIUpdate uiCallback = callback;
    	TaskHttpDownFile down = new TaskHttpDownFile(url, savePath, new IHttpListener() {

					@Override
					public void doProcess(long cur, long total) {
						if (uiCallback != null) {
							uiCallback.doProcess(cur, total, null);
						}
					}

					@Override
					public void doOver(String rst) {
						if (uiCallback != null) {
							uiCallback.doOver(rst);
						}

					}
				});
    	down.execute();		
	}

	
	
 
	
}
