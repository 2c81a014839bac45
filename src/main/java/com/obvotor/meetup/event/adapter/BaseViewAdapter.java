/*
 * Shared image infrastructure for the list adapters, all held in static fields. It provides a
 * bounded thread pool and an LruCache of bitmaps sized in kilobytes. Helpers find and cancel a
 * BitmapWorkerTask attached to an ImageView through an AsyncDrawable. A Universal Image Loader
 * instance is created lazily. Subclasses call loadBitmap or loadResId, which build the loader on
 * first use and pass it the URL with a fallback image. initImageLoader needs appContext, which is
 * set by initBaseViewAdapter.
 */
package com.obvotor.meetup.event.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.AsyncDrawable;
import com.obvotor.meetup.common.BitmapWorkerTask;
import com.obvotor.meetup.common.Constant;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class BaseViewAdapter extends BaseAdapter {
  

    public static final int CORE_POOL_SIZE = 3;
    public static final int MAXIMUM_POOL_SIZE = 9;
    public static final int KEEP_ALIVE = 10;
    public static final int MAXIMUM_QUEUE_SIZE = 15;

    /**
     * Runs 3 core threads and queues up to 15 tasks. Only when the queue is full does it add
     * threads, up to 9, and extra threads end after 10 idle seconds. Beyond that, DiscardPolicy
     * drops new tasks silently.
     */
    public static ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(MAXIMUM_QUEUE_SIZE),
            new ThreadPoolExecutor.DiscardPolicy());
    
    public static LruCache<String, Bitmap> mMemoryCache;
    static {  
        // Heap limit in kilobytes, with a quarter of it given to the cache. Example: a 256 MB heap
        // is 262144 KB, so the cache holds 65536 KB.
        int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);  
        final int cacheSize = memClass / 4;  
    	Log.e("joy", "max cache size: " + cacheSize);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {  
            @Override  
            protected int sizeOf(String key, Bitmap bitmap) {  
                // Entries are weighed in kilobytes to match the cache's unit. Example: a 1024×768
                // ARGB_8888 bitmap is 3145728 bytes, which counts as 3072.
                return sizeOfBitmap(key, bitmap);  
            }  
  
            protected int sizeOfBitmap(String key, Bitmap bitmap) {  
                return bitmap.getByteCount() / 1024;  
            }  
        };  
    }  
    
	/**
	 * Null keys and bitmaps are ignored, and an existing entry for the key is kept rather than
	 * replaced.
	 */
	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {  
		if(key!=null && bitmap!=null){
			if (getBitmapFromMemCache(key) == null) {  
				mMemoryCache.put(key, bitmap);  
			}
		}
    }  
  
    public static Bitmap getBitmapFromMemCache(String key) {  
        return mMemoryCache.get(key);
    }  

	/**
	 * Returns the worker task only when the view currently shows an AsyncDrawable; any other
	 * drawable or a null view gives null.
	 */
	public static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/**
	 * True means the caller should start a new load. That covers no running task, or a task for
	 * another URL, which is cancelled here. False means the same URL, compared case-insensitively,
	 * is already loading.
	 */
	public static boolean cancelPotentialWork(String url, ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

		if (bitmapWorkerTask != null) {
			final String taskUrl = bitmapWorkerTask.getUrl();
			if ((taskUrl == null) || (!taskUrl.equalsIgnoreCase(url))) {
				bitmapWorkerTask.cancel(true);
				return true;
			} else {
				return false;
			}
		}
		return true;
	}
    
    private static  ImageLoader imageLoader;

    /**
     * Builds the loader on first request if needed.
     */
    public static ImageLoader getImageLoader() {
		if (imageLoader == null) {
			initImageLoader();
		}
		return imageLoader;
	}
    private static Context appContext;

	 /**
     * 初始化图片加载器
     */
    public static void initBaseViewAdapter(Context context) {
        BaseViewAdapter.appContext = context;
        initImageLoader();
    }
    
    /**
     * On a failed load or a null bitmap, resId is shown, or the default placeholder when resId is
     * null.
     */
    public static void loadResId(ImageView imageView, String url, Integer resId)
	{
        if(imageLoader==null){
            initImageLoader();
        }
		showImage(imageView, url, resId);
	}

	/**
	 * Shows logo as soon as loading starts; a null logo clears the view until the image arrives.
	 */
	public static void loadBitmap(ImageView imageView, String url, Bitmap logo)
	{
        if(imageLoader==null){
            initImageLoader();
        }
		showBitmap(imageView, url, logo);
	} 
	
	
	  private static void showImage(final ImageView view, String url, final Integer resId) {

		    try {

                // Exceptions thrown by displayImage are logged at verbose level and not rethrown.
                imageLoader.displayImage(url, view, new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingFailed(String imageUri, View loadedView, FailReason failReason) {
                        super.onLoadingFailed(imageUri, loadedView, failReason);
                        if (resId != null)
                            view.setImageResource(resId);
                        else
                            view.setImageResource(R.drawable.placeholder);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View loadedView, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            super.onLoadingComplete(imageUri, loadedView, loadedImage);
                        } else {
                            if (resId != null)
                                view.setImageResource(resId);
                            else
                                view.setImageResource(R.drawable.placeholder);

                        }
                    }
                });
            }catch (Exception e) {
                Log.v("test", "Show image :" + url + " failed!!"
                        + e.getMessage());
            }
	    }
	  
	 private static void showBitmap(final ImageView view, String url, final Bitmap bitmap) {

        try {
			imageLoader.displayImage(url, view, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, View loadedView) {
					view.setImageBitmap(bitmap);
					super.onLoadingStarted(imageUri, loadedView);
				}
			});
            
        } catch (Exception e) {
            Log.v("test", "Show image :" + url + " failed!!"
                    + e.getMessage());
        }
    }

    
    /**
     * Stores images on disk in the app's own cache directory named after APP_NAME. Decodes in
     * RGB_565, 2 bytes per pixel instead of 4 for ARGB_8888. Uses weak references for the memory
     * cache. Any failure, such as a null appContext, is only logged, which leaves imageLoader
     * null.
     */
    private static void initImageLoader() {
        try {
            File cacheDir = StorageUtils.getOwnCacheDirectory(appContext,
                    Constant.APP_NAME);
            Log.v("!!!!!!", cacheDir.getAbsolutePath());
    		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()  
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .bitmapConfig(Bitmap.Config.RGB_565)  
	        .cacheInMemory(true)  
	        .cacheOnDisk(true)  
	        .build();  
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
            		appContext).defaultDisplayImageOptions(defaultOptions).diskCache(
                    new UnlimitedDiskCache(cacheDir))
					.memoryCache(new WeakMemoryCache())
                    .memoryCacheSize(50 * 1024 * 1024)
                    .diskCacheSize(2000 * 1024 * 1024)
                    .build();
            // getInstance returns the library's single shared loader, which is then initialised
            // with this configuration.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);

        } catch (Exception e) {
            Log.v("Collection view", "init image loader failed");
        }
    }



}
