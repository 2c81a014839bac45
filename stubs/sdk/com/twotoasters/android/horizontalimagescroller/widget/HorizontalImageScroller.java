// Stand-in for com.twotoasters.android.horizontalimagescroller.widget.HorizontalImageScroller
// (Two Toasters' horizontal image strip), written from the app's calls: a horizontally scrolling
// row that shows one view per adapter item and rebuilds the row when the adapter's data changes.
package com.twotoasters.android.horizontalimagescroller.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HorizontalImageScroller extends HorizontalScrollView {

	private final LinearLayout mStrip;
	private ListAdapter mAdapter;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillStrip();
		}

		@Override
		public void onInvalidated() {
			fillStrip();
		}
	};

	public HorizontalImageScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mStrip = new LinearLayout(context);
		mStrip.setOrientation(LinearLayout.HORIZONTAL);
		addView(mStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillStrip();
	}

	private void fillStrip() {
		mStrip.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mStrip.addView(mAdapter.getView(i, null, mStrip));
		}
	}
}
