package com.obvotor.meetup.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog with a progress bar and a text that shows the percentage (the update download).
 * The views come from the dialog's content view (setContent, setProgressBar); setMax and
 * setProgress may be called from any thread.
 */
public class MyProgressDialog extends Dialog {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private TextView content;
	private ProgressBar progressBar;
	private int max = 100;
	private int progress;

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setContent(TextView content) {
		this.content = content;
	}

	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	public void setMax(int max) {
		this.max = max;
		refresh();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		refresh();
	}

	private void refresh() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					refresh();
				}
			});
			return;
		}
		if (progressBar != null) {
			progressBar.setMax(max);
			progressBar.setProgress(progress);
		}
		if (content != null) {
			int percent = max > 0 ? (int) (progress * 100L / max) : 0;
			content.setText(percent + "%");
		}
	}
}
