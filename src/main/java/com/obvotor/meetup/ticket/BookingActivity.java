/*
 * Shows one event's details and lets the user pick a ticket count and submit a booking that has no
 * seat choice. onCreate reads the EventBasicInfo extra, finds the views, then copies price and
 * ticket limit from the event. onStart fetches the remaining ticket count from RestApiManager and
 * posts it to the handler, which stores it in leftTicket and shows it. The plus and minus buttons
 * keep the displayed count within maxTicket and leftTicket and recompute the total. Submit
 * validates the inputs and sends an OrderNoSeatRequest; on error code "0" it shows a pay popup
 * that opens ToBePaidActivity with the event and count.
 */
package com.obvotor.meetup.ticket;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.EventBasicInfo;
import com.obvotor.meetup.model.OrderNoSeatRequest;
import com.obvotor.meetup.model.OrderSubmitResponse;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class BookingActivity extends Activity implements OnClickListener {

    private EventBasicInfo event;
    private TextView titleView;
    private TextView dateView;
    private TextView locationView;
    private TextView leftNumberView;
    private TextView submitView;

    private EditText mobileInput;
    private EditText commentInput;

    private TextView priceSubView;
    private TextView priceAddView;
    private TextView ticketNumberView;
    private TextView totalPriceView;
    private TextView priceView;

    private PopupWindow payPopup;

    /**
     * Default unit price, shown by initViews and then replaced by the event's ticket price in
     * bindEventInfo.
     */
    private double price = 60;
    /**
     * Both limits start at 0, so until the handler delivers the remaining count, pressing plus (1
     * to 2, and 2 > 0) only shows the "only N left" toast.
     */
    private int maxTicket = 0;
    private int leftTicket= 0;

    String mobile;
    String comment;
    private Timer timer = new Timer();

    TimerTask timerTask = null;

    /**
     * Every message sent to this handler is taken as a remaining-ticket update: arg1 becomes
     * leftTicket and the displayed number.
     */
    private Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            leftTicket = msg.arg1;
            leftNumberView.setText(""+msg.arg1);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking);
        // Precondition: the starting intent carries a serializable "event" extra; bindEventInfo
        // and onStart read it without a null check.
        event = (EventBasicInfo)getIntent().getSerializableExtra("event");
        // initViews must run before bindEventInfo, because bindEventInfo writes into the views
        // that initViews looks up.
        initViews();
        bindEventInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);       //统计时长
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initViews() {
        ((TextView)findViewById(R.id.head)).setText("购票详情");
        ((ImageView)findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.dateView = (TextView) findViewById(R.id.event_date);
        this.locationView = (TextView) findViewById(R.id.event_location);
        this.titleView = (TextView) findViewById(R.id.event_title);
        this.leftNumberView =  (TextView) findViewById(R.id.left_number);
        this.submitView = (TextView) findViewById(R.id.submit);
        this.priceSubView = (TextView) findViewById(R.id.event_price_sub);
        this.priceAddView = (TextView) findViewById(R.id.event_price_add);
        this.ticketNumberView = (TextView) findViewById(R.id.event_ticket_number);
        this.totalPriceView = (TextView) findViewById(R.id.event_total_price);
        this.priceView = (TextView) findViewById(R.id.event_price);
        this.mobileInput=(EditText) findViewById(R.id.mobile);
        this.commentInput = (EditText) findViewById(R.id.comment);
        // The count starts at "1", so the total initially equals the unit price.
        priceView.setText("￥"+price);
        totalPriceView.setText("￥"+price);
        ticketNumberView.setText("1");
        submitView.setOnClickListener(this);
        priceSubView.setOnClickListener(this);
        priceAddView.setOnClickListener(this);
    }

    private void bindEventInfo() {
        this.price = event.getTicket_price();
        this.maxTicket = event.getMax_ticket();
        this.titleView.setText(event.getTitle());
        this.dateView.setText(DateUtil.formateDate(event.getStart_time())+" - "+DateUtil.formateDate(event.getEnd_time()));
        this.locationView.setText(event.getLocation());
        priceView.setText("￥"+price);
        totalPriceView.setText("￥"+price);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // run() is called directly, so the lookup runs synchronously on the calling thread, and
        // sendToTarget queues its result to the handler; it repeats on every onStart, refreshing
        // leftTicket when the user returns.
        new Runnable(){
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.arg1 = RestApiManager.getLeftTicket(event.getId());
                msg.sendToTarget();
            }
        }.run();

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.submit:
                submitOrder();
                ;break;
            case R.id.event_price_add:
                // The count is parsed from the displayed text, which this class only ever sets to
                // integers. Example: maxTicket 4, leftTicket 3, display 3 gives 4; 4 > 4 is false,
                // 4 > 3 is true, so the "only 3 left" toast shows and the count stays at 3.
                int countPlusOne = Integer.valueOf(ticketNumberView.getText().toString())+1;
                if(countPlusOne>maxTicket){
                    Toast.makeText(getApplicationContext(),"最多只能购买"+maxTicket+"张票",Toast.LENGTH_SHORT).show();
                }else if(countPlusOne>leftTicket){
                    Toast.makeText(getApplicationContext(),"只剩下"+leftTicket+"张票了",Toast.LENGTH_SHORT).show();
                }else if(countPlusOne>=1){
                    ticketNumberView.setText(""+countPlusOne);
                    // The total is the count times a double price, e.g. 3 * 60.0 shows "￥180.0".
                    totalPriceView.setText("￥"+countPlusOne*price);
                }

                ; break;
            case R.id.event_price_sub:
                // Decreasing runs the same upper-limit checks. If leftTicket drops to 2 while the
                // display shows 5, then 4 > 2 and even the decrease is refused. From 1 the result
                // is 0, which reaches the last branch and shows the minimum-one toast.
                int countMinusOne = Integer.valueOf(ticketNumberView.getText().toString()) - 1;
                if(countMinusOne>maxTicket){
                    Toast.makeText(getApplicationContext(),"最多只能购买"+maxTicket+"张票",Toast.LENGTH_SHORT).show();
                }else if(countMinusOne>leftTicket){
                    Toast.makeText(getApplicationContext(),"只剩下"+leftTicket+"张票了",Toast.LENGTH_SHORT).show();
                }else if(countMinusOne>=1){
                    ticketNumberView.setText(""+countMinusOne);
                    totalPriceView.setText("￥"+countMinusOne*price);
                }else if(countMinusOne==0){
                    Toast.makeText(getApplicationContext(),"最少购买1张票",Toast.LENGTH_SHORT).show();
                }
                ; break;
            default:
        }
    }

    private void submitOrder() {
        // read and check comment and mobile before they are sent
        if(!validateInput()){
            return;
        }
        OrderNoSeatRequest orderRequest = new OrderNoSeatRequest();
        orderRequest.setComment(comment);
        orderRequest.setMobile(mobile);
        // The count sent is whatever the display shows, so it matches the total the user saw.
        orderRequest.setCount(Integer.valueOf(ticketNumberView.getText().toString()));
        orderRequest.setEvent_id(event.getId());

        // A null response is reported as a submission failure, and error code "0" counts as
        // success; any other code shows the server's message.
        OrderSubmitResponse orderResponse = RestApiManager.sumitOrderNoSeat(orderRequest);
        if(orderResponse!=null&&"0".equals(orderResponse.getError_code())){
            showPayPopup();
        }else if(orderResponse==null){
            showToast("提交异常");
        }else{
            showToast(orderResponse.getMessage());
        }
    }

    private void showToast(String info){
        Toast.makeText(
                getApplicationContext(), info, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the trimmed values in the comment and mobile fields that submitOrder reads, so it
     * must run before the request is built. The comment is checked first, so at most one toast
     * appears per press.
     */
    private boolean validateInput(){
        //校验评论
        this.comment = this.commentInput.getText().toString().trim();
        this.mobile =  this.mobileInput.getText().toString().trim();
        if("".equals(comment)){
            showToast("评论不能为空");
            return false;
        } else if("".equals(mobile)){
            showToast("手机号码不能为空");
            return false;
        }
        return true;
    }

    /**
     * The popup is built once and reused. Its click listener reads the count only when clicked, so
     * it always passes the current display value. Showing it dims the window to 0.5, and the
     * dismiss listener restores full opacity.
     */
    private void showPayPopup() {
        if (payPopup == null) {
            payPopup = DialogFactory.getPayPupup(this,new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(),ToBePaidActivity.class);
                    intent.putExtra("event",event);
                    intent.putExtra("number",Integer.valueOf(ticketNumberView.getText().toString()));
                    startActivity(intent);
                }
            });
            payPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
        if (!payPopup.isShowing()) {
            payPopup.showAtLocation(
                    getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
            backgroundAlpha(0.5f);
        }
    }
    /**
     * Changes the alpha of the whole activity window through its layout attributes.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }
    private void dismissPayPopup() {
        if (payPopup != null && payPopup.isShowing()) {
            payPopup.dismiss();
            backgroundAlpha(1f);
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the popup before the window is destroyed and resets the window alpha.
        dismissPayPopup();
        super.onDestroy();
    }
}
