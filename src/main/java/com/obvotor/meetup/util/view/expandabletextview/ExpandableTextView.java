package com.obvotor.meetup.util.view.expandabletextview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A text that shows at most MAX_COLLAPSED_LINES lines with a "全文" toggle below it when it is
 * longer; the toggle expands it fully ("收起" collapses it again). The state is kept per list
 * position, so a recycled row shows the state of the item it now holds.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

	private static final int MAX_COLLAPSED_LINES = 4;

	/** Told when the user expands or collapses the text of a position. */
	public interface OnExpandStateChangeListener {
		void onExpandStateChanged(TextView textView, boolean isExpanded, int position);
	}

	private TextView textView;
	private TextView toggleView;

	private boolean relayout;
	private boolean collapsed = true;
	private int position;
	private SparseBooleanArray collapsedStatus = new SparseBooleanArray();

	private OnExpandStateChangeListener listener;

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		textView = new TextView(context);
		toggleView = new TextView(context);
		toggleView.setText("全文");
		toggleView.setTextColor(0xFF576B95);
		toggleView.setOnClickListener(this);
		toggleView.setVisibility(GONE);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(toggleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
		this.listener = listener;
	}

	/** As setText(text, position), keeping the state in the list's own collapsedStatus. */
	public void setText(CharSequence text, SparseBooleanArray collapsedStatus, int position) {
		this.collapsedStatus = collapsedStatus;
		setText(text, position);
	}

	/**
	 * Shows text for the item at position, collapsed unless that position was expanded before.
	 */
	public void setText(CharSequence text, int position) {
		this.position = position;
		collapsed = collapsedStatus.get(position, true);
		toggleView.setText(collapsed ? "全文" : "收起");
		relayout = true;
		textView.setText(text);
		requestLayout();
	}

	public CharSequence getText() {
		return textView.getText();
	}

	@Override
	public void onClick(View v) {
		collapsed = !collapsed;
		collapsedStatus.put(position, collapsed);
		toggleView.setText(collapsed ? "全文" : "收起");
		relayout = true;
		requestLayout();
		if (listener != null) {
			listener.onExpandStateChanged(textView, !collapsed, position);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!relayout || getVisibility() == GONE) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		relayout = false;
		toggleView.setVisibility(GONE);
		textView.setMaxLines(Integer.MAX_VALUE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
			return;
		}
		if (collapsed) {
			textView.setMaxLines(MAX_COLLAPSED_LINES);
		}
		toggleView.setVisibility(VISIBLE);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
