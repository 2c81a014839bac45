// Stand-in for com.slidingmenu.lib.app.SlidingActivity (Jeremy Feinstein's SlidingMenu), written
// from the app's calls: an Activity whose window holds a SlidingMenu, with the layout given to
// setContentView as its content and the one given to setBehindContentView as its menu.
package com.slidingmenu.lib.app;

import android.app.Activity;
import android.view.KeyEvent;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingActivity extends Activity {

	private SlidingMenu mSlidingMenu;
	private boolean mAttached;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
		}
		return mSlidingMenu;
	}

	private void attach() {
		if (!mAttached) {
			mAttached = true;
			super.setContentView(getSlidingMenu());
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().getContentFrame().removeAllViews();
		getLayoutInflater().inflate(layoutResID, getSlidingMenu().getContentFrame(), true);
		attach();
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().getMenuFrame().removeAllViews();
		getLayoutInflater().inflate(layoutResID, getSlidingMenu().getMenuFrame(), true);
		attach();
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	/** Back, when released with the menu open, closes the menu; other keys go on to the activity. */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
