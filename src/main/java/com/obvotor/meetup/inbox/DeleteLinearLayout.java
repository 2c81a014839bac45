/*
 * A list row that the user drags sideways to uncover a hidden strip menuWidth pixels wide on its
 * right, and that settles fully open or fully closed when the finger lifts. Horizontal touch
 * deltas become Scroller requests, and computeScroll copies the Scroller's current X into the
 * view's scroll offset on each frame. A static reference to the row left open lets a new touch on
 * another row close that one first.
 */
package com.obvotor.meetup.inbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

public class DeleteLinearLayout extends LinearLayout {

	/**
	 * Its final X is the running target, because every smoothScroll call starts from that point
	 * and not from getScrollX, so drag steps that arrive quickly add up.
	 */
	public Scroller mScroller;

	private Context context;

	// menu最大水平偏移量
	int menuWidth = 150;
	// 滑动动画持续时间
	int animDuration = 300;

	/**
	 * Shared by all instances. It is set when a row settles open, and cleared when a row settles
	 * closed or the open row detaches.
	 */
	public static DeleteLinearLayout lastShowView = null;

	/**
	 * Raw screen coordinates of the press, the last move and the release. Only lastX and lastY
	 * feed into dragging.
	 */
	int downX;
	int downY;

	int lastX;
	int lastY;

	int upX;
	int upY;

	public DeleteLinearLayout(Context context) {
		super(context);
		initScroller(context);
	}

	public DeleteLinearLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		initScroller(context);
	}

	public DeleteLinearLayout(Context context, AttributeSet attributeSet,
			int defStyle) {
		super(context, attributeSet, defStyle);
		initScroller(context);
	}

	private void initScroller(Context context) {
		this.context = context;
		mScroller = new Scroller(context, new DecelerateInterpolator());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true on every action makes this view keep receiving the rest of the gesture
		// after ACTION_DOWN.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = (int) event.getRawX();
			downY = lastY = (int) event.getRawY();
			closeLastShowView();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			upX = (int) event.getRawX();
			upY = (int) event.getRawY();
			handleTouchUp();
			break;
		case MotionEvent.ACTION_MOVE:
			super.onTouchEvent(event);
			int currentX = (int) event.getRawX();
			int currentY = (int) event.getRawY();

			int dx = currentX - lastX;
			int dy = currentY - lastY;

			// A move counts as a drag only when its horizontal part is larger. For example,
			// dx=-12, dy=5 drags, while dx=3, dy=8 is ignored but still updates lastX and lastY.
			if (Math.abs(dx) > Math.abs(dy)) {
				dragContent(dx);
			}

			lastX = currentX;
			lastY = currentY;
			break;
		}
		
		return true;
	}


	private void closeLastShowView() {
		if (lastShowView != null && lastShowView != this) {
			if (lastShowView.getScrollX() != 0) {
				lastShowView.toRight();
			}
		}
	}

	private void handleTouchUp() {
		int scrollX = this.getScrollX();
		// 超过一半则展开，否则收回
		if (scrollX >= 75) {
			this.smoothScrollTo(
					menuWidth,
					0, animDuration);
			lastShowView = this;
		} else if (scrollX < 75) {
			this.smoothScrollTo(0, 0,
					animDuration);
			lastShowView = null;
		}
	}

	/**
	 * Moving the finger left gives a negative dx and raises scrollX, and any move past either end
	 * is clamped.
	 */
	private void dragContent(int dx) {
		if (this.getScrollX() == menuWidth && dx <= 0) {
			return;
		}

		if (this.getScrollX() == 0 && dx >= 0) {
			return;
		}

		// For example, scrollX 140 with dx -20 gives 160, which is clamped to 150.
		int newScrollX = this.getScrollX() - dx;
		if (newScrollX > menuWidth) {
			this.smoothScrollTo(
					menuWidth, 0);
		} else if (newScrollX < 0) {
			this.smoothScrollTo(0,
					0);
		} else {
			this.smoothScrollBy(-dx, 0);
		}
	}

	public void toLeft() {
		this.smoothScrollTo(menuWidth, 0,
				animDuration);
	}

	public void toRight() {
		this.smoothScrollTo(0,
				0, animDuration);
	}

	public void smoothScrollTo(int destX, int destY) {
		this.smoothScrollBy(destX - mScroller.getFinalX(),
				destY - mScroller.getFinalY());
	}

	public void smoothScrollTo(int destX, int destY, int duration) {
		this.smoothScrollBy(destX - mScroller.getFinalX(),
				destY - mScroller.getFinalY(), duration);
	}

	public void smoothScrollBy(int dx, int dy) {
		// A duration of 0 makes the Scroller reach its end on the next computeScrollOffset, so the
		// content follows the finger without lag.
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx,
				dy, 0);
		invalidate();
	}

	public void smoothScrollBy(int dx, int dy, int duration) {
		mScroller.startScroll(mScroller.getFinalX(), mScroller.getFinalY(), dx,
				dy, duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// While the Scroller is active, the row applies its X, keeps Y at 0 and asks for another
		// frame; this stops once computeScrollOffset returns false.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}

		super.computeScroll();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A row reattached while still scrolled open becomes the shared open row if none is
		// recorded.
		if (lastShowView == null && this.getScrollX() != 0) {
			lastShowView = this;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Clearing the reference on detach keeps the static field from holding a view that is no
		// longer in the window.
		if (lastShowView == this) {
			lastShowView = null;
		}
		super.onDetachedFromWindow();
	}

	public Scroller getmScroller() {
		return mScroller;
	}

	public void setmScroller(Scroller mScroller) {
		this.mScroller = mScroller;
	}

}
