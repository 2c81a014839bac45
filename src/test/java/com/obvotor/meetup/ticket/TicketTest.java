package com.obvotor.meetup.ticket;

import static com.obvotor.meetup.Backend.text;
import static com.obvotor.meetup.event.CreateEventTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvotor.meetup.Backend;
import com.obvotor.meetup.MainActivity;
import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.BillWebViewActivity;
import com.obvotor.meetup.event.activity.EventDetailNewActivity;
import com.obvotor.meetup.model.OrderNoSeatRequest;
import com.util.pay.PayUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TicketTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13900000008", "Bob", "secret8");
    }

    @After
    public void tearDown() {
        PayUtil.paidForTests = false;
    }

    /** Detail's buy button → web login → booking page → the page's Pay.pay → paid, reported, shown in the order tab. */
    @Test
    public void buyTicketOnTheBookingPage() throws Exception {
        EventDetailNewActivity detail = detail(false);
        detail.findViewById(R.id.detail_event_pay).performClick();
        ChooseSeatWebview booking = Backend.next(detail, ChooseSeatWebview.class);
        WebView web = booking.findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals(Constant.ONLINEBOOK_URL_NEW + "1&gl=en", page);

        Matcher link = Pattern.compile("href=\"(/web/ticket/noseat[^\"]*)\"").matcher(get(page));   // the page: 普通票
        assertTrue(link.find());
        String form = Constant.SERVER + link.group(1).replace("&amp;", "&");
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, form));
        String ticket = payJson(post(form, "count=2&mobile=13900000008"), "wxPay");
        String uuid = JsonParser.parseString(ticket).getAsJsonObject().get("uuid").getAsString();

        PayUtil.paidForTests = true;
        onBridgeThread(() -> ((ChooseSeatWebview.Contact) shadowOf(web).getJavascriptInterface("Pay")).pay(ticket));
        assertEquals("order " + uuid + " \"新年音乐会\" fee 4000 by wxpay", PayUtil.lastForTests.toString());
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(String.format(Constant.ONLINEBOOK_SUCCESS_URL, 1)));
        assertEquals("paid", order(uuid).get("status").getAsString());
        waitFor(detail(true), "订单号：" + uuid);
    }

    /** No-seat booking: count, phone, comment → order stored unpaid → ToBePaidActivity pays through PayUtil. */
    @Test
    public void bookWithoutSeatAndPay() throws Exception {
        BookingActivity booking = booking();
        assertEquals("110", text(booking, R.id.left_number));
        booking.findViewById(R.id.event_price_add).performClick();
        assertEquals("￥40.0", text(booking, R.id.event_total_price));
        ((EditText) booking.findViewById(R.id.mobile)).setText("13900000008");
        ((EditText) booking.findViewById(R.id.comment)).setText("两张，靠前");
        booking.findViewById(R.id.submit).performClick();
        JsonObject order = StubServer.rows("orders").get(0);
        assertEquals(2, order.get("count").getAsInt());
        assertEquals("unpaid", order.get("status").getAsString());

        shadowOf(booking.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pay).performClick();
        ToBePaidActivity toPay = Backend.next(booking, ToBePaidActivity.class);
        assertEquals("新年音乐会", text(toPay, R.id.event_name));
        assertEquals("2", text(toPay, R.id.event_ticket_number));
        assertEquals("40.0", text(toPay, R.id.event_total_price));
        toPay.findViewById(R.id.pay).performClick();
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertTrue(PayUtil.lastForTests.toString().endsWith("\"新年音乐会\" fee 40.0 by null"));
        assertEquals("unpaid", StubServer.rows("orders").get(0).get("status").getAsString());
    }

    /** My bills (home feed → web login → my tickets page) → the page's Pay.pay of an unpaid bill → paid. */
    @Test
    public void payABillFromMyBills() throws Exception {
        String uuid = unpaidOrder();
        BillWebViewActivity bills = myTickets();
        WebView web = bills.findViewById(R.id.webview);
        String ticket = payJson(get(shadowOf(web).getLastLoadedUrl()), "wxPay");
        PayUtil.paidForTests = true;
        onBridgeThread(() -> ((BillWebViewActivity.Contact) shadowOf(web).getJavascriptInterface("Pay")).pay(ticket));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("paid", order(uuid).get("status").getAsString());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(String.format(Constant.ONLINEBOOK_SUCCESS_URL, 1)));
    }

    /** My tickets opens MYTICKET_URL with the web session cookie, which the page knows me by. */
    @Test
    public void myTicketsPageWithTheSessionCookie() throws Exception {
        String uuid = unpaidOrder();
        BillWebViewActivity bills = myTickets();
        assertEquals("我的账单", text(bills, R.id.head));
        String url = shadowOf((WebView) bills.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(Constant.MYTICKET_URL, url);
        assertTrue(CookieManager.getInstance().getCookie(url).contains("sid="));
        assertTrue(get(url).contains("新年音乐会 ×1 unpaid " + uuid));
    }

    /** The payment-finished screen, when started, shows its notice. */
    @Test
    public void payFinishedShowsItsNotice() throws Exception {
        PayFinishedActivity finished = Robolectric.buildActivity(PayFinishedActivity.class).setup().get();
        waitFor(finished, "支付完成");
    }

    // ---- rules and error paths ----

    @Test
    public void unpaidTicketIsNotMarkedPaid() throws Exception {
        EventDetailNewActivity detail = detail(false);
        detail.findViewById(R.id.detail_event_pay).performClick();
        WebView web = Backend.next(detail, ChooseSeatWebview.class).findViewById(R.id.webview);
        String page = shadowOf(web).getLastLoadedUrl();
        String ticket = payJson(post(Constant.SERVER + "/web/ticket/noseat?event_id=1&ticket_id=1", "count=1&mobile=13900000008"), "aliPay");
        onBridgeThread(() -> ((ChooseSeatWebview.Contact) shadowOf(web).getJavascriptInterface("Pay")).pay(ticket));
        assertTrue(PayUtil.lastForTests.toString().endsWith("fee 20.0 by alipay"));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("unpaid", StubServer.rows("orders").get(0).get("status").getAsString());
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void bookingWithoutPhoneIsRefused() throws Exception {
        BookingActivity booking = booking();
        ((EditText) booking.findViewById(R.id.comment)).setText("一张");
        booking.findViewById(R.id.submit).performClick();
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.rows("orders").isEmpty());
    }

    @Test
    public void countAboveWhatIsLeftIsRefused() throws Exception {
        EventDetailNewActivity detail = detail(false);
        detail.findViewById(R.id.detail_event_pay).performClick();
        Backend.next(detail, ChooseSeatWebview.class);   // signed in on the web: others buy 109 of 110
        post(Constant.SERVER + "/web/ticket/noseat?event_id=1&ticket_id=1", "count=100&mobile=1");
        String pointsTicket = Constant.SERVER + "/web/ticket/noseat?event_id=1&ticket_id=2";   // the 积分票 needs 100 points
        assertTrue(post(pointsTicket, "count=9&mobile=1").contains("积分不足"));
        StubServer.rows("user").stream().filter(u -> u.get("id").getAsInt() == Profile.getUser().getId()).findFirst().get().addProperty("point", 100);
        post(pointsTicket, "count=9&mobile=1");
        BookingActivity booking = booking();
        assertEquals("1", text(booking, R.id.left_number));
        booking.findViewById(R.id.event_price_add).performClick();
        assertEquals("只剩下1张票了", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(booking, R.id.event_ticket_number));
    }

    // ---- helpers ----

    static EventDetailNewActivity detail(boolean orderTab) throws Exception {
        EventDetailNewActivity detail = Robolectric.buildActivity(EventDetailNewActivity.class,
                new Intent().putExtra("eventId", "1").putExtra("showOrder", orderTab)).setup().get();
        if (!orderTab) waitFor(detail, "新年音乐会");
        return detail;
    }

    /** BookingActivity as the event detail starts it for an event booked without seats. */
    static BookingActivity booking() {
        Intent intent = new Intent().putExtra("event", RestApiManager.getEventDetailAsObject(1).getBasic_info());
        return Robolectric.buildActivity(BookingActivity.class, intent).setup().get();
    }

    static String unpaidOrder() {
        OrderNoSeatRequest request = new OrderNoSeatRequest();
        request.setEvent_id(1);
        request.setCount(1);
        request.setMobile("13900000008");
        request.setComment("一张");
        assertEquals("0", RestApiManager.sumitOrderNoSeat(request).getError_code());
        return StubServer.rows("orders").get(0).get("uuid").getAsString();
    }

    /** The home feed's ticket entry. */
    static BillWebViewActivity myTickets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.idle(500);
        main.findViewById(R.id.my_order).performClick();
        return Backend.next(main, BillWebViewActivity.class);
    }

    static JsonObject order(String uuid) {
        return StubServer.rows("orders").stream().filter(o -> uuid.equals(o.get("uuid").getAsString())).findFirst().get();
    }

    /** The JSON a page's pay button hands to Pay.pay. */
    static String payJson(String html, String payWay) {
        Matcher m = Pattern.compile("id=\"" + payWay + "\" onclick='Pay.pay\\((.*?)\\)'").matcher(html);
        assertTrue(html, m.find());
        return JsonParser.parseString(m.group(1).replace("&quot;", "\"").replace("&amp;", "&")).getAsString();
    }

    /** A page calls the bridge from the WebView's JavaBridge thread. */
    static void onBridgeThread(Runnable call) throws Exception {
        Thread bridge = new Thread(call, "JavaBridge");
        bridge.start();
        bridge.join();
        Backend.idle(200);
    }

    static String get(String url) throws Exception {
        return Backend.http(url, null);
    }

    static String post(String url, String form) throws Exception {
        return Backend.http(url, form);
    }
}
