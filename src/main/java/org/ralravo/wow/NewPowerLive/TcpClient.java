/*
 * Wraps one blocking TCP socket to the live server: a constructor or StartConnect opens it and
 * caches its output and input streams, then SendData and ReceiveData use those streams and add to
 * byte counters that init zeroes on each connect. Errors are caught and logged, never thrown, so
 * callers see failure only as isConnected, a false or a -1.
 */
package org.ralravo.wow.NewPowerLive;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;

import org.ralravo.wow.Lib.LogFile;

public class TcpClient {
	private final static String TAG = "Socket";
	private final static int PACKET_LEN = 1024;
	/**
	 * Default host and port used by the no-argument constructor and StartConnect(), and as the
	 * fallback when a null host or port 0 is passed.
	 */
	private static String mIpAddressName = "203.0.113.10";	// 直播服务器
	private static int mPort = 9188;	// 直播服务器端口
	private Socket client = null;
	private OutputStream dos = null;
	private InputStream dis = null;
	private long sendBytes = 0;
	private long receiveBytes = 0;
	/**
	 * Fixed at false here, so m_fs is never opened and SendData writes nothing to file.
	 */
	private boolean isSaveDataToFile = false;
	private RandomAccessFile m_fs;
	
	public TcpClient() {
		try {
			init();
			if (isSaveDataToFile) {
				m_fs = new RandomAccessFile("/sdcard/live/socket.txt", "rw");
				m_fs.seek(0);
			}
			
			// new Socket blocks until connected or throws; on a throw, client and both streams
			// stay null, so later SendData calls return false and ReceiveData returns -1.
			client = new Socket(mIpAddressName, mPort);
			
			if (client != null) {
				if (client.isConnected()) {
					dos = client.getOutputStream();	
					dis = client.getInputStream();
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, " TcpClient init socket connect error! "+" ..."+e.getMessage());
		}
	}

	public TcpClient(String ipAddressName, int port) {
		
		init();
		try {
			// A null host or port 0 falls back to both defaults; e.g. (null, 80) connects to the
			// default host on the default port, not on port 80.
			if (ipAddressName != null && port != 0) {
				client = new Socket(ipAddressName, port);
				Log.v(TAG, "socket ipAddressName:"+ipAddressName+" port:"+port);
			} else {
				client = new Socket(mIpAddressName, mPort);
				Log.v(TAG, "socket ipAddressName:"+ipAddressName+" port:"+port);
			}
			
			if (client != null) {
				if (client.isConnected()) {
					dos = client.getOutputStream();	
					dis = client.getInputStream();
				}
			}
			
			if (isSaveDataToFile) {
				m_fs = new RandomAccessFile("/sdcard/live/socket.txt", "rw");
				m_fs.seek(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, " TcpClient init socket connect error! "+" ..."+e.getMessage());
		}
	}
	
	private void init() {
		sendBytes = 0;
		receiveBytes = 0;
	}
	
	public  boolean  isConnected() {
		if (client != null) {
			return client.isConnected();
		} else {
			return false;
		}
	}

	public boolean StartConnect() {
		boolean rst = false;

		init();
		
		try {
			client = new Socket(mIpAddressName, mPort);
			
			if (client != null) {
				if (client.isConnected()) {
					dos = client.getOutputStream();	
					dis = client.getInputStream();
				}
			}
			
			if (client.isConnected()) {
				rst = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "socket connect error!" + e.getMessage());
		}
		
		return rst;
	}
	
	public boolean StartConnect(String ipAddressName, int port ) {
		boolean rst = false;

		init();
		
		try {
			if (ipAddressName != null && port != 0) {
				client = new Socket(ipAddressName, port);
				Log.v(TAG, "socket ipAddressName:"+ipAddressName+" port:"+port);
			} else {
				client = new Socket(mIpAddressName, mPort);
				Log.v(TAG, "socket ipAddressName:"+ipAddressName+" port:"+port);
			}
			
			if (client != null) {
				if (client.isConnected()) {
					dos = client.getOutputStream();	
					dis = client.getInputStream();
				}
			}
			
			if (client.isConnected()) {
				rst = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "socket connect error!" + e.getMessage());
		}
		
		return rst;
	}
	
	public boolean SendData( byte[] data, int offset, int count){
		boolean rst = false;		
		try {
			if ((client != null) && (dos != null)) {
				dos.write(data, offset, count);
				dos.flush();
				if (isSaveDataToFile) {
					if (m_fs != null) {
						m_fs.write(data, offset, count);
					}
				}
				// Adds the requested count, and only after write and flush both succeed.
				sendBytes += count;				
				rst = true;
			}
		} catch (IOException e) {
			LogFile.v(TAG, "SendData error!" + e.getMessage());
			e.printStackTrace();
		}
		return rst;
	}
	
	public int ReceiveData( byte[] data, int offset, int length) {
		int rst = -1;
		
		try {
			if ((client != null) && (dis != null)) {
				// Gives the number of bytes read, possibly fewer than length, or -1 at end of
				// stream, on error or when no stream is cached.
				rst = dis.read(data, offset, length);
				if (rst > 0)
					receiveBytes += rst;
			}
		} catch (IOException e) {
			Log.e(TAG, "SendData error!" );
			e.printStackTrace();
		}
		return rst;
	}
	
	public void CloseConnect(){
		if (client != null) {
			if (client.isConnected()) {
				try {
		            // Shutting down output first lets the peer see end of stream; exceptions from
		            // either step are ignored. The cached streams stay set, so a later SendData
		            // fails into its catch and returns false.
		            client.shutdownOutput();
		        } catch (Exception e) {
		        }
				try {
		            client.close();
		        } catch (Exception e) {
		        }
			}
		}
	}
	public  long  getSendBytes() {
		return  sendBytes;
	}
	public  long  getReceiveBytes() {
		return  receiveBytes;
	}
}
