/*
 * Bitmap drawable that also holds a weak reference to the BitmapWorkerTask loading an image, so
 * the drawable can name its task without keeping the task alive.
 */
package com.obvotor.meetup.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskWeakReference;

    public AsyncDrawable(Bitmap bitmap,
                         BitmapWorkerTask task) {
        super(bitmap);
        bitmapWorkerTaskWeakReference = new WeakReference<BitmapWorkerTask>(task);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        // Returns null once the task has been garbage-collected.
        return bitmapWorkerTaskWeakReference.get();
    }
}
