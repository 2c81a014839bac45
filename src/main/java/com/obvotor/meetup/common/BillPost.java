/*
 * Sends one form-encoded POST as a Callable and returns the response body as a string. The cookies
 * from the latest request are kept in a static list. getHttpClient builds a fresh client for each
 * call(), trusting a certificate bundled in the app's assets, and call() closes and discards that
 * client afterwards. synCookies later copies the stored cookies, plus three fixed app flags, into
 * the WebView CookieManager for a given URL.
 */
package com.obvotor.meetup.common;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.obvotor.meetup.bugly.LocationApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BillPost implements Callable<String> {
    private String url;
    private String body;
    /**
     * Public so a caller can change the body's Content-Type before call(); the body itself is
     * always encoded as UTF-8.
     */
    public String content_type = "application/x-www-form-urlencoded";
    private AndroidHttpClient httpClient;
    private BasicHttpContext httpContext;

    /**
     * Static and overwritten by every call(), so synCookies uses the cookies of whichever request
     * finished last, across all instances.
     */
    static List<Cookie> cookies = null;

    public BillPost(String url, String paramstr) {
        this.url = url;
        this.body = paramstr;
    }

    /**
     * Builds the client for a call(), which closes it. Synchronized so concurrent calls don't
     * create two clients.
     */
    private synchronized AndroidHttpClient getHttpClient(){
        if (httpClient == null) {
            httpClient = AndroidHttpClient.newInstance("linux;Android");
            httpContext = new BasicHttpContext();
            try{
                // Any failure while reading the certificate or building the key store is printed
                // and skipped, leaving the client's default schemes in place.
                InputStream caInput = LocationApplication.getInstance().getApplication().getAssets().open("obvotor.crt");
                Certificate ca;
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ca = cf.generateCertificate(caInput);
                } finally {
                    caInput.close();
                }

                // A key store holding only this certificate becomes the trust store for https on
                // port 443.
                KeyStore localtrust = KeyStore.getInstance("PKCS12", "BC");
                localtrust.load(null, null);
                localtrust.setCertificateEntry("trust", ca);
                SSLSocketFactory sf = new SSLSocketFactory(localtrust);
                Scheme httpsScheme = new Scheme("https", sf, 443);
                httpClient.getConnectionManager().getSchemeRegistry().register(httpsScheme);
                Scheme httpScheme = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
                httpClient.getConnectionManager().getSchemeRegistry().register(httpScheme);
           } catch(Exception e){
                e.printStackTrace();
            }
            // The cookie store belongs to this client's context, so each call() starts with none.
            httpContext.setAttribute(ClientContext.COOKIE_STORE, new BasicCookieStore());
            // Makes the client follow redirects.
            httpClient.getParams()
                    .setParameter("http.protocol.handle-redirects", true);
        }


        return httpClient;
    }

    @Override
    public String call() throws Exception {
        String responseBody = null;
        HttpPost request = new HttpPost(this.url);
        StringEntity stringEntity = new StringEntity(this.body, "UTF-8");
        stringEntity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, content_type));
        request.setEntity(stringEntity);
        try {
            // Any status code yields its body; only I/O or protocol errors reach the caller, and
            // they do so after the finally block has run.
            HttpResponse response = getHttpClient().execute(request, httpContext);
            CookieStore store = (CookieStore) httpContext.getAttribute(ClientContext.COOKIE_STORE);

            // This store belongs to this call's fresh context, so it holds only the cookies set
            // during this request.
            cookies = store.getCookies();
            HttpEntity entity = response.getEntity();
            responseBody = EntityUtils.toString(entity);
        } finally {
            // Clearing the field lets the same BillPost be called again, since the next
            // getHttpClient builds a new client and context.
            httpClient.close();
            httpClient = null;
        }
        return  responseBody;
    }

    public static void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Removes every WebView cookie first, so afterwards only the cookies set below remain.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        if(cookies != null) {
            for (Cookie cookie : cookies) {
                // Each cookie is copied with only its name and value plus path=/, so it covers
                // every path on the URL's host, and the server's expiry and domain are not carried
                // over.
                cookieManager.setCookie(url,  cookie.getName() + "=" + cookie
                        .getValue() + ";path=/");
                CookieSyncManager.getInstance().sync();
            }
        }
        // These three flags are set even when no request has stored any cookies.
        cookieManager.setCookie(url,  "app_pay_flag=both;path=/");
        CookieSyncManager.getInstance().sync();
		cookieManager.setCookie(url, "app_platform=android;path=/");
		CookieSyncManager.getInstance().sync();
		cookieManager.setCookie(url, "app_flag=android;path=/");
		CookieSyncManager.getInstance().sync();

    }
}
