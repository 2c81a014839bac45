/*
 * Uploads one image file together with a JSON body as a multipart POST and returns the response
 * text, or null if anything throws. The constructor stores the url, the JSON string and the image
 * path; call builds the entity and sends it to url as given, with no switch to a release host. All
 * instances share one AndroidHttpClient. getHttpClient creates it lazily and registers an https
 * scheme on port 443, backed by a trust store holding the "obvotor.crt" asset certificate, and a
 * plain http scheme on port 80.
 */
package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;

import com.obvotor.meetup.bugly.LocationApplication;

import java.io.File;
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
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

public class RestApiClientForMultipart implements Callable<Object> {
    private static  String logTag = "RestApiClientForMultipart";
    private String url;
    private String body;
    private String imagePath;
    private static  AndroidHttpClient httpClient;

    /**
     * The field is assigned before the certificate setup runs. If that setup throws, the
     * AndroidHttpClient keeps its default scheme registry and is never rebuilt, because later
     * calls see a non-null field.
     */
    private static synchronized AndroidHttpClient getHttpClient() {
        if(null == httpClient) {
            httpClient = AndroidHttpClient.newInstance("Android");

            try {
                InputStream in = LocationApplication.getInstance().getApplication().getAssets().open("obvotor.crt");
                Certificate ca;
                try {
                    CertificateFactory cf = CertificateFactory.getInstance("X.509");
                    ca =cf.generateCertificate(in);
                } finally {
                    in.close();
                }
                KeyStore trustStore = KeyStore.getInstance("PKCS12", "BC");
                trustStore.load(null, null);
                trustStore.setCertificateEntry("trust", ca);

                SSLSocketFactory sf = new SSLSocketFactory(trustStore);

                Scheme ssl = new Scheme("https", sf, 443);
                // Registering a scheme under a name that already exists replaces the earlier
                // entry, so these two entries take the place of the client's defaults.
                httpClient.getConnectionManager().getSchemeRegistry().register(ssl);
                httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return httpClient;
    }



    public RestApiClientForMultipart(String url, String body, String imagePath) {
        this.url = url;
        this.body = body;
        this.imagePath = imagePath;
    }



    @Override
    public Object call() throws Exception {
        try {
            HttpPost httpPost = new HttpPost(url);
            MultipartEntityBuilder.create();
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();

            File f = new File(imagePath);
            // The content subtype is the text after the last dot: "photo.png" gives "png" and so
            // image/png. With no dot, lastIndexOf returns -1 and the whole path becomes the
            // subtype.
            String subfix = imagePath.substring(imagePath.lastIndexOf(".")+1);
            // The file goes in a part named "image", with the last path segment as its file name.
            builder.addBinaryBody("image", f, ContentType.create("image/" + subfix), f.getName());
            // The JSON string is sent as an application/json part named "body".
            builder.addPart("body", new StringBody(body, ContentType.APPLICATION_JSON));
            httpPost.setEntity(builder.build());

            HttpResponse response = getHttpClient().execute(httpPost);
            response.getStatusLine().getStatusCode();
            return EntityUtils.toString(response.getEntity());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
