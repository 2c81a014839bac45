/*
 * Connects IntegralActivity's annotated fields and its click handler to the views of its layout,
 * and later releases them. The constructor looks up each required view under the source root and
 * stores it in the activity's field. It attaches debouncing click listeners on rule, back and
 * history, and each of them calls the activity's onClick. The three clickable views are kept here
 * so that unbind can detach their listeners after nulling the activity's bound fields.
 */
package com.obvotor.meetup.integral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;
import com.obvotor.meetup.util.view.NoScrollGridView;

public class IntegralActivity_ViewBinding implements Unbinder
{
    private IntegralActivity target;

    private View ruleView;
    private View backView;
    private View historyView;

    @UiThread
    public IntegralActivity_ViewBinding(IntegralActivity target)
    {
        // Uses the window's decor view as the lookup root, so setContentView must already have
        // run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IntegralActivity_ViewBinding(final IntegralActivity target, View source)
    {
        this.target = target;

        // Required lookups throw an IllegalStateException naming the field when the id is missing
        // or the view has the wrong type, so layout changes fail at bind time.
        target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", TextView.class);
        // rule is both a field and a click target, so the view is found once, cast for the field
        // and kept for its listener.
        View ruleClickView = Utils.findRequiredView(source, R.id.rule, "field 'rule' and method 'onClick'");
        target.rule = Utils.castView(ruleClickView, R.id.rule, "field 'rule'", TextView.class);
        ruleView = ruleClickView;
        // DebouncingOnClickListener drops taps that arrive before its previous click is reset, so
        // a quick double tap runs onClick once.
        ruleClickView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClick(clickedView);
            }
        });
        target.integral_score = Utils.findRequiredViewAsType(source, R.id.integral_score, "field 'integral_score'", TextView.class);
        target.integral_grade = Utils.findRequiredViewAsType(source, R.id.integral_grade, "field 'integral_grade'", TextView.class);
        target.integral_start_level = Utils.findRequiredViewAsType(source, R.id.integral_start_level, "field 'integral_start_level'", TextView.class);
        target.integral_start_next_level = Utils.findRequiredViewAsType(source, R.id.integral_start_next_level, "field 'integral_start_next_level'", TextView.class);
        target.bar = Utils.findRequiredViewAsType(source, R.id.bar, "field 'bar'", ProgressBar.class);
        target.levelAuthGridView = Utils.findRequiredViewAsType(source, R.id.integral_gridView, "field 'levelAuthGridView'", NoScrollGridView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.lastPositionTip = Utils.findRequiredViewAsType(source, R.id.lastPositionTip, "field 'lastPositionTip'", TextView.class);
        View view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.integral_view_history, "method 'onClick'");
        historyView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View clickedView)
            {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind()
    {
        IntegralActivity target = this.target;
        // A second unbind throws instead of acting on a binding that is already cleared.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first marks the binding as released before the fields are nulled.
        this.target = null;

        target.head = null;
        target.rule = null;
        target.integral_score = null;
        target.integral_grade = null;
        target.integral_start_level = null;
        target.integral_start_next_level = null;
        target.bar = null;
        target.levelAuthGridView = null;
        target.name = null;
        target.lastPositionTip = null;

        // Removing the listeners drops the reference each one holds to the activity.
        ruleView.setOnClickListener(null);
        ruleView = null;

        backView.setOnClickListener(null);
        backView = null;
        historyView.setOnClickListener(null);
        historyView = null;
    }
}
