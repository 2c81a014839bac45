/*
 * Shows the signed-in user's point total, current and next level, a progress bar toward the next
 * level and a grid of level entries. onCreate binds the views and sets the fixed text. Each
 * onStart then calls loadData, which posts a task on the main-thread handler to fetch the point
 * status and the level list through RestApiManager. When both arrive, updateLevelViews picks the
 * level from the total and updateProgress moves the bar and the score label; otherwise a Toast is
 * shown. Taps on back, rules and history go to onClick.
 */
package com.obvotor.meetup.integral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.integral.adapter.IntegralLevelAuthAdapter;
import com.obvotor.meetup.model.PointLevel;
import com.obvotor.meetup.model.PointStatus;
import com.obvotor.meetup.util.Screen;
import com.obvotor.meetup.util.view.NoScrollGridView;
import com.obvotor.meetup.webview.BaseWebview;

import java.util.List;

public class IntegralActivity extends Activity
{
    @BindView(R.id.head)
    TextView head;
    @BindView(R.id.rule)
    TextView rule;
    @BindView(R.id.name)
    TextView name;
    @BindView(R.id.integral_score)
    TextView integral_score;
    @BindView(R.id.integral_grade)
    TextView integral_grade;
    @BindView(R.id.integral_start_level)
    TextView integral_start_level;
    @BindView(R.id.integral_start_next_level)
    TextView integral_start_next_level;
    @BindView(R.id.lastPositionTip)
    TextView lastPositionTip;
    @BindView(R.id.bar)
    ProgressBar        bar;
    @BindView(R.id.integral_gridView)
    NoScrollGridView   levelAuthGridView;
    /**
     * Held so the posted Runnable can build its Toast with this activity as context.
     */
    Activity activity;

    PointStatus pointStatus;

    List<PointLevel> pointLevels;

    PointLevel currentLevel;

    /**
     * Created in a field initializer on the main thread, so posted tasks run on the main looper;
     * the override only forwards to the superclass.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            super.dispatchMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral);
        activity = this;
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout, and must come before setupViews, which uses them.
        ButterKnife.bind(this);
        levelAuthGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setupViews();
    }

    void setupViews()
    {
        head.setText("我的积分");
        rule.setVisibility(View.VISIBLE);
        name.setText(Profile.getUser().getName());
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Runs on every start, so the figures reload when the user returns from the history or
        // rules screen.
        loadData();
    }

    void loadData()
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                pointStatus = RestApiManager.getPointStatus();
                pointLevels = RestApiManager.getPointLevels();

                // Both responses are required; if either is null the views keep whatever they
                // showed before.
                if (pointStatus != null && pointLevels != null)
                {
                    updateLevelViews();
                }
                else
                {
                    Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }



    /**
     * Expects pointLevels to hold at least one entry, ordered by ascending getPoint threshold.
     */
    void updateLevelViews()
    {
        int pointCurrent = pointStatus.getTotal();
        int levelCount   = pointLevels.size();

        // Scans from index 1 for the first threshold above the total and takes the level before
        // it. With thresholds 0, 100 and 300 and a total of 150, index 2 is the first above, so
        // the index is 1. If no threshold is above, the index stays 0 and the branch below
        // replaces it.
        int currentPointLevelIndex = 0;
        for (int i = 1; i < levelCount; i++)
        {
            if (pointCurrent < pointLevels.get(i).getPoint())
            {
                currentPointLevelIndex = i - 1;
                break;
            }
        }
        currentLevel = pointLevels.get(currentPointLevelIndex);

        PointLevel nextLevel;
        int progress = 100;

        // At or past the last threshold, the current and next level are both the last one and
        // progress stays 100.
        if (pointCurrent >= pointLevels.get(levelCount - 1).getPoint())
        {
            currentLevel = pointLevels.get(levelCount - 1);
            nextLevel = pointLevels.get(levelCount - 1);
            lastPositionTip.setText("距离下一个等级还需0经验值");
        }
        else
        {
            nextLevel = pointLevels.get(currentPointLevelIndex + 1);
            // Integer percentage of the way between the two thresholds; for 150 between 100 and
            // 300 it is 50 * 100 / 200 = 25, and the tip reports 150 remaining.
            progress = (pointCurrent - currentLevel.getPoint()) * 100 / (nextLevel.getPoint() - currentLevel.getPoint());
            lastPositionTip.setText("距离下一个等级还需" + (nextLevel.getPoint() - pointCurrent) + "经验值");
        }

        integral_score.setText(pointCurrent + "");
        integral_grade.setText(currentLevel.getName());
        integral_start_level.setText(currentLevel.getName());
        integral_start_next_level.setText(nextLevel.getName());

        updateProgress(progress);

        // A new adapter is built on each load from the chosen current level and the full level
        // list.
        IntegralLevelAuthAdapter levelAuthAdapter = new IntegralLevelAuthAdapter(this, levelAuthGridView, currentLevel, pointLevels);
        levelAuthGridView.setAdapter(levelAuthAdapter);
    }

    void updateProgress(int progress)
    {
        // Out-of-range values, such as a negative result when the total is below the first
        // threshold, leave the bar and the label unchanged.
        if (progress < 0 || progress > 100)
        {
            return;
        }
        RelativeLayout.LayoutParams params      = (RelativeLayout.LayoutParams) integral_score.getLayoutParams();
        // Usable track width: the screen width less 30dp on each side.
        int                         screenWidth = Screen.getScreenWidth(this) - 2 * Screen.dip2px(this, 30);
        bar.setProgress(progress);
        // The clamp to 15..85 applies only to the label position; the bar has already received the
        // unclamped value.
        if (progress < 15)
        {
            progress = 15;
        }
        else if (progress > 85)
        {
            progress = 85;
        }
        // Places the label at the clamped fraction of the track, shifted left by 25dp; on a 1000px
        // track a progress of 10 becomes 15, giving 150px minus 25dp.
        params.leftMargin = screenWidth * progress / 100 - Screen.dip2px(this, 25);
    }

    @OnClick({R.id.back, R.id.integral_view_history, R.id.rule})
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
            {
                finish();
            }
            break;

            // Opens the rules page in BaseWebview, passing its title and Constant.POINT_AUTH_URL
            // as extras.
            case R.id.rule:
            {
                // Open web view
                Intent intent = new Intent(IntegralActivity.this, BaseWebview.class);
                intent.putExtra("webview_name", "积分规则");
                intent.putExtra("webview_url", Constant.POINT_AUTH_URL);
                startActivity(intent);
            }
            break;

            case R.id.integral_view_history:
            {
                startActivity(new Intent(this, IntegralHistoryActivity.class));
            }
            break;
        }
    }
}
