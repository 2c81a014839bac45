package com.obvotor.meetup.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.obvotor.meetup.util.FileUtil;
import com.obvotor.meetup.util.dialog.MyProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's version and the download of a new apk.
 */
public class VersionControlUtils {

	private static final String APK_NAME = "update.apk";

	/**
	 * The installed version name (e.g. "1.3.22").
	 */
	public static String getVersionName(Context context) throws Exception {
		PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		return packInfo.versionName;
	}

	/**
	 * Downloads the apk at path into the app folder while the dialog shows the progress.
	 */
	public static File getFileFromServer(String path, final ProgressDialog pd) throws Exception {
		return download(path, new Progress() {
			@Override
			public void max(int max) {
				pd.setMax(max);
			}

			@Override
			public void progress(int done) {
				pd.setProgress(done);
			}
		});
	}

	/**
	 * Downloads the apk at path into the app folder while the dialog shows the progress.
	 */
	public static File getFileFromServer(String path, final MyProgressDialog pd) throws Exception {
		return download(path, new Progress() {
			@Override
			public void max(int max) {
				pd.setMax(max);
			}

			@Override
			public void progress(int done) {
				pd.setProgress(done);
			}
		});
	}

	private interface Progress {
		void max(int max);

		void progress(int done);
	}

	private static File download(String path, Progress progress) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: HTTP " + conn.getResponseCode());
			}
			if (conn.getContentLength() > 0) {
				progress.max(conn.getContentLength());
			}
			File file = new File(FileUtil.getBaseAppFolderPath(), APK_NAME);
			file.getParentFile().mkdirs();
			InputStream is = new BufferedInputStream(conn.getInputStream());
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int total = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					progress.progress(total);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} finally {
			conn.disconnect();
		}
	}
}
