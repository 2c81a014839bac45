/*
 * Binds ButterKnife annotations whenever a layout is set, so subclasses need no bind call.
 */
package com.obvotor.meetup;

import android.annotation.SuppressLint;
import android.app.Activity;

import butterknife.ButterKnife;

@SuppressLint("Registered")
public class BaseActivity extends Activity {
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after super.setContentView so the bound views already exist.
        ButterKnife.bind(this);
    }
}
