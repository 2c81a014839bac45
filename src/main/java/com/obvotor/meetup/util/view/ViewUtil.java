package com.obvotor.meetup.util.view;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.ref.WeakReference;

/**
 * Sizes lists and the pager that holds them to their content, so a page of lists scrolls as one.
 */
public class ViewUtil {

	/** The lists on the pages of the profile pager: page 0 and page 1. */
	private static WeakReference<ProfileListView> listView1 = new WeakReference<ProfileListView>(null);
	private static WeakReference<ProfileListView1> listView2 = new WeakReference<ProfileListView1>(null);

	public static void setListView1(ProfileListView listView) {
		listView1 = new WeakReference<ProfileListView>(listView);
	}

	public static void setListView2(ProfileListView1 listView) {
		listView2 = new WeakReference<ProfileListView1>(listView);
	}

	/**
	 * Makes the list as tall as all its rows (headers and footers included) plus extra pixels.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView, int extra) {
		if (listView == null || listView.getAdapter() == null) {
			return;
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = contentHeight(listView, true) + extra;
		listView.setLayoutParams(params);
	}

	/**
	 * Fits the pager to the list of the page it shows (set with setListView1/setListView2).
	 */
	public static void setViewPagerHeight(ViewPager viewPager) {
		if (viewPager == null) {
			return;
		}
		if (viewPager.getCurrentItem() == 0) {
			ProfileListView list = listView1.get();
			if (list != null) {
				setViewPagerHeightAdd(list, viewPager);
			}
		} else {
			ProfileListView1 list = listView2.get();
			if (list != null) {
				setViewPagerHeight(list, viewPager);
			}
		}
	}

	/**
	 * Fits the pager to the rows of the list.
	 */
	public static void setViewPagerHeight(ProfileListView1 listView, ViewPager viewPager) {
		setPagerHeight(viewPager, contentHeight(listView, false));
	}

	/**
	 * Fits the pager to the rows of the list with its header and footer (the load-more row) added.
	 */
	public static void setViewPagerHeightAdd(ProfileListView listView, ViewPager viewPager) {
		setPagerHeight(viewPager, contentHeight(listView, true));
	}

	private static void setPagerHeight(ViewPager viewPager, int height) {
		if (viewPager == null) {
			return;
		}
		ViewGroup.LayoutParams params = viewPager.getLayoutParams();
		params.height = height;
		viewPager.setLayoutParams(params);
	}

	/**
	 * The height of all rows of the list with their dividers, measured at the list's width;
	 * headers and footers only when withHeadersAndFooters.
	 */
	private static int contentHeight(ListView listView, boolean withHeadersAndFooters) {
		if (listView == null) {
			return 0;
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		if (!withHeadersAndFooters && adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int total = 0;
		int rows = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			if (item == null || item.getVisibility() == View.GONE) {
				continue;
			}
			if (item.getLayoutParams() == null) {
				item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			item.measure(widthSpec, heightSpec);
			total += item.getMeasuredHeight();
			rows++;
		}
		if (rows > 1) {
			total += listView.getDividerHeight() * (rows - 1);
		}
		return total + listView.getPaddingTop() + listView.getPaddingBottom();
	}
}
