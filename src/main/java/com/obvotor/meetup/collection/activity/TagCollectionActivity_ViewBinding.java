/*
 * Connects TagCollectionActivity's grid and header fields to views found by id under a given root,
 * and sends debounced clicks on the back view to back(). unbind clears the fields and the
 * listener, and throws if it is called a second time.
 */
package com.obvotor.meetup.collection.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;

public class TagCollectionActivity_ViewBinding implements Unbinder {
  private TagCollectionActivity target;

  private View backView;

  @UiThread
  public TagCollectionActivity_ViewBinding(TagCollectionActivity target) {
    // Uses the window's decor view as the root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TagCollectionActivity_ViewBinding(final TagCollectionActivity target, View source) {
    this.target = target;

    View view;
    target.pullToRefreshStaggeredGridView = Utils.findRequiredViewAsType(source, R.id.public_grid_view, "field 'pullToRefreshStaggeredGridView'", PullToRefreshStaggeredGridView.class);
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", TextView.class);
    // The back view is only looked up here to attach the click listener; no field stores it except
    // backView, which unbind needs.
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TagCollectionActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pullToRefreshStaggeredGridView = null;
    target.head = null;

    // Removing the listener drops the view's hold on the activity.
    backView.setOnClickListener(null);
    backView = null;
  }
}
