/*
 * Binds PublicFragment's annotated fields. The constructor finds tag_layout1 in the source view as
 * a LinearLayout and loads R.string.all into all. unbind clears the view reference and nulls its
 * own target, so a second call throws IllegalStateException. The string field keeps its value
 * after unbind.
 */
package com.obvotor.meetup.event.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;

public class PublicFragment_ViewBinding implements Unbinder {
  private PublicFragment target;

  @UiThread
  public PublicFragment_ViewBinding(PublicFragment target, View source) {
    this.target = target;

    target.tag1_ll = Utils.findRequiredViewAsType(source, R.id.tag_layout1, "field 'tag1_ll'", LinearLayout.class);
    Context context = source.getContext();
    Resources res = context.getResources();
    target.all = res.getString(R.string.all);
  }

  @Override
  @CallSuper
  public void unbind() {
    PublicFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tag1_ll = null;
  }
}
