package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;

import com.obvotor.meetup.bugly.LocationApplication;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Sends a GET to url and returns the response body as a String, whatever the status code.
 * Exceptions reach the caller. The callers build query values without encoding them, so spaces,
 * non-ASCII text and the other characters a URI can't hold are percent-encoded here, while the
 * URL's own separators (/ ? & = and existing %XX escapes) are left as they are.
 */
public class RestApiClient implements Callable<String> {

    private String url;

    private static HttpClient httpClient;

    public RestApiClient(String url) {
        this.url = url;
    }

    /**
     * One client for every instance, built on first use. It trusts the certificate in the
     * "obvotor.crt" asset for https; if that can't be loaded the plain AndroidHttpClient is used.
     */
    private static synchronized HttpClient getHttpClient() {
        if (null == httpClient) {
            try {
                InputStream in = LocationApplication.getInstance().getApplication().getAssets().open("obvotor.crt");
                Certificate ca;
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ca = cf.generateCertificate(in);
                } finally {
                    in.close();
                }
                KeyStore trustStore = KeyStore.getInstance("PKCS12", "BC");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("trust", ca);
                SSLSocketFactory sf = new SSLSocketFactory(trustStore);
                HttpParams params = new BasicHttpParams();
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                HttpConnectionParams.setSoTimeout(params, 20000);

                httpClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                httpClient = AndroidHttpClient.newInstance("");
            }
        }
        return httpClient;
    }

    /** Percent-encodes (as UTF-8) every character that may not appear in a URI as it is. */
    static String encodeUrl(String url) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < url.length(); i++) {
            char c = url.charAt(i);
            boolean escape = c == '%' && !(i + 2 < url.length()
                    && Character.digit(url.charAt(i + 1), 16) >= 0 && Character.digit(url.charAt(i + 2), 16) >= 0);
            if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0 && !escape) {
                sb.append(c);
                continue;
            }
            int end = i + 1;
            if (Character.isHighSurrogate(c) && end < url.length()) {
                end++;
            }
            for (byte b : url.substring(i, end).getBytes("UTF-8")) {
                sb.append('%').append(String.format("%02X", b & 0xff));
            }
            i = end - 1;
        }
        return sb.toString();
    }

    @Override
    public String call() throws Exception {
        HttpGet httpGet = new HttpGet(encodeUrl(url));
        // Release builds send to Constant.HOST over https; other builds use the URL's scheme,
        // host and port.
        HttpResponse response = Constant.isRelease
                ? getHttpClient().execute(new HttpHost(Constant.HOST, 443, "https"), httpGet)
                : getHttpClient().execute(httpGet);
        return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
    }
}
