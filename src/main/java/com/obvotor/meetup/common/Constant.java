package com.obvotor.meetup.common;

import java.net.URI;

/**
 * Every server address the app uses. All of them derive from one setting, the system property
 * "meetup.server" (scheme, host and port of the backend), whose default is the backend stand-in
 * on this machine. The socket.io server listens on the next port of the same host unless
 * "meetup.socket" names another address.
 */
public class Constant {

    public static final String SERVER = System.getProperty("meetup.server", "http://localhost:8765");

    /**
     * Release builds send the REST requests to HOST on port 443 over https. Kept false so
     * that every request goes to the address in its URL.
     */
    public static final boolean isRelease = false;
    public static final boolean isDebug = true;

    /** The bare host name of SERVER (no scheme, no port), for new HttpHost(HOST). */
    public static final String HOST = URI.create(SERVER).getHost();

    /** Ends with "/": login builds "%sv1/user/login..." while most calls build "%s/v1/...". */
    public static final String REST_API_URL = SERVER + "/api/";
    /** Prefix for the relative image paths the server returns. */
    public static final String IMAGE_SERVICE_URL = SERVER + "/images/";
    /** socket.io server: scheme, host and port only (a path would be taken as the namespace). */
    public static final String NOTIFICATION_SERVICE_URL = System.getProperty("meetup.socket",
            URI.create(SERVER).getScheme() + "://" + HOST + ":" + ((URI.create(SERVER).getPort() != -1
                    ? URI.create(SERVER).getPort()
                    : "https".equalsIgnoreCase(URI.create(SERVER).getScheme()) ? 443 : 80) + 1));
    /** The gateway that sends the SMS verification code. */
    public static final String SMS_URL = SERVER + "/sms/site/sendmsgnew";

    public static final String TAG_URL = REST_API_URL + "v1/tag/getTags";
    /** Web single sign-on: takes the BillLogin form and sets the session cookies. */
    public static final String INJECT_LOGIN = SERVER + "/web/injectLogin";

    // public pages; the callers append the id and the share parameters
    public static final String EVENT_SHARE_URL = SERVER + "/web/event/";
    public static final String EVENT_QUICK_SHARE_URL = SERVER + "/web/share/";
    public static final String EVENT_COLLECTION_SHARE_URL = SERVER + "/web/blog/";
    public static final String EVENT_INVITE_SHARE_URL = SERVER + "/web/invite/share?id=";
    public static final String INVITE_SHARE_URL = SERVER + "/web/invite/share?id=%s";
    public static final String INVITE_DETAIL_URL = SERVER + "/web/invite/detail?id=%s";
    public static final String INVITE_PAY_SUCCESS = SERVER + "/web/invite/paySuccess?id=%s&uuid=%s";

    // ticket pages
    public static final String ONLINEBOOK_URL_NEW = SERVER + "/web/ticket/book?event_id=";
    public static final String ONLINEBOOK_URL_NOSEAT = SERVER + "/web/ticket/noseat?event_id=%s&ticket_id=%s";
    public static final String ONLINEBOOK_URL_SEAT = SERVER + "/web/ticket/seat?event_id=%s&ticket_id=%s";
    /** Ends in a query parameter: the URL-encoded ONLINEBOOK_SUCCESS_URL_ORDERURL is appended. */
    public static final String ONLINEBOOK_SUCCESS_URL = SERVER + "/web/ticket/success?event_id=%s&order_url=";
    public static final String ONLINEBOOK_SUCCESS_URL_ORDERURL = SERVER + "/web/ticket/order?event_id=%s&uuid=%s";
    public static final String MYTICKET_URL = SERVER + "/web/ticket/mine";

    /** SJTU jAccount login page; the flow ends on a URL carrying ja_info. */
    public static final String JACCOUNT_URL = SERVER + "/web/jaccount/login";
    public static final String POINT_AUTH_URL = SERVER + "/web/point/rules";
    public static final String ABOUT_URL = SERVER + "/web/about";
    public static final String PRIVACY_URL = SERVER + "/web/privacy";
    public static final String USER_AGREEMENT_URL = SERVER + "/web/agreement";

    public static final String VERSION = "1.3.22";
    public static final String CONTACT_NUM = "000-00000000";
    public static final String EMAIL = "support@localhost";
    /** Folder name of the image disk cache and the app's files. */
    public static final String APP_NAME = "meetup";
}
