/*
 * Connects the search screen's views to fields of EventSearchActivity and sends clicks on the
 * search box, the cancel button and the clear-my-search control to the activity's onClick. The
 * constructor looks up each view by id under a root view, and Utils raises an error if a required
 * view is absent. It also keeps the three clickable views in fields. unbind may run only once: it
 * nulls the activity's fields and detaches those listeners.
 */
package com.obvotor.meetup.event.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;

public class EventSearchActivity_ViewBinding implements Unbinder {
  private EventSearchActivity target;

  private View searchEditView;

  private View cancelButtonView;

  private View clearMySearchView;

  @UiThread
  public EventSearchActivity_ViewBinding(EventSearchActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content view must already
    // be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EventSearchActivity_ViewBinding(final EventSearchActivity target, View source) {
    this.target = target;

    View view;
    target.mPullToRefreshStaggerdGridView = Utils.findRequiredViewAsType(source, R.id.public_grid_view, "field 'mPullToRefreshStaggerdGridView'", PullToRefreshStaggeredGridView.class);
    // The quoted text only names the field and method in the error raised when this id is missing
    // from the layout.
    view = Utils.findRequiredView(source, R.id.event_search_edit, "field 'search_edit' and method 'onClick'");
    target.search_edit = Utils.castView(view, R.id.event_search_edit, "field 'search_edit'", EditText.class);
    searchEditView = view;
    // All three clickable views end up in the same onClick(View) of the activity, which receives
    // the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.event_cancel_btn, "field 'cancel_btn' and method 'onClick'");
    target.cancel_btn = Utils.castView(view, R.id.event_cancel_btn, "field 'cancel_btn'", TextView.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.all_search_list = Utils.findRequiredViewAsType(source, R.id.all_search_list, "field 'all_search_list'", AutoLinefeedLayout.class);
    target.search_history_list = Utils.findRequiredViewAsType(source, R.id.search_history_list, "field 'search_history_list'", AutoLinefeedLayout.class);
    target.my_search_list_root = Utils.findRequiredViewAsType(source, R.id.my_search_list_root, "field 'my_search_list_root'", LinearLayout.class);
    target.tag_list = Utils.findRequiredViewAsType(source, R.id.tag_list, "field 'tag_list'", AutoLinefeedLayout.class);
    target.search_tag_ll = Utils.findRequiredViewAsType(source, R.id.search_tag_ll, "field 'search_tag_ll'", LinearLayout.class);
    // This control is bound only for its click; no activity field holds it, only clearMySearchView
    // here.
    view = Utils.findRequiredView(source, R.id.clear_my_search, "method 'onClick'");
    clearMySearchView = view;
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
    EventSearchActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a second unbind fail at the check above instead
    // of touching views already released.
    this.target = null;

    target.mPullToRefreshStaggerdGridView = null;
    target.search_edit = null;
    target.cancel_btn = null;
    target.all_search_list = null;
    target.search_history_list = null;
    target.my_search_list_root = null;
    target.tag_list = null;
    target.search_tag_ll = null;

    // The listeners are removed so these views stop holding anonymous listeners that reference the
    // activity.
    searchEditView.setOnClickListener(null);
    searchEditView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    clearMySearchView.setOnClickListener(null);
    clearMySearchView = null;
  }
}
