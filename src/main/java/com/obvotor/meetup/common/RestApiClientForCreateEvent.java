package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.obvotor.meetup.bugly.LocationApplication;
import com.obvotor.meetup.model.CreateEventInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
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

/**
 * Posts a new or edited event (basic_info.id set) as a multipart form and returns the response
 * body as a String: basic_info, location, categories and invited_friends as JSON parts, and the
 * picture as the file part "image" when image names a local file (an edited event keeps the
 * server's relative path there, which is not sent). Any exception inside call() is printed and
 * turned into a null result.
 */
public class RestApiClientForCreateEvent implements Callable<String> {
    private static String logTag = "RestApiClientForCreateEvent";
    private String url;
    private CreateEventInfo event;

    private static HttpClient httpClient;

    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public RestApiClientForCreateEvent(String url, CreateEventInfo event_) {
        this.url = url;
        this.event = event_;
    }

    /**
     * One client shared by every instance, built on first use; it trusts the certificate in the
     * "obvotor.crt" asset for https. If that can't be loaded the AndroidHttpClient is kept.
     */
    private static synchronized HttpClient getHttpClient() {
        if (null == httpClient) {
            httpClient = AndroidHttpClient.newInstance("Android");
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream in = LocationApplication.getInstance().getApplication().getAssets().open("obvotor.crt");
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
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

                SchemeRegistry registry = new SchemeRegistry();
                registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                registry.register(new Scheme("https", sf, 443));

                ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 20000);
                ((AndroidHttpClient) httpClient).close();
                httpClient = new DefaultHttpClient(ccm, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return httpClient;
    }

    @Override
    public String call() throws Exception {
        try {
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            String basicInfo = gson.toJson(event.getBasic_info());
            Log.i(logTag, basicInfo);
            builder.addPart("basic_info", new StringBody(basicInfo, ContentType.APPLICATION_JSON));

            if (event.getLocation() != null) {
                builder.addPart("location", new StringBody(gson.toJson(event.getLocation()), ContentType.APPLICATION_JSON));
            }
            builder.addPart("categories", new StringBody(gson.toJson(event.getCategories()), ContentType.APPLICATION_JSON));
            builder.addPart("invited_friends", new StringBody(gson.toJson(event.getInvited_friends()), ContentType.APPLICATION_JSON));

            String image = event.getImage();
            if (image != null && new File(image).isFile()) {
                File f = new File(image);
                String subfix = image.substring(image.lastIndexOf(".") + 1);
                builder.addBinaryBody("image", f, ContentType.create("image/" + subfix), f.getName());
            }

            httpPost.setEntity(builder.build());

            HttpResponse response = Constant.isRelease
                    ? getHttpClient().execute(new HttpHost(Constant.HOST, 443, "https"), httpPost)
                    : getHttpClient().execute(httpPost);

            return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
