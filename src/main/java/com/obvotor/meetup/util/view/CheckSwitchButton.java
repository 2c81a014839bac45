package com.obvotor.meetup.util.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox drawn as an on/off switch: a rounded track (green when checked, grey when not)
 * with a white knob at the right or the left end. Tapping toggles it like any CheckBox.
 */
public class CheckSwitchButton extends CheckBox {

	private static final int COLOR_ON = Color.rgb(0x4C, 0xD9, 0x64);
	private static final int COLOR_OFF = Color.rgb(0xCC, 0xCC, 0xCC);

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setButtonDrawable(null);
		setBackgroundDrawable(null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float width = getWidth();
		float height = getHeight();
		float radius = height / 2f;
		track.set(0, 0, width, height);
		paint.setColor(isChecked() ? COLOR_ON : COLOR_OFF);
		canvas.drawRoundRect(track, radius, radius, paint);

		float inset = height * 0.08f;
		float knobRadius = radius - inset;
		float cx = isChecked() ? width - radius : radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, radius, knobRadius, paint);
	}
}
