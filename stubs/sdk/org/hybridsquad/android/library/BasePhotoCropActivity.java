// Stand-in for org.hybridsquad.android.library.BasePhotoCropActivity (the android-crop-helper
// library), written from the app's calls: an Activity that is a CropHandler. The app starts none of
// the helper's own crop requests, so no result is ever handed to the handler methods.
package org.hybridsquad.android.library;

import android.app.Activity;

public abstract class BasePhotoCropActivity extends Activity implements CropHandler {
}
