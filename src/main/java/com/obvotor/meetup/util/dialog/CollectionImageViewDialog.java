/*
 * Shows collection photos as swipeable pages inside a themed dialog, opened at an index the caller
 * gives, with a counter that reads position over total. onCreate builds one page per photo up
 * front, hands the pages to the pager adapter and selects the starting page. After that, the
 * page-change listener keeps currentIndex and the counter in step. Each page carries only the
 * photo's path, as a tag on its ImageView.
 */
package com.obvotor.meetup.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.event.adapter.ImageViewpagerAdapter;
import com.obvotor.meetup.model.CollectionPhoto;
import com.obvotor.meetup.util.Screen;

import java.util.ArrayList;
import java.util.List;

public class CollectionImageViewDialog extends Dialog{

	/**
	 * Zero-based index of the page in view; the counter shows it plus one.
	 */
	private int currentIndex = 0;

	private Context context;
	private List<CollectionPhoto> photos;

	private TextView numberView;

	public CollectionImageViewDialog(Context context, int theme, List<CollectionPhoto> photos, int currentIndex) {
		super(context, theme);
		this.context = context;
		this.photos = photos;
		this.currentIndex = currentIndex;
	}

	private ViewPager viewPager;
	List<View> pageViews;

	private void updateNumber() {
		// Integer addition happens before the string is joined, so index 2 of 5 photos reads
		// "3/5".
		numberView.setText(currentIndex + 1 + "/" + photos.size());
	}

	private View createPageView(CollectionPhoto photo) {
		return new PhotoItemView(context, photo).getItemView();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_image_view_pager);

		viewPager = (ViewPager) findViewById(R.id.collection_image_view_pager);

		pageViews = new ArrayList<View>();

		for (int i =0; i < photos.size(); ++i ) {
			pageViews.add(createPageView(photos.get(i)));
		}

		ImageViewpagerAdapter adapter = new ImageViewpagerAdapter(pageViews);

		viewPager.setAdapter(adapter);

		// The listener is attached after this call, so the starting page never reaches
		// onPageSelected; the explicit updateNumber below sets the first counter text.
		viewPager.setCurrentItem(currentIndex);

		viewPager.setOnPageChangeListener(new PageChangeListener());

		numberView = (TextView) findViewById(R.id.collection_image_number_view);
		updateNumber();
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			currentIndex = arg0;
			updateNumber();
		}

	}

	/**
	 * Used only to inflate and prepare a page: the View itself is never shown, only rootView. As
	 * an inner class it can call the dialog's getLayoutInflater.
	 */
	class PhotoItemView extends View {
		View rootView;

		private CollectionPhoto photo;


		public PhotoItemView(Context context, CollectionPhoto photo) {
			super(context);

			this.photo = photo;

			initItem();
		}

		public View getItemView() {
			return rootView;
		}

		private void initItem() {
			rootView = getLayoutInflater().inflate(R.layout.image_view_dialog, null);

			ImageView view = (ImageView)rootView.findViewById(R.id.event_image_view);

			// Each image is as wide as the screen, so one photo fills one page.
			view.setLayoutParams(new LinearLayout.LayoutParams(Screen.getScreenWidth(rootView.getContext()), FrameLayout.LayoutParams.MATCH_PARENT));

			view.setTag(photo.getPath());
		}
	}

}
