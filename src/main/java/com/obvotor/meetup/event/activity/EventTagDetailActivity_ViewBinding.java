/*
 * Binds EventTagDetailActivity's grid, header text and bottom line from the layout, and sends
 * clicks on the back control to the activity's onClick. unbind clears those fields and the back
 * listener, and it throws if called a second time.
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

public class EventTagDetailActivity_ViewBinding implements Unbinder {
  private EventTagDetailActivity target;

  private View backView;

  @UiThread
  public EventTagDetailActivity_ViewBinding(EventTagDetailActivity target) {
    // Looks up views under the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventTagDetailActivity_ViewBinding(final EventTagDetailActivity target, View source) {
    this.target = target;

    View view;
    target.mPullToRefreshStaggerdGridView = Utils.findRequiredViewAsType(source, R.id.public_grid_view, "field 'mPullToRefreshStaggerdGridView'", PullToRefreshStaggeredGridView.class);
    target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", TextView.class);
    // bottom_line is kept as a plain View, so no type cast is checked for it.
    target.bottom_line = Utils.findRequiredView(source, R.id.bottom_line, "field 'bottom_line'");
    // Back is bound for its click only; its view is kept in backView so unbind can detach the
    // listener.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    EventTagDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPullToRefreshStaggerdGridView = null;
    target.head = null;
    target.bottom_line = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
