package com.obvotor.meetup.countdown;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A round countdown button: a filled circle with an outline, its text in the middle and a
 * progress arc around it that runs over timeMillis. COUNT runs the progress from 0 to 100,
 * COUNT_BACK from 100 to 0; each step is reported to the countdown listener with the "what"
 * given when it was set.
 */
public class CircleTextProgressbar extends TextView {

	public enum ProgressType {
		/** 0 to 100 */
		COUNT,
		/** 100 to 0 */
		COUNT_BACK
	}

	public interface OnCountdownProgressListener {
		void onProgress(int what, int progress);
	}

	private static final int STEP_COUNT = 100;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcRect = new RectF();

	private int outLineColor = Color.BLACK;
	private int outLineWidth = 2;
	private int inCircleColor = 0x99000000;
	private int progressLineColor = Color.BLUE;
	private int progressLineWidth = 8;

	private ProgressType progressType = ProgressType.COUNT_BACK;
	private long timeMillis = 3000;
	private int progress = 100;

	private int listenerWhat;
	private OnCountdownProgressListener countdownProgressListener;

	private final Runnable progressChangeTask = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(this);
			switch (progressType) {
			case COUNT:
				progress += 1;
				break;
			case COUNT_BACK:
				progress -= 1;
				break;
			}
			if (progress >= 0 && progress <= STEP_COUNT) {
				if (countdownProgressListener != null) {
					countdownProgressListener.onProgress(listenerWhat, progress);
				}
				invalidate();
				postDelayed(progressChangeTask, timeMillis / STEP_COUNT);
			} else {
				progress = validateProgress(progress);
			}
		}
	};

	public CircleTextProgressbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		if (getText() == null || getText().length() == 0) {
			setText("跳过");
		}
		setTextColor(Color.WHITE);
	}

	public void setOutLineWidth(int outLineWidth) {
		this.outLineWidth = outLineWidth;
		invalidate();
	}

	public void setProgressColor(int progressLineColor) {
		this.progressLineColor = progressLineColor;
		invalidate();
	}

	public void setProgressLineWidth(int progressLineWidth) {
		this.progressLineWidth = progressLineWidth;
		invalidate();
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
		invalidate();
	}

	public void setProgressType(ProgressType progressType) {
		this.progressType = progressType;
		resetProgress();
		invalidate();
	}

	/**
	 * Sets the listener of the countdown steps; what is handed back with each step.
	 */
	public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
		this.listenerWhat = what;
		this.countdownProgressListener = listener;
	}

	/** Starts the countdown from the beginning. */
	public void reStart() {
		resetProgress();
		start();
	}

	public void start() {
		stop();
		post(progressChangeTask);
	}

	public void stop() {
		removeCallbacks(progressChangeTask);
	}

	private void resetProgress() {
		progress = progressType == ProgressType.COUNT ? 0 : STEP_COUNT;
	}

	private static int validateProgress(int progress) {
		return Math.max(0, Math.min(STEP_COUNT, progress));
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = Math.min(getWidth(), getHeight());
		float center = size / 2f;
		float radius = center - outLineWidth / 2f;

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(inCircleColor);
		canvas.drawCircle(center, center, radius, paint);

		if (outLineWidth > 0) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(outLineWidth);
			paint.setColor(outLineColor);
			canvas.drawCircle(center, center, radius, paint);
		}

		super.onDraw(canvas);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(progressLineWidth);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(progressLineColor);
		float inset = progressLineWidth / 2f + outLineWidth;
		arcRect.set(inset, inset, size - inset, size - inset);
		canvas.drawArc(arcRect, -90, 360f * progress / STEP_COUNT, false, paint);
	}
}
