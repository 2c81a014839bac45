package com.obvotor.meetup.collection.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.obvotor.meetup.model.Loading;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The collection list of CollectionActivity (another user's collections). It shows and pages the
 * same cells as CollectionGridViewNewAdapter, with the same constructor.
 */
public class CollectionGridViewAdapter extends CollectionGridViewNewAdapter {

	public CollectionGridViewAdapter(Activity activity, ListView collectionList, ImageLoader imageLoader,
			String visibility, boolean isFirst, Loading loading, int filter, int whoType) {
		super(activity, collectionList, imageLoader, visibility, isFirst, loading, filter, whoType);
	}
}
