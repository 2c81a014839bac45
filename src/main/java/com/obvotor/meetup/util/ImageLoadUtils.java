package com.obvotor.meetup.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obvotor.meetup.common.Utils;

/**
 * Loads images through universal-image-loader.
 */
public class ImageLoadUtils {

	/**
	 * Shows the image at url in the view. A path without "http" is taken as relative to
	 * Constant.IMAGE_SERVICE_URL; a null or blank url loads nothing.
	 */
	public static void loadFromUrl(ImageView imageView, String url) {
		url = Utils.getPotriatURL(url);
		if (url == null) {
			return;
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(imageView.getContext().getApplicationContext()));
		}
		imageLoader.displayImage(url, imageView);
	}
}
