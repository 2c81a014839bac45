/*
 * Posts a string body, JSON by default, to a url and returns the response text. The content type
 * can be changed through setContent_type or the public field before call runs. getHttpClient first
 * creates an AndroidHttpClient, then closes it and replaces it with a DefaultHttpClient. The
 * DefaultHttpClient uses a thread-safe connection manager, and its https scheme is backed by the
 * "obvotor.crt" asset certificate. call catches no exceptions, so failures reach whoever runs the
 * Callable, for example through Future.get.
 */
package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;

import com.obvotor.meetup.bugly.LocationApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RestApiClientForPost implements Callable<String> {

    private String url;
    private String body;

    /**
     * Read by call when it builds the request, so any change must happen before call runs.
     */
    public String content_type = "application/json";

    private static HttpClient httpClient;

    public RestApiClientForPost(String url, String body) {
        this.url = url;
        this.body = body;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }


    /**
     * If any step after the first line throws, the empty catch keeps the AndroidHttpClient created
     * first, and that client is returned from then on. Only when setup finishes is it closed and
     * swapped for the DefaultHttpClient.
     */
    private static synchronized HttpClient getHttpClient() {
        if (null == httpClient) {
            httpClient = AndroidHttpClient.newInstance("");
            try {
                InputStream in = LocationApplication.getInstance().getApplication().getAssets().open("obvotor.crt");
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                Certificate ca;
                try {
                    ca = cf.generateCertificate(in);
                } finally {
                    in.close();
                }
                KeyStore trustStore = KeyStore.getInstance("PKCS12", "BC");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("trust", ca);
                SSLSocketFactory sf = new SSLSocketFactory(trustStore);
                HttpParams params = new BasicHttpParams();
                // These values are set again after the connection manager is built, on the same
                // params object. The client ends up with a 30000 ms connect timeout and a 20000 ms
                // read timeout.
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                HttpConnectionParams.setSoTimeout(params, 20000);

                ((AndroidHttpClient) httpClient).close();
                // The temporary AndroidHttpClient is closed on the line above before the field is
                // replaced, which releases its resources.
                httpClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
            }

        }

        return httpClient;
    }

    @Override
    public String call() throws Exception {
        HttpPost httppost = new HttpPost(url);
        // The body is encoded as UTF-8 bytes, but the header is set only from content_type. The
        // header names a charset only if content_type contains one.
        StringEntity se = new StringEntity(body, HTTP.UTF_8);
        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, content_type));
        httppost.setEntity(se);
        // Release builds send to Constant.HOST over https. Other builds use the scheme
        // and host in url.
        HttpResponse response = Constant.isRelease
                ? getHttpClient().execute(new HttpHost(Constant.HOST, 443, "https"), httppost)
                : getHttpClient().execute(httppost);
        // The whole body is returned whatever the status code, and exceptions from execute or
        // reading propagate.
        return EntityUtils.toString(response.getEntity()
    );

    }

}
