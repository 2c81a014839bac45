package com.obvotor.meetup.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.obvotor.meetup.common.Constant;

import java.io.File;

/**
 * The app's folders on external storage: a base folder named Constant.APP_NAME (image cache,
 * downloads) with a "temp" folder inside it for camera shots and crops.
 */
public class FileUtil {

	private static final String TEMP_FOLDER = "temp";

	/**
	 * The base folder path, ending with a separator.
	 */
	public static String getBaseAppFolderPath() {
		File base = new File(Environment.getExternalStorageDirectory(), Constant.APP_NAME);
		return base.getAbsolutePath() + File.separator;
	}

	/**
	 * The temp folder path (created when missing), ending with a separator.
	 */
	public static String getTempAppFolderPath() {
		File temp = new File(getBaseAppFolderPath() + TEMP_FOLDER);
		if (!temp.exists()) {
			temp.mkdirs();
		}
		return temp.getAbsolutePath() + File.separator;
	}

	/**
	 * Creates the base and temp folders unless they exist.
	 */
	public static void createImageDirectoryIfNotExits() {
		getTempAppFolderPath();
	}

	/**
	 * A content:// Uri of the media store for an image file (for camera output and crop input):
	 * the existing entry of that file, else a new entry, else a file:// Uri.
	 */
	public static Uri getImageContentUri(File imageFile, ContentResolver contentResolver) {
		String filePath = imageFile.getAbsolutePath();
		Cursor cursor = null;
		try {
			cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{MediaStore.Images.Media._ID},
					MediaStore.Images.Media.DATA + "=? ",
					new String[]{filePath}, null);
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, filePath);
			Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri != null) {
				return uri;
			}
		} catch (Exception e) {
			Log.w("FileUtil", "media store lookup failed for " + filePath, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return Uri.fromFile(imageFile);
	}
}
