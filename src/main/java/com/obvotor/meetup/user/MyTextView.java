/*
 * TextView subclass that carries a settable ExpandableListView reference; all constructors chain
 * to the three-argument one with the default textViewStyle.
 */
package com.obvotor.meetup.user;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class MyTextView extends TextView {
    /**
     * Null until setExListView is called; within this class only the getter reads it.
     */
    private ExpandableListView exListView;

    public MyTextView(Context context) {
        this(context, null);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ExpandableListView getExListView() {
        return exListView;
    }

    public void setExListView(ExpandableListView exListView) {
        this.exListView = exListView;
    }
}
