/*
 * Stand-in for SMSSDK (Mob's SMS verification service). No SMS is sent: getVerificationCode makes
 * a random 4-digit code for the phone and returns the text the SMS would carry, which
 * RegisterPage1 shows; submitVerificationCode checks a code against it. Registered handlers are
 * told the result of each event (data: the phone on sending; on checking, a map with "country"
 * and "phone", or the Throwable of a wrong code).
 */
package cn.smssdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class SMSSDK {

    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 5;

    private static final List<EventHandler> handlers = new ArrayList<EventHandler>();
    private static final Map<String, String> codes = new HashMap<String, String>();
    private static final Random random = new Random();

    public static synchronized void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static synchronized void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    public static String getVerificationCode(String country, String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        synchronized (SMSSDK.class) {
            codes.put(country + " " + phone, code);
        }
        notifyHandlers(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, phone);
        return "【短信】验证码：" + code;
    }

    public static Object submitVerificationCode(String country, String phone, String code) {
        boolean right;
        synchronized (SMSSDK.class) {
            right = code.equals(codes.get(country + " " + phone));
            if (right) {
                codes.remove(country + " " + phone);
            }
        }
        Object data;
        int result;
        if (right) {
            HashMap<String, Object> countryPhone = new HashMap<String, Object>();
            countryPhone.put("country", country);
            countryPhone.put("phone", phone);
            data = countryPhone;
            result = RESULT_COMPLETE;
        } else {
            data = new Throwable("wrong verification code for " + phone);
            result = RESULT_ERROR;
        }
        notifyHandlers(EVENT_SUBMIT_VERIFICATION_CODE, result, data);
        return data;
    }

    private static void notifyHandlers(int event, int result, Object data) {
        List<EventHandler> copy;
        synchronized (SMSSDK.class) {
            copy = new ArrayList<EventHandler>(handlers);
        }
        for (EventHandler handler : copy) {
            handler.afterEvent(event, result, data);
        }
    }
}
