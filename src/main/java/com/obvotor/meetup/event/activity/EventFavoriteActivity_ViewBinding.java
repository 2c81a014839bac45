/*
 * Fills EventFavoriteActivity's annotated fields from a view tree and routes taps on the back view
 * to target.onClick. unbind reverses this: it nulls those fields and removes the listener. A
 * binding can be cleared only once.
 */
package com.obvotor.meetup.event.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;

public class EventFavoriteActivity_ViewBinding implements Unbinder {
  private EventFavoriteActivity target;

  private View backView;

  @UiThread
  public EventFavoriteActivity_ViewBinding(EventFavoriteActivity target) {
    // With no source given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventFavoriteActivity_ViewBinding(final EventFavoriteActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has another type. The string names the
    // field in that error.
    target.mPullToRefreshStaggerdGridView = Utils.findRequiredViewAsType(source, R.id.public_grid_view, "field 'mPullToRefreshStaggerdGridView'", PullToRefreshStaggeredGridView.class);
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", TextView.class);
    target.bottom_line = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottom_line'");
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap on
    // back calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventFavoriteActivity target = this.target;
    // A second unbind throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshStaggerdGridView = null;
    target.head = null;
    target.bottom_line = null;

    // Removes the click listener so the back view no longer refers to the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
