// Stand-in for org.hybridsquad.android.library.CropHelper (the android-crop-helper library),
// written from the app's calls. "Cropping" is a plain copy: for the helper's own request codes, a
// photo picked from the gallery (REQUEST_CROP, its Uri in the result) is copied to CropParams.uri, a
// photo the camera wrote to CropParams.uri (REQUEST_CAMERA) is kept as it is, and the handler then
// gets onPhotoCropped(CropParams.uri); a cancel gives onCropCancel, a failure onCropFailed.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

public class CropHelper {

	public static final int REQUEST_CROP = 127;
	public static final int REQUEST_CAMERA = 128;

	public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
		if (handler == null || (requestCode != REQUEST_CROP && requestCode != REQUEST_CAMERA)) {
			return;
		}
		if (resultCode == Activity.RESULT_CANCELED) {
			handler.onCropCancel();
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			handler.onCropFailed("Result code " + resultCode);
			return;
		}
		CropParams params = handler.getCropParams();
		if (params == null) {
			handler.onCropFailed("CropParams is null");
			return;
		}
		if (requestCode == REQUEST_CROP) {
			Uri picked = data == null ? null : data.getData();
			if (picked == null) {
				handler.onCropFailed("Data is null");
				return;
			}
			if (!copy(handler.getContext(), picked, params.uri)) {
				handler.onCropFailed("Could not copy " + picked);
				return;
			}
		}
		handler.onPhotoCropped(params.uri);
	}

	public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
		if (context == null || uri == null) {
			return null;
		}
		try (InputStream in = context.getContentResolver().openInputStream(uri)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean copy(Context context, Uri from, Uri to) {
		try (InputStream in = context.getContentResolver().openInputStream(from);
				OutputStream out = context.getContentResolver().openOutputStream(to)) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
