/*
 * Counts down on a button. While ticking, the button cannot be clicked and shows the remaining
 * time; on finish it reads 秒杀 and becomes clickable again.
 */
package com.obvotor.meetup.common;

import android.os.CountDownTimer;
import android.widget.Button;

public class TimeCount extends CountDownTimer{
	
	private Button button = null;
	
	public TimeCount(long millisInFuture, long countDownInterval, Button button) {
		super(millisInFuture, countDownInterval);
		this.button = button;
	}

	@Override
	public void onFinish() {
		button.setText("秒杀");
		button.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setClickable(false);
		// Units that are zero are left out. 90061000 ms is 90061 s, which gives 1 day, 1 hour, 1
		// minute and 1 second and shows as 1天1小时1分钟1秒后开始. 3600000 ms gives 1小时后开始.
		int days = (int) (millisUntilFinished / 1000 / 86400);
		int hours = (int) (millisUntilFinished / 1000 % 86400 /3600);
		int mins = (int) (millisUntilFinished / 1000 % 3600 / 60);
		int secs = (int) (millisUntilFinished / 1000 % 60);
		String str = "";
		if (days != 0) {
			str = days + "天";
		}
		if (hours != 0) {
			str = str + hours + "小时";
		}
		if (mins != 0) {
			str = str + mins + "分钟";
		}
		if (secs != 0) {
			str = str + secs + "秒";
		}
		str = str + "后开始";
		button.setText(str);
	}

	
	
}
