/*
 * Binds the activity's annotated fields to views found under a root view, and wires the submit and
 * tag-add views to their handlers through DebouncingOnClickListener. Both constructors run every
 * lookup; unbind then clears every field and listener once.
 */
package com.obvotor.meetup.collection.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;

public class CollectionPreViewActivity_ViewBinding implements Unbinder {
  private CollectionPreViewActivity target;

  private View saveBtnView;
  private View tagAddView;

  @UiThread
  public CollectionPreViewActivity_ViewBinding(CollectionPreViewActivity target) {
    // Uses the window's decor view as the root, so this needs setContentView to have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CollectionPreViewActivity_ViewBinding(final CollectionPreViewActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with a message naming the field if the id is missing or the view has
    // another type.
    target.pic1 = Utils.findRequiredViewAsType(source, R.id.pic1, "field 'pic1'", ImageView.class);
    target.pic2 = Utils.findRequiredViewAsType(source, R.id.pic2, "field 'pic2'", ImageView.class);
    target.pic3 = Utils.findRequiredViewAsType(source, R.id.pic3, "field 'pic3'", ImageView.class);
    target.pic4 = Utils.findRequiredViewAsType(source, R.id.pic4, "field 'pic4'", ImageView.class);
    target.pic5 = Utils.findRequiredViewAsType(source, R.id.pic5, "field 'pic5'", ImageView.class);
    target.pic6 = Utils.findRequiredViewAsType(source, R.id.pic6, "field 'pic6'", ImageView.class);
    target.sect2 = Utils.findRequiredViewAsType(source, R.id.collection_section2, "field 'sect2'", LinearLayout.class);
    target.sect4 = Utils.findRequiredViewAsType(source, R.id.collection_section4, "field 'sect4'", LinearLayout.class);
    target.inputComm = Utils.findRequiredViewAsType(source, R.id.collection_input_comment, "field 'inputComm'", EditText.class);
    target.inputRole = Utils.findRequiredViewAsType(source, R.id.collection_input_role, "field 'inputRole'", EditText.class);
    target.collectionType = Utils.findRequiredViewAsType(source, R.id.collection_type, "field 'collectionType'", TextView.class);
    target.setting = Utils.findRequiredViewAsType(source, R.id.collection_type_setting, "field 'setting'", ImageView.class);
    // The view is found once and used both for the saveBtn field and for the click listener. It is
    // kept in saveBtnView so unbind can detach the listener.
    view = Utils.findRequiredView(source, R.id.collection_submit, "field 'saveBtn' and method 'saveBtnClick'");
    target.saveBtn = Utils.castView(view, R.id.collection_submit, "field 'saveBtn'", Button.class);
    saveBtnView = view;
    // The debouncing listener drops a click that comes straight after another, which limits
    // duplicate save tasks from double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveBtnClick();
      }
    });
    target.autoTagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'autoTagLayout'", AutoLinefeedLayout.class);
    view = Utils.findRequiredView(source, R.id.tag_add, "field 'tagAdd' and method 'onTagAddClick'");
    target.tagAdd = Utils.castView(view, R.id.tag_add, "field 'tagAdd'", TextView.class);
    tagAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes on the clicked view, which onTagAddClick takes as its parameter.
        target.onTagAddClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionPreViewActivity target = this.target;
    // Clearing target before anything else makes a second unbind throw instead of nulling fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pic1 = null;
    target.pic2 = null;
    target.pic3 = null;
    target.pic4 = null;
    target.pic5 = null;
    target.pic6 = null;
    target.sect2 = null;
    target.sect4 = null;
    target.inputComm = null;
    target.inputRole = null;
    target.collectionType = null;
    target.setting = null;
    target.saveBtn = null;
    target.autoTagLayout = null;
    target.tagAdd = null;

    // Removing the listeners drops their references to the activity held by the views.
    saveBtnView.setOnClickListener(null);
    saveBtnView = null;
    tagAddView.setOnClickListener(null);
    tagAddView = null;
  }
}
