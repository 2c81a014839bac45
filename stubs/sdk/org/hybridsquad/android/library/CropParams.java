// Stand-in for org.hybridsquad.android.library.CropParams (the android-crop-helper library),
// written from the app's calls: where a cropped photo would be written (uri).
package org.hybridsquad.android.library;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class CropParams {

	public static final String CROP_CACHE_FILE_NAME = "crop_cache_file.jpg";

	public Uri uri;

	public CropParams() {
		uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), CROP_CACHE_FILE_NAME));
	}
}
