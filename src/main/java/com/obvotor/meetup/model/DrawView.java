/*
 * Custom view that fills a small triangle in one color, read from a color resource, at its
 * top-left corner; each of the three constructors keeps the context so onDraw can look that color
 * up.
 */
package com.obvotor.meetup.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obvotor.meetup.R;

public class DrawView extends View {
	private Context context;

	public DrawView(Context context) {
		super(context);
		this.context = context;
	}

	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DrawView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(context.getResources().getColor(R.color.background_floating_material_dark)); // 设置画笔颜色

		// The points (0,0), (40,0) and (20,30) give a triangle 40 pixels wide at the top edge
		// whose tip sits 30 pixels down, midway across.
		Path path = new Path();
		path.moveTo(0, 0); // 设置Path的出发点
		path.lineTo(40, 0); // 画直线
		path.lineTo(20, 30);// 画直线
		path.close(); // 封闭

		canvas.drawPath(path, paint);

		invalidate();
	}
}
