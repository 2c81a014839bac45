/*
 * Uploads one portrait image as a multipart POST and returns the response text, or null on any
 * exception. If the path is null or empty, the request is still sent, with no parts. All instances
 * share one AndroidHttpClient, created lazily with an https scheme backed by the "obvotor.crt"
 * asset certificate. In release builds the request goes to Constant.HOST on port 443.
 */
package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.obvotor.meetup.bugly.LocationApplication;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

public class RestApiClientForPostPortrait implements Callable<String> {
    private static String logTag = "RestApiClientForPostPortrait";
    private String url;
    private String imagePath;

    private static AndroidHttpClient httpClient;

    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public RestApiClientForPostPortrait(String url_, String portraitPath_) {
        this.url = url_;
        this.imagePath = portraitPath_;
    }

    /**
     * The client is assigned before the certificate setup runs. If that setup throws, the trace is
     * printed and the client stays with its default scheme registry, since later calls see a
     * non-null field and skip setup.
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
                // Each registration replaces any earlier scheme of the same name in the client's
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

            // A blank path adds no part, but the POST below still goes out.
            if (imagePath != null && !imagePath.isEmpty()) {
                Log.i("Add portrait", "with image !!! " + imagePath);
                File f = new File(imagePath);
                // The subtype is the text after the last dot: "me.png" gives image/png. A path
                // without a dot makes the whole path the subtype, because lastIndexOf returns -1.
                String subfix = imagePath.substring(imagePath.lastIndexOf(".")+1);
                // The image is sent as a part named "image", with the last path segment as its
                // file name.
                builder.addBinaryBody("image", f, ContentType.create("image/" + subfix), f.getName());
            }

            httpPost.setEntity(builder.build());
            // Release builds target Constant.HOST over https. Other builds use url as
            // given.
            HttpResponse response = Constant.isRelease
                    ? getHttpClient().execute(new HttpHost(Constant.HOST, 443, "https"), httpPost)
                    : getHttpClient().execute(httpPost);
            // The whole body is returned regardless of the HTTP status code.
            return EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            // Any failure prints its trace and leads to a null result.
            e.printStackTrace();
        }
        return null;
    }

}
