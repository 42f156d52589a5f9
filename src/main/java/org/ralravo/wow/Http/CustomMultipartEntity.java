/*
 * Counts the bytes a multipart body writes and reports them to the HttpClient that sends it, which
 * gives upload progress. writeTo puts a counting filter between the parent's part writer and the
 * real stream. The filter reads the expected total from the client once. After that, it passes the
 * running count to the client only when the progress step changes. Only the constructor that takes
 * a client turns on reporting.
 */
package org.ralravo.wow.Http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.ralravo.wow.Lib.LogFile;

public class CustomMultipartEntity extends MultipartEntity {
	private HttpClient mHttp;
	
	public CustomMultipartEntity(HttpClient http) {
		mHttp = http;
	}
	
	public CustomMultipartEntity() {
		;
	}	
	
	public CustomMultipartEntity(HttpMultipartMode mode) {
		super(mode);        
	}
    
	public CustomMultipartEntity(final HttpMultipartMode mode, final String boundary, final Charset charset)  {
		super(mode, boundary, charset);
    }
	

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
    	CountingOutputStream cos = new CountingOutputStream(outstream);    	
    	super.writeTo(cos);        
    }
	
    public class CountingOutputStream extends FilterOutputStream {

		private long mSendLen = 0;
        private long totalSize;
		private int progress;
		
		
        public CountingOutputStream(OutputStream out) {
        	super(out);  
        	if (mHttp != null){
        		totalSize = mHttp.getUploadFileSize();
        	}
        }

		public void sendLenth(long len){
	        if (mHttp != null){
	        	// The step runs from 0 to 99. For example, a total of 2000 with 1000 bytes sent
	        	// gives 99*1000/2000 = 49. The client is updated when this step moves, not on
	        	// every write.
	        	int tmp = (int) (99*len / totalSize);
	        	if (tmp != progress){
	        		progress = tmp;
	        		mHttp.setUploadedLenth(len);
	        		LogFile.v("cur:"+len+"/"+totalSize+" progress:"+progress);
	        	}
	        }
		}

		/**
		 * Both write overloads call out directly. If they didn't, FilterOutputStream's array write
		 * would route each byte through write(int), and the bytes would be counted twice.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
    		out.write(b, off, len);		
    		mSendLen += len;
			sendLenth(mSendLen);
		}
		
		public void write(int b) throws IOException {
            out.write(b);
            mSendLen += 1;
            sendLenth(mSendLen);
        }      
    }	

}
