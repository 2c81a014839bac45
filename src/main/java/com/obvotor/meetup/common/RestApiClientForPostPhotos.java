/*
 * Uploads a list of photos and an optional comment as one multipart POST and returns the response
 * text, or null if anything throws. Each path that is neither null nor empty becomes its own part
 * named "image", so the server receives repeated parts with the same name, in list order. All
 * instances share one AndroidHttpClient, created lazily with an https scheme backed by the
 * "obvotor.crt" asset certificate. In release builds the request is sent to Constant.HOST instead
 * of the host in url.
 */
package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.obvotor.meetup.bugly.LocationApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class RestApiClientForPostPhotos implements Callable<String> {
    private static String logTag = "RestApiClientForCreateEvent";
    private String url;
    /**
     * The loop reads this list directly, so a null list throws into the catch and call returns
     * null. Null or empty entries are skipped.
     */
    private ArrayList<String> photoPaths;
    private String comment;

    private static AndroidHttpClient httpClient;

    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public RestApiClientForPostPhotos(String url_, ArrayList<String> photoPaths_, String comment_) {
        this.url = url_;
        this.photoPaths = photoPaths_;
        this.comment = comment_;
    }

    /**
     * The client is assigned before the certificate setup runs. If that setup throws, the trace is
     * printed and the client is kept with its default scheme registry, never rebuilt.
     */
    private static synchronized AndroidHttpClient getHttpClient() {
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

                Scheme ssl = new Scheme("https", sf, 443);
                // Each registration replaces any scheme of the same name already in the client's
                // registry.
                httpClient.getConnectionManager().getSchemeRegistry().register(ssl);
                httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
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
            MultipartEntityBuilder.create();
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            // An empty list, or one holding only blank entries, still posts a request carrying at
            // most the comment part.
            for (String photoPath : photoPaths) {
                if (photoPath != null && !photoPath.isEmpty()) {
                    Log.i("Add photo", "with image !!! " + photoPath);
                    File f = new File(photoPath);
                    // The subtype is the text after the last dot: "/sdcard/a.jpeg" gives "jpeg"
                    // and so image/jpeg.
                    String subfix = photoPath.substring(photoPath.lastIndexOf(".")+1);
                    builder.addBinaryBody("image", f, ContentType.create("image/" + subfix), f.getName());
                }
            }

            // Only null leaves the comment out; an empty string is still sent as a UTF-8 part.
            if (comment != null) {
                builder.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));
            }

            httpPost.setEntity(builder.build());
            // Release builds target Constant.HOST over https. Other builds use the
            // scheme and host in url.
            HttpResponse response = Constant.isRelease
                    ? getHttpClient().execute(new HttpHost(Constant.HOST, 443, "https"), httpPost)
                    : getHttpClient().execute(httpPost);
            // The whole body is returned whatever the HTTP status code.
            return EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            // Every failure prints its trace and falls through to return null, so callers must
            // treat null as failure.
            e.printStackTrace();
        }
        return null;
    }

}
