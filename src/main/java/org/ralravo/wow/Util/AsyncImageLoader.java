/*
 * Loads drawables by URL off the calling thread, using two caches. The first is an in-memory map
 * of soft references keyed by URL, each entry with a retain count. The second is a folder of files
 * on disk. On a memory miss, loadDrawable starts a worker thread that calls loadImageFromUrl. That
 * method tries the disk file first; otherwise it downloads the image into the disk cache and
 * decodes it from there. The result goes into the memory map and is posted back through a Handler
 * to the caller's ImageCallback. Each image returned by loadDrawable is balanced by a later
 * releaseImage call on the same URL.
 */
package org.ralravo.wow.Util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.ralravo.wow.Interface.ImageCallback;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;

//异步加载图片，保留该缓存图片的次数
public class AsyncImageLoader {
    private static final String TAG = "ImageLoader";

    /**
     * Static, so every loader instance shares it. The VM may clear a soft referent under memory
     * pressure; both loadDrawable and releaseImage treat a null referent as a dead entry and
     * remove it.
     */
    private static HashMap<String, SoftReference<DrawableInfo>> imageCache = new HashMap<String, SoftReference<DrawableInfo>>();
    String synFlag = "synchronized";

    /**
     * On a memory hit this returns the drawable at once and counts one more retain. Otherwise it
     * returns null, and the drawable, possibly null, later arrives through imageCallback.
     * inSampleSize is only forwarded to loadImageFromUrl.
     */
    public Drawable loadDrawable(final String imageUrl, final String inSampleSize,
            final ImageCallback imageCallback) {
    	LogFile.v("loadDrawable:imageCache"+imageUrl+" ?=="+imageCache.containsKey(imageUrl));
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<DrawableInfo> softReference = imageCache.get(imageUrl);
            DrawableInfo drawable = softReference.get();
            if (drawable != null) {
            	drawable.retainCount ++;
                return drawable.image;
            } else {
			    // The garbage collector cleared the referent, so the stale key is dropped and the
			    // image is loaded again below.
			    imageCache.remove(imageUrl);
			}
        }
        // A no-argument Handler binds to the Looper of the thread calling loadDrawable, so the
        // callback runs on that thread and not on the worker. The caller therefore needs a Looper,
        // as the UI thread has.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                imageCallback.imageLoaded((Drawable) msg.obj, imageUrl);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Drawable drawable = loadImageFromUrl(imageUrl, inSampleSize);
                // A new entry starts with a retain count of 1, which stands for this request.
                DrawableInfo image = new DrawableInfo(drawable, 1);
                if (image != null){
                    imageCache.put(imageUrl, new SoftReference<DrawableInfo>(image));
                }
                // The drawable travels to handleMessage as msg.obj.
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }
    /**
     * Undoes one retain taken by loadDrawable. The entry is removed when its count falls to 0 or
     * below, or when its referent has already been cleared. A URL that is not cached is ignored.
     */
    public static void releaseImage(final String imageUrl){
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<DrawableInfo> softReference = imageCache.get(imageUrl);
            if(softReference!= null){
                DrawableInfo drawableInfo = softReference.get();
                if(drawableInfo != null){
                    drawableInfo.retainCount --;
                    if(drawableInfo.retainCount<= 0){
                        imageCache.remove(imageUrl);
                    }
                }else{
                    imageCache.remove(imageUrl);
                }
            }
        }
    }

    /**
     * 读取缓存文件
     * @param urlPath
     * @return
     */
    private static File getCacheImageName(String urlPath){
    	File image = null;

    	// saveDir is later joined under rootDir, so the final folder is rootDir followed by the
    	// configured sdcard dir and then Cache.
    	String saveDir = GlobalData.getConfig().getSdcardDir() + File.separator + "Cache";
    	try {
			URL url = new URL(urlPath);
			String host = url.getHost();
			// The file name is the URL with the scheme, the host and every colon removed, then
			// slashes turned into underscores. For host h, port 8080 and path /img/a.png, the
			// string becomes 8080/img/a.png and then 8080_img_a.png.
			urlPath = urlPath.replace("http://", "").replace(host, "").replace(":", "");
			String imageName = urlPath.replace("/", "_");

			File rootDir = null;
			// Without mounted external storage, one device model uses a fixed folder and every
			// other model uses the app's private files dir.
			if (!Environment.MEDIA_MOUNTED
					.equals(Environment.getExternalStorageState())) {
				if(android.os.Build.MODEL.indexOf("HTC T528d")!=-1){
					rootDir = new File("/mnt/emmc/");
				}else{
					rootDir = GlobalData.getContext().getFilesDir();
				}
			}else{
				rootDir = Environment.getExternalStorageDirectory();
			}

			File cacheDir = new File(rootDir, saveDir);
			if (!cacheDir.exists()) {
				boolean created =cacheDir.mkdirs();
				// A null return makes both callers skip the disk cache.
				if (!created) {
					LogFile.v("mkdir error dir:"+cacheDir.getAbsolutePath());
					return null;
				}
			}
			image = new File(cacheDir, imageName);
		} catch (Exception e1) {
			LogFile.v(e1);
		}
        return image;
    }
    /**
     * Returns null when the cache file is missing, cannot be decoded, or any step throws.
     */
    static Drawable loadLocalCacheImageFromUrl(String urlPath) {
        Drawable bitmapDrawable = null;
        try {
			URL url = new URL(urlPath);
			String imageName = urlPath.replace("/", "-");
			File image = getCacheImageName(urlPath);

			if (image == null || (!image.exists()) ) {
				return bitmapDrawable;
			}

			long nLen = image.length();

			// Chooses a subsample from the file size: above 256 KB gives 8, above 128 KB gives 4,
			// above 64 KB gives 2, and anything else gives 1. A 200 KB file decodes at 1/4 of its
			// width and height.
			int nSize = 1;
			if(nLen > 256 * 1024) nSize = 8;
			else if( nLen > 128 * 1024 ) nSize = 4;
			else if(nLen > 64 * 1024 ) nSize = 2;
			else if(nLen > 100 * 1024 ) nSize = 1;

			BitmapFactory.Options options = new BitmapFactory.Options() ;
	        options.inJustDecodeBounds = false ;
	        options.inPurgeable = true ;
	        options.inInputShareable = true ;
	        options.inPreferredConfig = Bitmap.Config.RGB_565 ;
	        options.inSampleSize = nSize;//图片大小压缩为原来的 1/nSize
			Bitmap bmp = BitmapFactory.decodeFile(image.getPath(), options);
			options.inJustDecodeBounds = false;
			if(bmp==null){
				return null;
			}else{
				String logStr = String.valueOf(bmp.getWidth()) + "*"
						+ bmp.getHeight();
				// Caps the longer side at 320 pixels and keeps the aspect ratio. An 800x600 bitmap
				// gets height 600*320/800 = 240 and becomes 320x240; a 300x200 bitmap is left as
				// it is.
				int maxWidth = 320;
				// 对过大的图片进行缩小
				if (bmp.getWidth() > bmp.getHeight() && bmp.getWidth() > maxWidth) {
					int Height = bmp.getHeight() * maxWidth / bmp.getWidth();
					bmp = ThumbnailUtils.extractThumbnail(bmp, maxWidth, Height);
				} else if (bmp.getWidth() <= bmp.getHeight()
						&& bmp.getHeight() > maxWidth) {
					int width = bmp.getWidth() * maxWidth / bmp.getHeight();
					bmp = ThumbnailUtils.extractThumbnail(bmp, width, maxWidth);
				}
				bitmapDrawable = new BitmapDrawable(bmp);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogFile.v(e);
		}
        return bitmapDrawable;
    }
    /**
     * 保存图片到本地缓存
     * @param urlPath
     * @param isInput
     */
    static void saveImagetoLocalCache(String urlPath,InputStream isInput) {
        // Copies isInput into the cache file in chunks of 10240 bytes, then closes both streams.
        // Errors are logged, not thrown.
        try {
			URL url = new URL(urlPath);
			String imageName = urlPath.replace("/", "-");
			File image = getCacheImageName(urlPath);
			if (image == null) {
				return;
			}
			image.createNewFile();

			FileOutputStream os = new FileOutputStream(image);
			int read;
			int buffSize = 10240;
			byte[] buffer = new byte[buffSize];
			while( (read = isInput.read(buffer)) > 0 ){
				os.write(buffer, 0, read);
				os.flush();
			}
			os.close();
			isInput.close();
		} catch (Exception e) {
			e.printStackTrace();
			LogFile.v(e);
		}
        return ;
    }
    /**
     * Tries the disk cache first. On a miss it downloads the URL into the cache and decodes it
     * from there, so a fresh download goes through the same subsampling and 320-pixel cap as a
     * cached file.
     */
    @SuppressLint("NewApi")
	public static  Drawable loadImageFromUrl(String urlPath, String inSampleSize) {
        Drawable bitmapDrawable = null;
        bitmapDrawable = loadLocalCacheImageFromUrl(urlPath);
        if(bitmapDrawable==null){
			InputStream is = null;
	        int nSize = 0;
	        if(inSampleSize!=null)
	        	nSize = Integer.valueOf(inSampleSize);
	        try {
	            URL url = new URL(urlPath);
	            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	            long nLen = conn.getContentLength();
	            //保存
	            saveImagetoLocalCache(urlPath,conn.getInputStream());
	            bitmapDrawable = loadLocalCacheImageFromUrl(urlPath);
	        } catch (Exception e1) {
	            e1.printStackTrace();
	            Log.e(TAG, e1.toString());
	            bitmapDrawable = Drawable.createFromStream(null, "src");
	        } finally {
	            if (is != null) {
	                try {
	                    is.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                    Log.e(TAG, e.toString());
	                }
	            }
	        }
        }
        return bitmapDrawable;
    }
    /**
     * Pairs a drawable with the number of loadDrawable callers that still hold it.
     */
    public class DrawableInfo{
        public Drawable image = null;
        public int retainCount = 0; //drawable 被保留的次数
        public DrawableInfo(Drawable drawable,int retain){
            this.image =drawable;
            this.retainCount = retain;

        }
    }
    /**
     * skip keeps going until n bytes are skipped or the stream ends. When the wrapped stream skips
     * 0 bytes, one byte is read, either to make progress or to detect the end of the stream.
     */
    public static class PlurkInputStream extends FilterInputStream {
        protected PlurkInputStream(InputStream in) {
            super(in);
        }
        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                if (bytesSkipped == 0L) {
                    int abyte = read();
                    if (abyte < 0)
                        break;
                    bytesSkipped = 1;
                }
                totalBytesSkipped += bytesSkipped;
            }
            // Less than n only when the end of the stream was reached.
            return totalBytesSkipped;
        }
    }

}
