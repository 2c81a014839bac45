/*
 * Binds TwitterListActivity's views in the form ButterKnife expects. The constructor injects
 * xListView and sends back-button clicks through a debouncing listener to the activity's onClick,
 * and unbind undoes both. The one-argument constructor binds against the window's decor view.
 */
package com.obvotor.meetup.event.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;

import me.maxwin.view.XListView;

public class TwitterListActivity_ViewBinding implements Unbinder {
  private TwitterListActivity target;

  private View backView;

  @UiThread
  public TwitterListActivity_ViewBinding(TwitterListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TwitterListActivity_ViewBinding(final TwitterListActivity target, View source) {
    this.target = target;

    target.xListView = Utils.findRequiredViewAsType(source, R.id.twitter_xlistView, "field 'xListView'", XListView.class);
    backView = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TwitterListActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.xListView = null;

    backView.setOnClickListener(null);
    backView = null;

  }
}
