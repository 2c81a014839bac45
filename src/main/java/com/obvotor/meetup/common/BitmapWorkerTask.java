/*
 * Loads an image for an ImageView off the main thread. doInBackground looks for a file cached
 * under the MD5 of the URL, downloads the file there if it is missing, then decodes it scaled to
 * the view's size and adds the result to PublicGridViewAdapter's memory cache. onPostExecute sets
 * the bitmap only if the view still exists and is still tied to this task. The view is held weakly
 * so a pending task does not keep a discarded view alive.
 */
package com.obvotor.meetup.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.obvotor.meetup.event.adapter.PublicGridViewAdapter;
import com.obvotor.meetup.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapWorkerTask extends AsyncTask<Object, Void, Bitmap> {
    private final WeakReference<ImageView> imageViewRef;
    private String url;

    public BitmapWorkerTask(ImageView view, String url) {
        imageViewRef = new WeakReference<ImageView>(view);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns a power of two. Example: a 2000x1500 image for a 200x200 view halves to 1000x750,
     * and the size doubles while both halves divided by it stay above the request: 1 to 2 (1000
     * and 750), then 2 to 4 (500 and 375). It stops at 4 because 750/4 is 187, giving a decode
     * near 500x375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Half of the raw height and width
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Double the sample size while the halved dimensions, scaled down,
            // are still larger than the requested height and width.
            while (heightRatio / inSampleSize > reqHeight
                    && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }


    public Bitmap load(File file) {
        try {
            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are decoded.
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);

            // Find the correct scale value. It should be the power of 2.
            final ImageView view = imageViewRef.get();
            final int REQUIRED_SIZE_W = view.getWidth();
            final int REQUIRED_SIZE_H = view.getHeight();

            options.inSampleSize = calculateInSampleSize(options, REQUIRED_SIZE_W,
                    REQUIRED_SIZE_H);

            options.inJustDecodeBounds = false;

            Bitmap bitmap = null;
            Log.i("", "size:" + view.getWidth() + " " + view.getHeight());
            // A view not yet laid out reports zero size, and the sample loop would then keep
            // doubling until the halves divide to zero, reaching 1024 for a 1500-pixel-high image,
            // so the file is decoded at full size instead.
            if (view.getWidth() + view.getHeight() == 0) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            }

            // The memory cache is keyed by URL, not by file name.
            PublicGridViewAdapter.addBitmapToMemoryCache(url, bitmap);
            return bitmap;

        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        return null;
    }

    public boolean download(String path, File file) {
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        boolean ok = false;
        try {
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Only the connect step is bounded, at 5 seconds.
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Only a 200 response is written; any other status returns false without creating the
            // file.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024 * 4];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                is.close();
                fos.close();
                // ok marks a complete copy; if it is false, the finally block deletes the partly
                // written file.
                ok = true;
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Deletes only when the output stream was opened, so a failure before writing leaves
            // an existing file untouched.
            if (!ok && fos != null) {
                file.delete();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    // Decode image in background.
    @Override
    protected Bitmap doInBackground(Object... params) {
        try {
            // Hashing the URL gives each URL one stable file name, so an image downloaded once is
            // later read from disk.
            String fname = MD5Utils.md5(url) + ".jpg";
            Log.v("", "path is " + url);
            File file = new File(FileUtil.getBaseAppFolderPath() + fname);
            if (imageViewRef == null)
                return null;
            if (file.exists()) {
                return load(file);
            }

            if (download(url, file)) {
                return load(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    // Once complete, see if ImageView is still around and set bitmap.
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A cancelled task discards its result so it never overwrites the view.
        if (isCancelled()) {
            bitmap = null;
        }


        if (bitmap != null && imageViewRef != null) {

            final ImageView imageView = imageViewRef.get();
            if (imageView == null) {
                Log.i("", "img is null : " + url);
                return;
            }


            final BitmapWorkerTask bitmapWorkerTask = PublicGridViewAdapter
                    .getBitmapWorkerTask(imageView);
            // The view may have been rebound to another URL with a newer task, so only the task
            // PublicGridViewAdapter reports for this view may set its image, which keeps a
            // recycled row from showing a stale picture.
            if (this == bitmapWorkerTask) {
                imageView.setImageBitmap(bitmap);
            }

        } else
            Log.i("", "img1 is null : " + url);

    }

}
