/*
 * Posts a string body, JSON by default, to a url through a shared AndroidHttpClient and returns
 * the response text. getHttpClient creates the client once under the class lock. It then registers
 * an https scheme backed by the "obvotor.crt" asset certificate and a plain http scheme on port
 * 80. call always sends to url as given, and any exception it meets propagates to the caller.
 */
package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;

import com.obvotor.meetup.bugly.LocationApplication;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RestApiClientForPostForShortMsg implements Callable<String> {

    private String url;
    private String body;
    private static  AndroidHttpClient httpClient;

    /**
     * The client is assigned before the certificate setup runs. If that setup throws, it is kept
     * with its default scheme registry and never rebuilt.
     */
    private static synchronized AndroidHttpClient getHttpClient() {
        if(null == httpClient) {
            httpClient = AndroidHttpClient.newInstance("Android");

            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream in = LocationApplication.getInstance().getApplication().getAssets().open("obvotor.crt");
                Certificate ca;
                try {
                    ca =cf.generateCertificate(in);
                } finally {
                    in.close();
                }
                KeyStore trustStore = KeyStore.getInstance("PKCS12", "BC");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("trust", ca);

                SSLSocketFactory sf = new SSLSocketFactory(trustStore);

                Scheme ssl = new Scheme("https", sf, 443);
                // These registrations replace any scheme of the same name that the client already
                // had.
                httpClient.getConnectionManager().getSchemeRegistry().register(ssl);
                httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return httpClient;
    }

    /**
     * Public and read inside call, with no setter, so a caller can reassign it on the instance
     * before call runs.
     */
    public String content_type = "application/json";
    public RestApiClientForPostForShortMsg(String url, String body) {
        this.url = url;
        this.body = body;
    }

    @Override
    public String call() throws Exception {
        HttpPost httppost = new HttpPost(url);
        // The body string is encoded as UTF-8 bytes.
        StringEntity se = new StringEntity(body, HTTP.UTF_8);
        se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, content_type));
        httppost.setEntity(se);
        HttpResponse response = getHttpClient().execute(httppost);
        // The whole body is returned regardless of the HTTP status code.
        return EntityUtils.toString(response.getEntity());
    }
}
