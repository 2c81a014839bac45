package com.obvotor.meetup.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obvotor.meetup.event.adapter.BaseViewAdapter;

/**
 * Shows one image (by its full URL) over the whole screen; a tap closes it.
 */
public class SimpleImageViewDialog extends Dialog {

	private final Context context;
	private final String imageUrl;

	public SimpleImageViewDialog(Context context, int theme, String imageUrl) {
		super(context, theme);
		this.context = context;
		this.imageUrl = imageUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(context);
		imageView.setBackgroundColor(Color.BLACK);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		BaseViewAdapter.initBaseViewAdapter(context);
		BaseViewAdapter.loadBitmap(imageView, imageUrl, null);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
