package com.obvotor.meetup.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A dialog with a date picker and a 24-hour time picker. The chosen value is given as
 * "yyyy-MM-dd HH:mm", either written into a TextView or handed to a DateCallback.
 */
public class DateTimePickDialogUtil {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	/** Receives the chosen date and time as "yyyy-MM-dd HH:mm". */
	public interface DateCallback {
		void completeDate(String date);
	}

	private final Activity activity;
	private final String initDateTime;

	private DatePicker datePicker;
	private TimePicker timePicker;

	/**
	 * @param initDateTime the value the pickers start at ("yyyy-MM-dd HH:mm"); when null or not
	 *                     parseable, the value shown by the caller, else now
	 */
	public DateTimePickDialogUtil(Activity activity, String initDateTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	/**
	 * Shows the dialog; on "确定" the chosen value is written into inputDate.
	 */
	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		return dateTimePicKDialog(inputDate.getText().toString(), new DateCallback() {
			@Override
			public void completeDate(String date) {
				inputDate.setText(date);
			}
		});
	}

	/**
	 * Shows the dialog starting at current (or the constructor's value); on "确定" the chosen
	 * value goes to callback.
	 */
	public AlertDialog dateTimePicKDialog(String current, final DateCallback callback) {
		Calendar calendar = parse(initDateTime != null && isParseable(initDateTime) ? initDateTime : current);

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(activity);
		timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		layout.addView(datePicker);
		layout.addView(timePicker);

		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(format(calendar))
				.setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						if (callback != null) {
							callback.completeDate(getPickedValue());
						}
					}
				})
				.setNegativeButton("取消", null)
				.create();
		dialog.show();
		return dialog;
	}

	private String getPickedValue() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
				timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
		return format(calendar);
	}

	private static String format(Calendar calendar) {
		return new SimpleDateFormat(FORMAT, Locale.CHINA).format(calendar.getTime());
	}

	private static Calendar parse(String value) {
		Calendar calendar = Calendar.getInstance();
		if (value != null && value.trim().length() > 0) {
			try {
				calendar.setTime(new SimpleDateFormat(FORMAT, Locale.CHINA).parse(value.trim()));
			} catch (ParseException e) {
				// not a date yet: start at now
			}
		}
		return calendar;
	}

	private static boolean isParseable(String value) {
		try {
			new SimpleDateFormat(FORMAT, Locale.CHINA).parse(value.trim());
			return true;
		} catch (ParseException e) {
			return false;
		}
	}
}
