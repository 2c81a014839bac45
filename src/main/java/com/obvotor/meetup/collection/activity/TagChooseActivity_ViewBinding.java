/*
 * Connects TagChooseActivity's annotated fields to views found by id under a given root, and sends
 * clicks on the search field and the cancel button to the activity's onClick through debouncing
 * listeners. unbind undoes this and can be called only once.
 */
package com.obvotor.meetup.collection.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;

public class TagChooseActivity_ViewBinding implements Unbinder {
  private TagChooseActivity target;

  private View searchEditView;

  private View cancelBtnView;

  @UiThread
  public TagChooseActivity_ViewBinding(TagChooseActivity target) {
    // Uses the window's decor view as the root, so the content view must already be set when this
    // runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TagChooseActivity_ViewBinding(final TagChooseActivity target, View source) {
    this.target = target;

    View view;
    // If the id is missing, the lookup fails with an error built from this description string.
    view = Utils.findRequiredView(source, R.id.tag_search_edit, "field 'searchEdit' and method 'onClick'");
    target.searchEdit = Utils.castView(view, R.id.tag_search_edit, "field 'searchEdit'", EditText.class);
    searchEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tag_cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = Utils.castView(view, R.id.tag_cancel_btn, "field 'cancelBtn'", TextView.class);
    cancelBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.tagListView = Utils.findRequiredViewAsType(source, R.id.tag_listView, "field 'tagListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagChooseActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchEdit = null;
    target.cancelBtn = null;
    target.tagListView = null;

    // Clearing the listeners drops their hold on the activity.
    searchEditView.setOnClickListener(null);
    searchEditView = null;
    cancelBtnView.setOnClickListener(null);
    cancelBtnView = null;
  }
}
