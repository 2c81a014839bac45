/*
 * Shows the static payment-finished layout; nothing is read from the intent or bound.
 */
package com.obvotor.meetup.ticket;

import android.app.Activity;
import android.os.Bundle;

import com.obvotor.meetup.R;

public class PayFinishedActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_finished);
		
	}

}
