package com.obvotor.meetup.common;

import android.content.res.Resources;
import android.os.CountDownTimer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvotor.meetup.R;

/**
 * Counts down the time an invite has left. On every tick the bar shows the share of the whole
 * span (creation to end) still left, and the text the time left. At the end the bar is empty and
 * the text reads 已结束 in gray.
 */
public class InviteTimeCount extends CountDownTimer {

	private long total;
	private ProgressBar progressBar;
	private TextView timeLeftView;
	private Resources resources;

	public InviteTimeCount(long total, long millisInFuture, long countDownInterval, ProgressBar progressBar,
			TextView timeLeftView, Resources resources) {
		super(millisInFuture, countDownInterval);
		this.total = total;
		this.progressBar = progressBar;
		this.timeLeftView = timeLeftView;
		this.resources = resources;
	}

	@Override
	public void onFinish() {
		progressBar.setProgress(0);
		timeLeftView.setText("已结束");
		timeLeftView.setTextColor(resources.getColor(R.color.light_gray));
	}

	@Override
	public void onTick(long millisUntilFinished) {
		progressBar.setProgress((int) (100 * millisUntilFinished / total));
		// Counted in whole minutes, as the ticks come once a minute: 90060000 ms reads 剩余1天1小时1分钟.
		int days = (int) (millisUntilFinished / 1000 / 86400);
		int hours = (int) (millisUntilFinished / 1000 % 86400 / 3600);
		int mins = (int) (millisUntilFinished / 1000 % 3600 / 60);
		String str = "剩余";
		if (days != 0) {
			str = str + days + "天";
		}
		if (hours != 0) {
			str = str + hours + "小时";
		}
		str = str + mins + "分钟";
		timeLeftView.setText(str);
	}
}
