// Stand-in for me.maxwin.view.XListView (the open-source pull-to-refresh / load-more ListView),
// written from the app's calls: a ListView with a header that a pull down at the top opens and
// that then calls onRefresh, and a footer ("查看更多") that a click, or a scroll that comes to rest
// at the end of the list, turns into onLoadMore.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** Callbacks of the list: a pull down at the top refreshes, the footer loads more. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;
	private OnScrollListener mScrollListener;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mFooterView;
	private boolean mFooterAdded;

	private boolean mPullRefreshEnable = true;
	private boolean mPullRefreshing;
	private boolean mPullLoadEnable;
	private boolean mPullLoading;

	private int mRefreshHeight;
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
		float density = context.getResources().getDisplayMetrics().density;
		mRefreshHeight = (int) (60 * density);

		mHeaderView = new LinearLayout(context);
		mHeaderView.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = new TextView(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeaderView.addView(mHeaderContent,
				new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		int pad = (int) (12 * density);
		mFooterView.setPadding(pad, pad, pad, pad);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterView.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer goes in once, after any header the caller added, so it stays last.
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		if (!enable) {
			mPullLoading = false;
		}
		mFooterView.setText("查看更多");
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	private void startRefresh() {
		if (mPullRefreshing || !mPullRefreshEnable) {
			return;
		}
		mPullRefreshing = true;
		mHeaderHint.setText("正在加载...");
		setHeaderHeight(mRefreshHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mPullLoading || !mPullLoadEnable) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// At the top: the empty header may be left out of the laid-out children, so the first row showing at
			// the top counts too.
			boolean atTop = getFirstVisiblePosition() == 0 || getFirstVisiblePosition() == getHeaderViewsCount()
					&& getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop();
			if (mPullRefreshEnable && !mPullRefreshing && atTop
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				int height = getHeaderHeight() + (int) (deltaY / PULL_RATIO);
				setHeaderHeight(height);
				mHeaderHint.setText(height > mRefreshHeight ? "松开刷新数据" : "下拉刷新");
				setSelection(0);
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (!mPullRefreshing && getHeaderHeight() > 0) {
				if (getHeaderHeight() > mRefreshHeight && ev.getAction() == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					mHeaderHint.setText("下拉刷新");
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A scroll by the user that comes to rest with the footer in view loads more.
		if (scrollState == SCROLL_STATE_IDLE && mScrollState != SCROLL_STATE_IDLE
				&& getAdapter() != null && getLastVisiblePosition() == getAdapter().getCount() - 1) {
			startLoadMore();
		}
		mScrollState = scrollState;
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
