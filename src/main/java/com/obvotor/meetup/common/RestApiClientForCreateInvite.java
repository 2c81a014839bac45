/*
 * Sends one invite to the server as a multipart POST and returns the response body as a string, or
 * null when any step throws. The constructor only stores the target url and the CreateInvite; call
 * then turns the invite's basic info and, when present, its location into JSON with the shared
 * Gson instance, adds the question as text, and posts the entity. All instances share one
 * HttpClient built lazily by getHttpClient, whose https scheme checks servers against a
 * certificate read from the "obvotor.crt" asset.
 */
package com.obvotor.meetup.common;

import android.util.Log;

import com.obvotor.meetup.bugly.LocationApplication;
import com.obvotor.meetup.model.CreateInvite;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.nio.charset.Charset;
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
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RestApiClientForCreateInvite implements Callable<Object> {
    private static String logTag = "RestApiClientForCreateEvent";
    private String url;
    private CreateInvite invite;

    /**
     * Shared by every instance and created on first use under the class lock. It stays null if
     * setup throws, so the next call to getHttpClient tries to build it again.
     */
    private static HttpClient httpClient;

    /**
     * Any Date fields in the serialized invite parts are written with this pattern on a 24-hour
     * clock.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public RestApiClientForCreateInvite(String url, CreateInvite invite_) {
        this.url = url;
        this.invite = invite_;
    }

    /**
     * Synchronized so that two threads can't both see null and each build a client. If any setup
     * step throws, the trace is printed and null is returned; call then fails on the null client
     * and returns null itself.
     */
    private static synchronized HttpClient getHttpClient() {
        if (null == httpClient) {
            try {
                // The asset stream is closed in the finally block even when parsing the
                // certificate fails.
                InputStream in = LocationApplication.getInstance().getApplication().getAssets().open("obvotor.crt");
                Certificate ca;
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ca = cf.generateCertificate(in);
                } finally {
                    in.close();
                }
                // "BC" asks for the Bouncy Castle provider; if the provider can't be found,
                // getInstance throws and setup ends in the catch below.
                KeyStore trustStore = KeyStore.getInstance("PKCS12", "BC");
                // load(null, null) creates an empty store, and it must run before
                // setCertificateEntry. Https then trusts only the certificate read from the
                // "obvotor.crt" asset.
                trustStore.load(null, null);
                trustStore.setCertificateEntry("trust", ca);
                SSLSocketFactory sf = new SSLSocketFactory(trustStore);
                HttpParams params = new BasicHttpParams();
                // The same params object is changed again after the connection manager is built,
                // and the client reads it when it runs. The client therefore uses a 5000 ms
                // connect timeout and a 20000 ms read timeout, not these 10000 ms values.
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                // Plain http uses the standard socket factory on port 80, while https on port 443
                // uses the factory bound to the asset certificate.
                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                // A thread-safe manager lets several call() runs on different threads share the
                // one client.
                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 20000);
                httpClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return httpClient;
    }

    @Override
    public Object call() throws Exception {
        try {
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder.create();
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            // Logs the same JSON string that is sent as the basic_info part.
            Log.i("Create invite", gson.toJson(invite.getBasic_info()).toString());
            String basicInfo = gson.toJson(invite.getBasic_info()).toString();
            // basic_info is always sent, as an application/json string part.
            builder.addPart("basic_info", new StringBody(basicInfo, ContentType.APPLICATION_JSON));

            // When location is null the part is left out entirely, rather than sent as a JSON
            // null.
            if (invite.getLocation() != null) {
                String location = gson.toJson(invite.getLocation()).toString();
                Log.i("Create invite", location);
                builder.addPart("location", new StringBody(location, ContentType.APPLICATION_JSON));
            }

            // The question is skipped when it is null or empty; otherwise it is sent as a UTF-8
            // text part.
            if (invite.getQuestion() != null && !invite.getQuestion().isEmpty()) {
                builder.addPart("question", new StringBody(invite.getQuestion(), Charset.forName("UTF-8")));
            }

            httpPost.setEntity(builder.build());

            // In release builds the target is Constant.HOST over https on port 443. In other builds
            // the scheme, host and port come from url.
            HttpResponse response = Constant.isRelease
                    ? getHttpClient().execute(new HttpHost(Constant.HOST, 443, "https"), httpPost)
                    : getHttpClient().execute(httpPost);

            // The whole response body is returned whatever the HTTP status code, so an error page
            // also comes back as a string.
            return EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            // Every failure, including a null client, ends here and falls through to return null,
            // so callers must treat null as failure.
            e.printStackTrace();
        }
        return null;
    }

}
