// Stand-in for org.hybridsquad.android.library.CropHandler (the android-crop-helper library),
// written from the app's calls: what a crop screen gets back.
package org.hybridsquad.android.library;

import android.net.Uri;

public interface CropHandler {

	void onPhotoCropped(Uri uri);

	void onCropCancel();

	void onCropFailed(String message);

	CropParams getCropParams();
}
