/*
 * Sends a quick-share post as a multipart request and returns the response text, or null when
 * anything throws. From the QuickShareModel, call builds up to four parts: an optional image read
 * from the path that Utils.getThumbUploadPath returns, the added photos as JSON, the comment as
 * UTF-8 text, and the platform as plain text. It posts them through one AndroidHttpClient shared
 * by all instances. That client is created once under the class lock, with an https scheme backed
 * by the "obvotor.crt" asset certificate. Release builds send the request to Constant.HOST instead
 * of the host in url.
 */
package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.obvotor.meetup.bugly.LocationApplication;
import com.obvotor.meetup.model.QuickShareModel;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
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
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class RestApiClientForQuickShare implements Callable<String> {
    private static String logTag = "RestApiClientFor";
    private String url;
    /**
     * Read only inside call. Its image path, added photos, comments and platform each feed one
     * part.
     */
    private QuickShareModel model;

    private static AndroidHttpClient httpClient;

    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss")
            .create();

    public RestApiClientForQuickShare(String url, QuickShareModel model_) {
        this.url = url;
        this.model = model_;
    }

    /**
     * The client is assigned before the certificate setup runs. If that setup throws, the trace is
     * printed and the client is kept with its default scheme registry, never rebuilt.
     */
    private static synchronized AndroidHttpClient getHttpClient() {
        if (null == httpClient) {
            httpClient = AndroidHttpClient.newInstance("Android");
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

                Scheme ssl = new Scheme("https", sf, 443);
                // Registering a scheme name that already exists replaces the earlier entry.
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
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            String upload_path = model.getUpload_file();
            // The image part is added only when the model names a non-empty upload file.
            if (upload_path != null && !upload_path.isEmpty()) {
                Log.i("quick share", "with image !!!" + upload_path);
                // the uploaded file is a thumbnail, but its type comes from the original path
                String thumbImagePath = Utils.getThumbUploadPath(upload_path, 1024);
                File f = new File(thumbImagePath);
                // For an upload_path of "pic.png" the part is typed image/png, whatever the
                // thumbnail file itself is called.
                String subfix = upload_path.substring(upload_path.lastIndexOf(".")+1);
                builder.addBinaryBody("image", f, ContentType.create("image/" + subfix), f.getName());
            }

            Log.i("QuickShare photos", gson.toJson(model.getAdded_photo()).toString());
            // The same JSON string is logged above and sent here. Gson writes a null photo list as
            // the text "null", so the photos part is always present.
            String photosJson = gson.toJson(model.getAdded_photo()).toString();
            builder.addPart("photos", new StringBody(photosJson, ContentType.APPLICATION_JSON));

            Log.i("QuickShare comment", model.getComments());
            // The comment is encoded to UTF-8 bytes and decoded with the platform default charset.
            // The part itself declares UTF-8.
            String comment = model.getComments() != null
                    ? new String(model.getComments().getBytes("UTF-8")) : null;
            builder.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));

            Log.i("QuickShare comment", model.getPlatform());
            String platform = model.getPlatform();
            // The platform value is sent as a text/plain part.
            builder.addPart("platform", new StringBody(platform, ContentType.TEXT_PLAIN));

            httpPost.setEntity(builder.build());
            // Release builds target Constant.HOST over https. Other builds use the
            // scheme and host in url.
            HttpResponse response = Constant.isRelease
                    ? getHttpClient().execute(new HttpHost(Constant.HOST, 443, "https"), httpPost)
                    : getHttpClient().execute(httpPost);
            // The response is logged at verbose level before it is returned, whatever its status
            // code.
            String ret = EntityUtils.toString(response.getEntity());
            Log.v(logTag, "Quick Share " + ret);
            return ret;

        } catch (Exception e) {
            // Every failure prints its trace and falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

}
