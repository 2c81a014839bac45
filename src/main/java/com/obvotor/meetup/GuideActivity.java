/*
 * Runs a three-page swipe guide and then signs the user in from saved preferences. onCreate
 * records in the "first" preferences that this app version's guide was seen, wires the three
 * indicator dots and the enter button to onClick, and fills the ViewPager with image pages from
 * buildGuidePages. The page listener moves the checked dot and shows or hides the enter button.
 * Pressing the button calls enterApp, which logs in through RestApiManager with either third-party
 * ids or phone and password, then opens MainActivity and SocketService on success or LoginActivity
 * otherwise.
 */
package com.obvotor.meetup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketService;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.user.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements View.OnClickListener {
    private ViewPager viewPager;
    private Button intoAppButton;
    /**
     * Dot views under the pager; tapping one jumps to its page, and the page listener gives the
     * selected one the checked drawable.
     */
    private View indicator1, indicator2, indicator3;
    private final String tag = "GuideActivity";

    @Override
    public void onClick(View v) {
        // Dispatches clicks from the three dots to pager positions 0, 1 and 2, and from the enter
        // button to enterApp; other ids are ignored.
        switch (v.getId()) {
            case R.id.guide_v1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.guide_v2:
                viewPager.setCurrentItem(1);
                break;
            case R.id.guide_v3:
                viewPager.setCurrentItem(2);
                break;
            case R.id.into_app:
                enterApp();
                break;
            default:
                break;
        }
    }

    /**
     * Stores false under the per-version key from getVersion, so the flag is scoped to the
     * installed versionCode; commit writes it synchronously before the pager is built.
     */
    private void markGuideSeen() {
        SharedPreferences firstPrefs = getSharedPreferences("first", MODE_PRIVATE);
        SharedPreferences.Editor editor = firstPrefs.edit();
        editor.putBoolean(getVersion(), false);
        editor.commit();
    }

    /**
     * Builds the key as "version" plus the package versionCode, e.g. "version72" for versionCode
     * 72; if the package lookup throws it returns plain "version", which every version would then
     * share.
     */
    public String getVersion() {
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return "version" + packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "version";
    }

    /**
     * Picks the login path from the saved isThird flag; missing entries default to empty strings
     * and false, so an empty profile takes the phone/password path.
     */
    private void enterApp() {
        SharedPreferences userPrefs = getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        String phoneStr = userPrefs.getString("phone", "");
        String passwordStr = userPrefs.getString("password", "");
        String qqId = userPrefs.getString("qq_id", "");
        String wechatId = userPrefs.getString("wechat_id", "");
        String weiboId = userPrefs.getString("sina_weibo_id", "");
        String partnerType = userPrefs.getString("partner_type", "");
        boolean isThird = userPrefs.getBoolean("isThird", false);
        User user = new User();
        if (isThird) {
            Log.i(tag, "login using third part");
            user.setQq_id(qqId);
            user.setWechat_id(wechatId);
            user.setSina_weibo_id(weiboId);
            // Profile holds the id-only user while verifyThirdPartnerUser runs and is replaced
            // with the returned user afterwards.
            Profile.setUser(user);
            try {
                user = RestApiManager.verifyThirdPartnerUser(partnerType);
            } catch (Exception e) {//Handle exceptions raised by verifyThirdPartnerUser
                e.printStackTrace();

                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
            Profile.setUser(user);
        } else {
            try {
                user = RestApiManager.login(phoneStr, passwordStr);
            } catch (Exception e) {//Handle exceptions raised by login
                e.printStackTrace();

                startActivity(new Intent(this, LoginActivity.class));
                finish();
                return;
            }
        }

        // A null user or a blank username (for example "  ", which trims to length 0) counts as a
        // failed login even when the call returned normally.
        if (user == null || user.getUsername() == null || user.getUsername().trim().length() == 0) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            Profile.setUser(user);
            Intent intent = new Intent(this, MainActivity.class);
            Intent socketService = new Intent(this, SocketService.class);
            // SocketService is started only after a successful login, before MainActivity opens;
            // finish removes the guide from the back stack.
            startService(socketService);
            startActivity(intent);
            finish();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        // The guide is marked seen as soon as it is created, not when the user presses the enter
        // button.
        markGuideSeen();


        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        intoAppButton = (Button) findViewById(R.id.into_app);
        // The enter button starts hidden; GuidePageChangeListener decides when it shows.
        intoAppButton.setVisibility(View.GONE);
        intoAppButton.setOnClickListener(this);

        indicator1 = findViewById(R.id.guide_v1);
        indicator2 = findViewById(R.id.guide_v2);
        indicator3 = findViewById(R.id.guide_v3);
        indicator1.setOnClickListener(this);
        indicator2.setOnClickListener(this);
        indicator3.setOnClickListener(this);

        // The indicators must already be looked up here, because buildGuidePages sets the first
        // dot's checked background.
        List<View> pages = buildGuidePages();
        GuidePagerAdapter adapter = new GuidePagerAdapter(pages);
        viewPager.setAdapter(adapter);
        GuidePageChangeListener listener = new GuidePageChangeListener();
        viewPager.setOnPageChangeListener(listener);


    }


    //構造滑動頁面
    private List<View> buildGuidePages() {
        int count = 3;
        List<View> pages = new ArrayList<View>();

        for (int i = 0; i < count; i++) {
            ImageView page = new ImageView(this);
            // Each page fills the pager, and FIT_XY stretches its image to that size regardless of
            // aspect ratio.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            page.setLayoutParams((lp));
            page.setScaleType(ImageView.ScaleType.FIT_XY);

            if (i == 0) {
                // Checks the first dot to match the page the pager opens on.
                indicator1.setBackgroundResource(R.drawable.cicle_checked);
                page.setImageDrawable(getResources().getDrawable(R.drawable.landing_page_collect));
            } else if (i == 1) {

                page.setImageDrawable(getResources().getDrawable(R.drawable.landing_page_event));
            } else if (i == 2) {

                page.setImageDrawable(getResources().getDrawable(R.drawable.landing_page_invite));
            }
            pages.add(page);
        }

        return pages;
    }

    /**
     * Keeps the dots in step with the visible page: position i gets cicle_checked and the others
     * cicle; the enter button is visible at positions 0 and 2 and hidden at 1.
     */
    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    indicator1.setBackgroundResource(R.drawable.cicle_checked);
                    indicator2.setBackgroundResource(R.drawable.cicle);
                    indicator3.setBackgroundResource(R.drawable.cicle);
                    intoAppButton.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    indicator1.setBackgroundResource(R.drawable.cicle);
                    indicator2.setBackgroundResource(R.drawable.cicle_checked);
                    indicator3.setBackgroundResource(R.drawable.cicle);
                    intoAppButton.setVisibility(View.GONE);
                    break;
                case 2:
                    indicator1.setBackgroundResource(R.drawable.cicle);
                    indicator2.setBackgroundResource(R.drawable.cicle);
                    indicator3.setBackgroundResource(R.drawable.cicle_checked);
                    intoAppButton.setVisibility(View.VISIBLE);
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Serves the prebuilt page list. Each view is added to the pager when instantiated and removed
     * when destroyed, and the view itself is returned as the page key, so isViewFromObject
     * compares by identity.
     */
    class GuidePagerAdapter extends PagerAdapter {
        public List<View> pages;

        public GuidePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public void destroyItem(View v, int position, Object arg2) {
            ((ViewPager) v).removeView(pages.get(position));
        }

        @Override
        public void finishUpdate(View arg0) {

        }

        @Override
        public int getCount() {
            return pages.size();
        }

        /**
         * Adds the page at child index 0 and returns the same view as its key.
         */
        @Override
        public Object instantiateItem(View v, int position) {
            ((ViewPager) v).addView(pages.get(position), 0);
            return pages.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        /**
         * Returns null, so no adapter state is saved, and restoreState has nothing to apply.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {

        }

    }

}
