/*
 * Binds IntegralHistoryActivity's grid and title fields to its layout and routes back taps to
 * onClick through a debouncing listener. The back view is kept so that unbind can remove its
 * listener after the activity's fields are nulled. unbind may run only once per binding.
 */
package com.obvotor.meetup.integral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvotor.meetup.R;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;

public class IntegralHistoryActivity_ViewBinding implements Unbinder
{
    private IntegralHistoryActivity target;

    private View backView;

    @UiThread
    public IntegralHistoryActivity_ViewBinding(IntegralHistoryActivity target)
    {
        // The decor view is the lookup root, so the layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public IntegralHistoryActivity_ViewBinding(final IntegralHistoryActivity target, View source)
    {
        this.target = target;

        // Throws at bind time if the layout lacks this id or the view is not a
        // PullToRefreshStaggeredGridView.
        target.mPullToRefreshStaggerdGridView = Utils.findRequiredViewAsType(source, R.id.integral_history_listview, "field 'mPullToRefreshStaggerdGridView'", PullToRefreshStaggeredGridView.class);
        target.head = Utils.findRequiredViewAsType(source, R.id.head, "field 'head'", TextView.class);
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
    }

    @Override
    @CallSuper
    public void unbind()
    {
        IntegralHistoryActivity target = this.target;
        // Calling unbind twice throws, because target is cleared on the first call.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mPullToRefreshStaggerdGridView = null;
        target.head = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
