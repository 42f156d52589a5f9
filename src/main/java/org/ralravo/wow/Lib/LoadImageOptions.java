/*
 * Builds Universal Image Loader display options from two base builders. Network images get memory
 * and disk caching and one placeholder for loading, an empty URI and failure, while local images
 * get memory caching only. The int overloads add a RoundedBitmapDisplayer with the given corner
 * radius in pixels.
 */
package org.ralravo.wow.Lib;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.ralravo.wow.R;

/**
 * 图片加载参数(Universal Image Loader)
 */
public class LoadImageOptions {

	/**
	 * 网络图片: 内存和磁盘缓存, 加载中/失败显示占位图
	 */
	public static DisplayImageOptions getHttpImageOptions() {
		return httpBuilder().build();
	}

	/**
	 * 网络图片, 圆角半径(像素), 用于头像
	 */
	public static DisplayImageOptions getHttpImageOptions(int cornerRadiusPixels) {
		return httpBuilder().displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).build();
	}

	/**
	 * 本地图片(drawable:// file://): 只用内存缓存
	 */
	public static DisplayImageOptions getLocalImageOptions() {
		return localBuilder().build();
	}

	public static DisplayImageOptions getLocalImageOptions(int cornerRadiusPixels) {
		return localBuilder().displayer(new RoundedBitmapDisplayer(cornerRadiusPixels)).build();
	}

	/**
	 * A new builder on each call, so the displayer added by one overload never carries into the
	 * options another call returns.
	 */
	private static DisplayImageOptions.Builder httpBuilder() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ms_img_small_bg)
				.showImageForEmptyUri(R.drawable.ms_img_small_bg)
				.showImageOnFail(R.drawable.ms_img_small_bg)
				.cacheInMemory(true).cacheOnDisk(true);
	}

	private static DisplayImageOptions.Builder localBuilder() {
		return new DisplayImageOptions.Builder().cacheInMemory(true);
	}
}
