// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes' Android-PullToRefresh),
// written from the app's calls: a vertical frame around one refreshable view (made by the subclass in
// createRefreshableView) that turns a pull down at its top into onPullDownToRefresh and a pull up at
// its end into onPullUpToRefresh, showing a hint row until onRefreshComplete.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which pulls the view answers; the app always asks for both (from the start and from the end). */
	public enum Mode {
		BOTH
	}

	/** Gets one call per finished pull: down at the start, up at the end. */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final float PULL_RATIO = 2.0f;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener2<T> mOnRefreshListener2;

	private boolean mRefreshing;
	private boolean mBeingDragged;
	/** The pull under way: true from the start (down), false from the end (up). */
	private boolean mPullFromStart;
	private float mInitialY;
	private int mTouchSlop;
	private int mRefreshHeight;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mRefreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		mHeaderView = makeHintView(context);
		mFooterView = makeHintView(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** Makes the view that is pulled; attrs are those of this view's own layout tag. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView makeHintView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		return view;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The view always answers both pulls. */
	public final void setMode(Mode mode) {
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Ends the refresh under way: hides the hint row. Does nothing when none is under way. */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			setHintHeight(mHeaderView, 0);
			setHintHeight(mFooterView, 0);
		}
	}

	/** True when the refreshable view shows its very top, so a pull down may start. */
	protected boolean isReadyForPullStart() {
		T view = mRefreshableView;
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			if (list.getFirstVisiblePosition() > 0) {
				return false;
			}
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).getTop() < list.getPaddingTop()) {
					return false;
				}
			}
			return true;
		}
		return !view.canScrollVertically(-1);
	}

	/** True when the refreshable view shows its very end, so a pull up may start. */
	protected boolean isReadyForPullEnd() {
		T view = mRefreshableView;
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			if (list.getCount() == 0 || list.getChildCount() == 0) {
				return true;
			}
			if (list.getLastVisiblePosition() < list.getCount() - 1) {
				return false;
			}
			int bottom = list.getHeight() - list.getPaddingBottom();
			for (int i = 0; i < list.getChildCount(); i++) {
				if (list.getChildAt(i).getBottom() > bottom) {
					return false;
				}
			}
			return true;
		}
		return !view.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfPulled(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	/** Starts a pull when the move goes past the touch slop toward an edge the view shows. */
	private void startDragIfPulled(MotionEvent ev) {
		float dy = ev.getY() - mInitialY;
		if (dy > mTouchSlop && isReadyForPullStart()) {
			mBeingDragged = true;
			mPullFromStart = true;
			mInitialY = ev.getY();
		} else if (dy < -mTouchSlop && isReadyForPullEnd()) {
			mBeingDragged = true;
			mPullFromStart = false;
			mInitialY = ev.getY();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mBeingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged) {
				startDragIfPulled(ev);
			}
			if (mBeingDragged) {
				int pulled = (int) (Math.abs(ev.getY() - mInitialY) / PULL_RATIO);
				TextView hint = mPullFromStart ? mHeaderView : mFooterView;
				if (mPullFromStart) {
					hint.setText(pulled > mRefreshHeight ? "松开刷新" : "下拉刷新");
				} else {
					hint.setText(pulled > mRefreshHeight ? "松开加载更多" : "上拉加载更多");
				}
				setHintHeight(hint, pulled);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				TextView hint = mPullFromStart ? mHeaderView : mFooterView;
				if (ev.getAction() == MotionEvent.ACTION_UP
						&& hint.getLayoutParams().height > mRefreshHeight) {
					startRefresh(mPullFromStart);
				} else {
					setHintHeight(hint, 0);
				}
				return true;
			}
			break;
		}
		return false;
	}

	private void startRefresh(boolean fromStart) {
		mRefreshing = true;
		TextView hint = fromStart ? mHeaderView : mFooterView;
		hint.setText("正在加载...");
		setHintHeight(hint, mRefreshHeight);
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private static void setHintHeight(View hint, int height) {
		LayoutParams lp = (LayoutParams) hint.getLayoutParams();
		lp.height = height;
		hint.setLayoutParams(lp);
	}
}
