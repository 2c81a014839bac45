// Stand-in for org.hybridsquad.android.library.BasePhotoCropActivity (the android-crop-helper
// library), written from the app's calls: an Activity that hands the results of the crop helper's
// own requests (CropHelper.REQUEST_*) to its CropHandler methods.
package org.hybridsquad.android.library;

import android.app.Activity;
import android.content.Intent;

public abstract class BasePhotoCropActivity extends Activity implements CropHandler {

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CropHelper.handleResult(this, requestCode, resultCode, data);
	}

	@Override
	public Activity getContext() {
		return this;
	}
}
