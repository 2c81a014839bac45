/*
 * Serves a fixed list of prebuilt page views to a ViewPager and loads each page's image when the
 * page is attached. The pager calls instantiateItem to add a page and destroyItem to remove it.
 * Removing a page also drops its image bitmap, so pages that leave the pager release their images.
 * No state is saved or restored.
 */
package com.obvotor.meetup.event.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;

import java.util.List;

public class ImageViewpagerAdapter extends PagerAdapter {
    /**
     * Public and held by reference; getCount reads its size on every call.
     */
    public List<View> mListViews;

    public ImageViewpagerAdapter(List<View> mListViews) {
        this.mListViews = mListViews;
    }

    @Override
    public void destroyItem(View collection, int position, Object o) {
        Log.d("DESTROY", "destroying view at position " + position);
        View itemView = (View) o;
        ((ViewPager) collection).removeView(itemView);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.event_image_view);
        imageView.setImageBitmap(null);
    }

    @Override
    public void finishUpdate(View arg0) {

    }

    @Override
    public int getCount() {
        return mListViews.size();
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(mListViews.get(position), 0);

        // The page was just added at index 0, and the pager's findViewById searches its children
        // in order from index 0, so the image view it finds is taken from the new page.
        ImageView vPImage = (ImageView) ((ViewPager) container).findViewById(R.id.event_image_view);
        Object imagePath = mListViews.get(position).getTag();

        // The URL is the service prefix plus the image view's tag, and no fallback bitmap is
        // passed.
        BaseViewAdapter.loadBitmap(vPImage, Constant.IMAGE_SERVICE_URL + vPImage.getTag(), null);
        return mListViews.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key, since instantiateItem returns the view itself.
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }
}
