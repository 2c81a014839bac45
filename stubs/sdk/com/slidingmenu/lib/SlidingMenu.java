// Stand-in for com.slidingmenu.lib.SlidingMenu (Jeremy Feinstein's SlidingMenu), written from the
// app's calls: a frame whose content slides to the right to show a menu behind it at the left,
// by toggle, by a drag from the left margin (in the margin touch mode), and back by a tap or a drag
// on the moved content.
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;

	private static final int DURATION = 250;

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private boolean mMenuShowing;
	private int mBehindOffset;
	private int mBehindWidth = -1;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private boolean mDragging;
	private boolean mTracking;
	private float mDownX;
	private float mDownY;
	private float mDownTranslation;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		mBehind.setVisibility(View.INVISIBLE);
		addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
	}

	/** The frame that holds the content (above the menu). */
	public FrameLayout getContentFrame() {
		return mAbove;
	}

	/** The frame that holds the menu (behind the content). */
	public FrameLayout getMenuFrame() {
		return mBehind;
	}

	/** The menu is as wide as the screen less this offset (replaces a width set before). */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		mBehindWidth = -1;
		requestLayout();
	}

	/** The menu is this wide (replaces an offset set before). */
	public void setBehindWidth(int width) {
		mBehindWidth = width;
		requestLayout();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		mAbove.animate().cancel();
		mAbove.animate().translationX(menuWidth()).setDuration(DURATION).start();
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showContent() {
		mMenuShowing = false;
		mAbove.animate().cancel();
		mAbove.animate().translationX(0).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				if (!mMenuShowing) {
					mBehind.setVisibility(View.INVISIBLE);
				}
			}
		}).start();
	}

	private int menuWidth() {
		int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
		return Math.max(0, Math.min(width, mBehindWidth >= 0 ? mBehindWidth : width - mBehindOffset));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mMenuShowing) {
			mAbove.setTranslationX(menuWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownTranslation = mAbove.getTranslationX();
			mDragging = false;
			if (mMenuShowing) {
				// A touch on the moved content closes the menu (tap) or drags it back.
				mTracking = mDownX >= mDownTranslation;
				return mTracking;
			}
			mTracking = mTouchModeAbove == TOUCHMODE_MARGIN && mDownX <= mMarginWidth;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && isHorizontalDrag(ev)) {
				mDragging = true;
				mBehind.setVisibility(View.VISIBLE);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	private boolean isHorizontalDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		return Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isHorizontalDrag(ev)) {
				mDragging = true;
				mBehind.setVisibility(View.VISIBLE);
			}
			if (mDragging) {
				float x = mDownTranslation + ev.getX() - mDownX;
				mAbove.setTranslationX(Math.max(0, Math.min(menuWidth(), x)));
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging) {
				showContent();
			} else if (mAbove.getTranslationX() > menuWidth() / 2f) {
				showMenu();
			} else {
				showContent();
			}
			mTracking = false;
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mMenuShowing) {
				showMenu();
			} else {
				showContent();
			}
			mTracking = false;
			mDragging = false;
			return true;
		default:
			return true;
		}
	}
}
