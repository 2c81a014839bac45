/*
 * Fills the bound view fields of EditPersonalDetailActivity by looking up each id under a source
 * view and casting it to the field's declared type, and sets them back to null on unbind. Each
 * lookup passes a description such as "field 'name'", which ButterKnife uses in its error when a
 * required view is missing or has another type.
 */
package com.obvotor.meetup.user;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;

public class EditPersonalDetailActivity_ViewBinding implements Unbinder {
  private EditPersonalDetailActivity target;

  @UiThread
  public EditPersonalDetailActivity_ViewBinding(EditPersonalDetailActivity target) {
    // Uses the activity window's decor view as the lookup root, so every id must be present in the
    // activity's content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditPersonalDetailActivity_ViewBinding(EditPersonalDetailActivity target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.editNickName, "field 'name'", EditText.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.editCity, "field 'city'", TextView.class);
    target.sex = Utils.findRequiredViewAsType(source, R.id.editSex, "field 'sex'", TextView.class);
    target.portriat = Utils.findRequiredViewAsType(source, R.id.edit_personal_profile_portrait, "field 'portriat'", ImageView.class);
    target.phone = Utils.findRequiredViewAsType(source, R.id.editPersonalPhone, "field 'phone'", EditText.class);
    target.tagline = Utils.findRequiredViewAsType(source, R.id.tagLine, "field 'tagline'", EditText.class);
    target.updateBtn = Utils.findRequiredViewAsType(source, R.id.update_person_confirm_btn, "field 'updateBtn'", Button.class);
    target.real_name = Utils.findRequiredViewAsType(source, R.id.real_name, "field 'real_name'", TextView.class);
    target.school_name = Utils.findRequiredViewAsType(source, R.id.school_name, "field 'school_name'", TextView.class);
    target.postAddress = Utils.findRequiredViewAsType(source, R.id.post_address, "field 'postAddress'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditPersonalDetailActivity target = this.target;
    // target is cleared before the fields are reset, so a second unbind call fails here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.city = null;
    target.sex = null;
    target.portriat = null;
    target.phone = null;
    target.tagline = null;
    target.updateBtn = null;
    target.real_name = null;
    target.school_name = null;
    target.postAddress = null;
  }
}
