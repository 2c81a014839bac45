/*
 * Uploads a collection record with its images as one multipart POST and returns the server's
 * response body, or null when anything fails. call() turns each image path into an upload file
 * through Utils.getThumbUploadPath and adds the collection's text fields as parts. It sends the
 * entity through a single static HttpClient that getHttpClient builds on first use. That client
 * trusts the certificate bundled in the app assets for https and uses a thread-safe connection
 * manager, so several instances can run at once on an executor.
 */
package com.obvotor.meetup.common;

import android.util.Log;

import com.obvotor.meetup.model.CollectionBasic;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obvotor.meetup.bugly.LocationApplication;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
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
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Each instance performs one upload; the Callable result is the raw response text, left for the
 * caller to parse.
 */
public class RestApiClientForSaveCollection implements Callable<String> {

    /**
     * Shared by every instance and built lazily. It stays null until a setup attempt succeeds, so
     * a failed setup is tried again on the next request.
     */
    private static HttpClient httpClient;
    private CollectionBasic collection;
    private List<String> imagePaths;
    private String url;

    public RestApiClientForSaveCollection(List<String> imagePaths, CollectionBasic collection, String url) {
        this.url = url;
        this.collection = collection;
        this.imagePaths = imagePaths;
    }

    /**
     * Synchronized so that concurrent first calls build only one client. On any setup exception it
     * logs and returns null; call() then fails on execute, and its catch turns that into a null
     * result.
     */
    private static synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            try {
                InputStream caInput = LocationApplication.getInstance()
                        .getApplication().getAssets()
                        .open("obvotor.crt");
                Certificate ca;
                try {
                    ca = CertificateFactory.getInstance("X.509")
                            .generateCertificate(caInput);
                } finally {
                    caInput.close();
                }
                KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store, which must exist before an entry can
                // be added to it.
                trustStore.load(null, null);
                trustStore.setCertificateEntry("trust", ca);

                // The store that holds the one bundled certificate is the trust material, so https
                // connections accept only servers whose chain verifies against it.
                SSLSocketFactory factory = new SSLSocketFactory(trustStore);

                BasicHttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 10000);
                HttpConnectionParams.setSoTimeout(params, 10000);
                HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
                HttpProtocolParams.setContentCharset(params, "UTF-8");

                SchemeRegistry schemeRegistry = new SchemeRegistry();
                schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
                schemeRegistry.register(new Scheme("https", factory, 443));
                ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

                // These overwrite the 10000 ms values set above in the same params object, which
                // is also passed to the client. Requests therefore use a 30 s connect timeout and
                // a 20 s read timeout.
                HttpConnectionParams.setConnectionTimeout(params, 30000);
                // in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(params, 20000);
                httpClient = new DefaultHttpClient(cm, params);

            } catch (Exception e) {
                Log.e(logTag, "HTTP client setup failed", e);
            }
        }
        return httpClient;
    }


    /**
     * 如果有图片，则保存图片文件+保存数据；没有图片保存数据
     */
    @Override
    public String call() throws Exception {
        String responseString = null;

        try {
            HttpPost postRequest = new HttpPost(url);
            //保存图片文件
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            // Parts are named by position: two paths give image0 and image1, and each is labelled
            // image/jpg whatever the source format is.
            for (int i = 0; i < imagePaths.size(); i++) {

                String uploadImagePath = imagePaths.get(i);
                // The part carries the file at the returned path rather than the original path,
                // which is only logged.
                String imgTmpPath = Utils.getThumbUploadPath(uploadImagePath, 1024);
                File file = new File(imgTmpPath);
                builder.addBinaryBody("image" + i, file, ContentType.create("image/" + "jpg"), file.getName());
                Log.i("zgh", imgTmpPath + "," + uploadImagePath);
            }

            String comment = collection.getComment() != null ? collection.getComment() : null;
            // comment, role and type are sent with an explicit UTF-8 charset; status and id go as
            // ContentType.TEXT_PLAIN, whose charset is ISO-8859-1.
            builder.addPart("comment", new StringBody(comment, Charset.forName("UTF-8")));

            String role = collection.getRole() != null ? collection.getRole() : null;
            builder.addPart("role", new StringBody(role, Charset.forName("UTF-8")));

            String type = collection.getType();
            builder.addPart("type", new StringBody(type, Charset.forName("UTF-8")));

            String status = collection.getStatus();
            builder.addPart("status", new StringBody(status, ContentType.TEXT_PLAIN));

            // An id of 0 sends no id part at all.
            if (collection.getId() != 0) {
                builder.addPart("id", new StringBody(collection.getId() + "", ContentType.TEXT_PLAIN));
            }
            postRequest.setEntity(builder.build());

            HttpResponse httpResponse;
            // In release builds the request is sent to Constant.HOST over https, so url may be a bare path.
            // Otherwise url must carry its own scheme and host.
            if (Constant.isRelease) {
                HttpHost target = new HttpHost(Constant.HOST, 443, "https");
                httpResponse = getHttpClient().execute(target, postRequest);
            } else {
                httpResponse = getHttpClient().execute(postRequest);
            }
            // The whole body is read into a string. Any exception from building, sending or
            // reading ends in a null return instead of propagating.
            HttpEntity entity = httpResponse.getEntity();
            responseString = EntityUtils.toString(entity);
            Log.v(logTag, "Save Collection , reponse1 is : " + responseString);
        } catch (Exception e) {
            e.printStackTrace();
            responseString = null;
        }
        return responseString;
    }

    private static String logTag = "ForSaveCollection";

    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();
}
