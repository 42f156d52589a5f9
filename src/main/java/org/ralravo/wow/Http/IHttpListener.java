/*
 * Progress as cur/total, then one final result string.
 */
package org.ralravo.wow.Http;

public interface IHttpListener {

	//rst返回的数据包括 ret=0返回为ok，小于0为失败，statusCode为 httpcode，200标明成功
	//如果是下载则会返回下载完整的路径
	public void doProcess(long cur, long total);
	public void doOver(String rst);

	
}
