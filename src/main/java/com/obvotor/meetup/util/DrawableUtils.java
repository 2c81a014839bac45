package com.obvotor.meetup.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Drawable helpers.
 */
public class DrawableUtils {

	/**
	 * Writes a drawable resource as a PNG into the app's temp folder (once) and returns the file
	 * path, for APIs that take an image path, such as the share dialog.
	 */
	public static String getBitmapLocalPath(int resId, Activity activity) {
		File file = new File(FileUtil.getTempAppFolderPath(),
				activity.getResources().getResourceEntryName(resId) + ".png");
		if (file.exists() && file.length() > 0) {
			return file.getAbsolutePath();
		}
		Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), resId);
		if (bitmap == null) {
			bitmap = drawableToBitmap(activity.getResources().getDrawable(resId));
		}
		FileOutputStream out = null;
		boolean written = false;
		try {
			out = new FileOutputStream(file);
			written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (Exception e) {
			written = false;
			Log.w("DrawableUtils", "cannot write " + file, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ignored) {
					written = false;
				}
			}
		}
		if (!written) {
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
