/*
 * Registers a user by posting username, password, display name and an optional image file as one
 * multipart request, and returns the response body or null on any failure. The POST goes through a
 * single static AndroidHttpClient. On first use, its https scheme is set up to trust the
 * certificate bundled in the app assets. In release builds the request is aimed at Constant.HOST
 * on port 443; otherwise url must name its own host.
 */
package com.obvotor.meetup.common;

import android.net.http.AndroidHttpClient;

import com.obvotor.meetup.bugly.LocationApplication;
import com.obvotor.meetup.model.User;

import java.io.File;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RestApiClientForUserRegister implements Callable<String> {

	private static AndroidHttpClient httpClient;

	/**
	 * Synchronized so that only one client is built. The client is created before the certificate
	 * step, so if that step throws, the client is kept with its default schemes and setup is never
	 * attempted again.
	 */
	private static synchronized AndroidHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = AndroidHttpClient.newInstance("Android");

			try {
				// register https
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
				// A PKCS12 store from the Bouncy Castle provider, loaded empty so that it holds
				// only the bundled certificate as trust material.
				KeyStore keyStore = KeyStore
						.getInstance("PKCS12", "BC");
				keyStore.load(null, null);
				keyStore.setCertificateEntry("trust", ca);
				SSLSocketFactory socketFactory = new SSLSocketFactory(keyStore);
				// Registering under "https" replaces whatever https scheme the registry already
				// held.
				Scheme sch = new Scheme("https", socketFactory, 443);
				httpClient.getConnectionManager().getSchemeRegistry()
						.register(sch);
				httpClient.getConnectionManager().getSchemeRegistry()
						.register(new Scheme("http", PlainSocketFactory
								.getSocketFactory(), 80));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return httpClient;
	}

	private User user;
	private String url;

	public RestApiClientForUserRegister(String url, User user) {

		this.url = url;
		this.user = user;

	}

	@Override
	public String call() throws Exception {
		String responseString = null;
		try {

			HttpPost postRequest = new HttpPost(url);
			HttpResponse httpResponse;
			MultipartEntityBuilder entityBuilder = MultipartEntityBuilder
					.create();
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();

			String photoPath = user.getImage();
			// The image is optional. Its MIME subtype is the text after the last dot, so
			// "a/b/photo.png" gives image/png.
			if (photoPath != null) {
				File file = new File(photoPath);
				builder.addBinaryBody(
						"image",
						file,
						ContentType.create("image/"
								+ photoPath.substring(photoPath.lastIndexOf(".") + 1)),
						file.getName());
			}

			builder.addPart("username",
					new StringBody(user.getUsername(), ContentType.TEXT_PLAIN));
			builder.addPart("password",
					new StringBody(user.getPassword(), ContentType.TEXT_PLAIN));
			// name is sent as UTF-8, while username and password use ContentType.TEXT_PLAIN, whose
			// charset is ISO-8859-1.
			ContentType contentType = ContentType.create("text/plain",
					HTTP.UTF_8);
			builder.addPart("name",
					new StringBody(user.getName(), contentType));
			postRequest.setEntity(builder.build());

			if (Constant.isRelease) {
				HttpHost target = new HttpHost(Constant.HOST, 443, "https");
				httpResponse = getHttpClient().execute(target, postRequest);
			} else {
				httpResponse = getHttpClient().execute(postRequest);
			}

			// Any exception while building, sending or reading ends in a null return.
			HttpEntity entity = httpResponse.getEntity();
			responseString = EntityUtils.toString(entity);

		} catch (Exception e) {
			e.printStackTrace();
			responseString = null;
		}
		return responseString;
	}

	@SuppressWarnings("unused")
	private static String logTag = "RestApiClientForFile";
}
