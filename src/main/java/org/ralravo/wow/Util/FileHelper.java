/*
 * Resolves writable paths from the application context in GlobalData, creating the directories
 * first so callers can write at once. Pictures go to the app's external files directory, or to its
 * internal one when there is no external directory.
 */
package org.ralravo.wow.Util;

import android.content.Context;

import java.io.File;

import org.ralravo.wow.Lib.GlobalData;

/**
 * 应用可写的文件路径(应用自己的存储区)
 */
public class FileHelper {

	private static final String UPLOAD_LIST_DB = "uploadlist.db";

	/**
	 * 拍照、录像等文件的目录: 应用的外部文件目录, 没有时用内部文件目录
	 */
	public static String getBasePath() {
		Context context = GlobalData.getContext();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/**
	 * 上传队列数据库文件
	 */
	public static String getUploadListDBFile() {
		File db = GlobalData.getContext().getDatabasePath(UPLOAD_LIST_DB);
		// getDatabasePath only names the file, so its parent directory is made here.
		db.getParentFile().mkdirs();
		return db.getAbsolutePath();
	}
}
