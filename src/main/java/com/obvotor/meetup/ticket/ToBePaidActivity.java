/*
 * Shows an order summary for buying tickets to an event and starts the payment. onCreate reads the
 * event info and ticket count from the launching intent, initViews finds the views and hooks up
 * the back and pay buttons, and bindEventInfo fills in the location, date range, title, count and
 * total. Tapping pay builds a payment message with a generated order number and hands it to
 * PayUtil; the callback only shows the returned message as a toast.
 */
package com.obvotor.meetup.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.model.EventBasicInfo;
import com.obvotor.meetup.util.DateUtil;
import com.util.pay.PayCallback;
import com.util.pay.PayMsg;
import com.util.pay.PayUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ToBePaidActivity extends Activity implements View.OnClickListener {
	private EventBasicInfo event;
	private int ticketCount;//生成的ticket数量
	private TextView locationView;
	private TextView dateView;
	
	private TextView nameView;
	private TextView totalPriceView;
	
	private TextView ticketNumberView;
	private TextView remarkView;
	private TextView payButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.to_be_paid);
		
		Intent intent = getIntent();
		event = (EventBasicInfo) intent.getSerializableExtra("event");
		// A missing "number" extra gives 0 tickets, so the total shows 0.
		ticketCount = intent.getIntExtra("number", 0);
		
		// initViews must run first because it assigns the view fields that bindEventInfo writes
		// to.
		initViews();
		bindEventInfo();
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.head);
		title.setText("支付");
		
		ImageView imageView = (ImageView) findViewById(R.id.back);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		locationView = (TextView) findViewById(R.id.event_location);
		nameView = (TextView) findViewById(R.id.event_name);
		dateView = (TextView) findViewById(R.id.event_date);
		ticketNumberView = (TextView) findViewById(R.id.event_ticket_number);
		totalPriceView = (TextView) findViewById(R.id.event_total_price);
		remarkView = (TextView) findViewById(R.id.event_remark);
		payButton =  (TextView) findViewById(R.id.pay);
		payButton.setOnClickListener(this);
	}

	private void bindEventInfo() {
		locationView.setText(event.getLocation());
		// Start and end are each formatted by DateUtil and joined with " - ".
		dateView.setText(DateUtil.formateDate(event.getStart_time()) + " - "
				+ DateUtil.formateDate(event.getEnd_time()));
		nameView.setText(event.getTitle());
		// The total is count × unit price, for example 3 tickets at 50 give 150; the remark view
		// shows the same product.
		totalPriceView.setText(ticketCount * event.getTicket_price() + "");
		ticketNumberView.setText(ticketCount + "");
		remarkView.setText(ticketCount * event.getTicket_price() + "");
	}

	@Override
	public void onClick(View v) {
		// Only the pay button is registered with this listener, so other ids fall through.
		switch(v.getId()){
		case R.id.pay:
			startPayment();
			break;
		}
	}

	private void startPayment() {
		PayMsg msg = new PayMsg();
		
		// The message carries a fixed body text, the event title as subject, a locally generated
		// order number and the same count × price total, such as "150" for 3 × 50.
		msg.setHasActivity(true);
		msg.setBody("活动票价");
		msg.setSubject(event.getTitle());
		msg.setOut_trade_no(generateOrderNo());
		msg.setTotal_fee(ticketCount*event.getTicket_price() + "");
		msg.setAccess_token(Profile.getUser().getToken());
		
		// Every outcome only toasts the message, if any; the screen stays open either way.
		PayCallback callback = new PayCallback() {
			@Override
			public void success(String msg) {
				if(msg != null) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();;
				}
			}
			
			@Override
			public void failed(String msg) {
				
				if(msg != null) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();;
				}
			}
			
			@Override
			public void waitPay(String msg) {
				
				if(msg != null) {
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();;
				}
			}
		};
		
		PayUtil payUtil = new PayUtil(ToBePaidActivity.this, msg, callback);
		payUtil.start();
	}
	
	/**
	 * A 10-digit month-day-hour-minute-second stamp plus a random number from 10000 to 99999,
	 * which always has 5 digits, gives 15 characters, so the cut to 15 keeps them all: 0315142530
	 * and 48213 give "031514253048213".
	 */
	private String generateOrderNo() {
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
		Date date = new Date();
		Random random = new Random();
		return (format.format(date) + (random.nextInt(90000) + 10000)).substring(0, 15);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
}
