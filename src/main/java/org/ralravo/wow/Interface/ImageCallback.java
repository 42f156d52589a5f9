/*
 * Called when an image load finishes, with the loaded drawable and the URL it was loaded from.
 */
package org.ralravo.wow.Interface;

import android.graphics.drawable.Drawable;

/**
 * 异步加载图片完成后的回调
 */
public interface ImageCallback {
	public void imageLoaded(Drawable imageDrawable, String imageUrl);
}
