/*
 * Runs the event search screen. Each time it starts, it fetches hot searches, the user's search
 * history and the system tags on a thread pool, and posts each list to the UI as clickable chips.
 * Picking a chip or pressing the keyboard's search action calls restartSearch. That hides the chip
 * panel, clears the grid and starts a thread whose only job is to send message 1 to handler. The
 * handler then builds a new PublicGridViewAdapterNew with keyword and tagKeyword. Pulling up loads
 * more through the adapter; a TextWatcher keeps keyword equal to the trimmed text of the search
 * field.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.PublicGridViewAdapterNew;
import com.obvotor.meetup.model.EventTag;
import com.obvotor.meetup.model.HotSearch;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.obvotor.meetup.util.StringUtils;
import com.obvotor.meetup.util.view.AutoLinefeedLayout;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动搜索页面
 */
public class EventSearchActivity extends Activity implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView> {
    private static String TAG = "PublicFragment";
    @BindView(R.id.public_grid_view)
    public PullToRefreshStaggeredGridView mPullToRefreshStaggerdGridView;
    private StaggeredGridView gridView;
    private PublicGridViewAdapterNew adapter;
    /**
     * Fallback image Uri for request code 1 when the returned Intent carries no data Uri.
     */
    private Uri cameraUri;
    @BindView(R.id.all_search_list)
    public AutoLinefeedLayout all_search_list;
    @BindView(R.id.event_search_edit)
    public EditText search_edit;
    private PopupWindow popup;
    /**
     * Search text, kept in step with the search field by the TextWatcher.
     */
    private String keyword;
    /**
     * Non-null only after a system tag was picked; picking a hot or history entry sets it back to
     * null.
     */
    private String tagKeyword;
    private boolean submitted = false;
    private Activity activity;
    @BindView(R.id.event_cancel_btn)
    public TextView cancel_btn;
    @BindView(R.id.search_tag_ll)
    public LinearLayout search_tag_ll;
    @BindView(R.id.search_history_list)
    public AutoLinefeedLayout search_history_list;
    @BindView(R.id.tag_list)
    public AutoLinefeedLayout tag_list;
    @BindView(R.id.my_search_list_root)
    public LinearLayout my_search_list_root;
    protected static PopupWindow window;
    private Loading loading;
    private SearchRefreshThread searchThread;

    /**
     * Writing to the field fires the TextWatcher, which sets keyword again to the trimmed field
     * text.
     */
    private void setKeyword(String k) {
        this.keyword = k;
        if (null != search_edit) {
            search_edit.setText(k);
        }
    }

    /**
     * The grid is emptied at once. Any earlier search thread has its flag cleared and is
     * interrupted, and a new thread is started.
     */
    private void restartSearch() {
        Common.hideSoftInput(activity, search_edit.getWindowToken());
        search_tag_ll.setVisibility(View.GONE);
        adapter.setEventsResponse(null);
        adapter.notifyDataSetChanged();
        if (null == searchThread) {
            searchThread = new SearchRefreshThread();
            searchThread.start();
        } else {
            searchThread.running = false;
            searchThread.interrupt();
            searchThread = new SearchRefreshThread();
            searchThread.start();
        }
    }

    /**
     * Does no search itself; it only posts message 1, so the adapter is built on the UI thread by
     * handler.
     */
    class SearchRefreshThread extends Thread {
        public boolean running = true;

        @Override
        public void run() {
            super.run();
            Message msg = handler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // Builds a fresh adapter with the current keyword and no tag filter.
        adapter = new PublicGridViewAdapterNew(gridView, null, keyword, mPullToRefreshStaggerdGridView, loading);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // isdomore marks a load already in progress, so a second pull just ends the refresh
        // animation instead of loading twice.
        if (adapter.isdomore) {
            mPullToRefreshStaggerdGridView.onRefreshComplete();
        } else {
            // 上拉刷新
            adapter.isdomore = true;
            adapter.load();
        }
    }

    /**
     * Message codes: 1 rebuilds the adapter for a new search, 2 carries the Boolean result of
     * clearing history in obj, and 3 means the history list came back null or empty.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == 1) {
                adapter = new PublicGridViewAdapterNew(gridView, tagKeyword, keyword, mPullToRefreshStaggerdGridView, loading);
            } else if (msg.what == 2) {
                if ((Boolean) msg.obj) {
                    hideHistoryList();
                } else {
                    Toast.makeText(activity, "清除失败", Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 3) {
                hideHistoryList();
            }
        }
    };

    /**
     * Dismisses only a popup that is showing, and always sets the field to null.
     */
    private void dismissPopup() {
        if (this.popup != null && this.popup.isShowing()) {
            this.popup.dismiss();
        }
        this.popup = null;
    }

    @OnClick({R.id.clear_my_search, R.id.event_search_edit, R.id.event_cancel_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            // The clear request runs off the UI thread; its result goes back to handler as message
            // 2, which hides the history section on success.
            case R.id.clear_my_search:
                // 清除搜索历史
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Boolean result = RestApiManager.cleanMySearch();
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = result;
                        msg.sendToTarget();
                    }
                }.start();
                break;
            case R.id.event_search_edit:
                // Tapping the search field shows the chip panel again and reloads its three lists.
                search_tag_ll.setVisibility(View.VISIBLE);
                loadSearchData();
                break;
            case R.id.event_cancel_btn:
                // 取消
                Common.hideSoftInput(activity, search_edit.getWindowToken());
                this.finish();
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the activity becomes visible, so the chip lists are fetched again after
        // returning from another screen.
        loadSearchData();
    }

    private void loadSearchData() {
        MyThreadPool.exec(this::fetchSearchData);
    }

    /**
     * Runs on a pool thread. The three requests run one after another and each result is posted
     * separately, so each section appears as soon as its data arrives.
     */
    private void fetchSearchData() {
        // 热搜
        List<HotSearch> hotSearches = RestApiManager.hotSearch();
        handler.post(() -> showHotSearches(hotSearches));
        // 历史搜索
        List<HotSearch> historySearches = RestApiManager.myKeySearch();
        // A null or empty history sends message 3, which clears and hides the history section.
        if (null != historySearches && historySearches.size() != 0) {
            handler.post(() -> showSearchHistory(historySearches));
        } else {
            Message msg = handler.obtainMessage();
            msg.what = 3;
            msg.sendToTarget();
        }
        //系统标签
        List<EventTag> tags = RestApiManager.getSystemTag();
        handler.post(() -> showTags(tags));
    }

    private void showHotSearches(List<HotSearch> hotSearches) {
        // Old chips are removed first so repeated loads don't stack duplicates; a null list leaves
        // the section empty.
        all_search_list.removeAllViews();
        if (hotSearches != null) {
            for (HotSearch hot : hotSearches) {
                LinearLayout searchDetailLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.search_tag, null);
                TextView searchTag = (TextView) searchDetailLayout.findViewById(R.id.search_tag_tv);
                searchTag.setText(hot.getKey());
                all_search_list.addView(searchDetailLayout);
                searchTag.setOnClickListener(view -> onHotSearchClick(searchTag, view));
            }
        }
    }

    private void onHotSearchClick(TextView searchTag, View view) {
        setKeyword(searchTag.getText().toString());
        tagKeyword = null;
        restartSearch();
    }

    private void showSearchHistory(List<HotSearch> historySearches) {
        // Clears earlier history chips and makes the section visible before adding the new ones.
        showHistoryList();
        for (HotSearch h : historySearches) {
            LinearLayout searchDetailLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.search_tag, null);
            TextView searchTag = (TextView) searchDetailLayout.findViewById(R.id.search_tag_tv);
            searchTag.setText(h.getKey());
            search_history_list.addView(searchDetailLayout);
            searchTag.setOnClickListener(view -> onHistoryClick(searchTag, view));
        }
    }

    private void onHistoryClick(TextView searchTag, View view) {
        setKeyword(searchTag.getText().toString());
        tagKeyword = null;
        restartSearch();
    }

    private void showTags(List<EventTag> tags) {
        tag_list.removeAllViews();
        if (tags != null) {
            for (EventTag t : tags) {
                LinearLayout searchLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.search_tag, null);
                tag_list.addView(searchLayout);
                TextView tv = (TextView) searchLayout.findViewById(R.id.search_tag_tv);
                tv.setText(t.getName());
                tv.setOnClickListener(view -> onTagClick(tv, view));
            }
        }
        // Every load ends by focusing the search field and showing the keyboard, because the tags
        // are posted last.
        search_edit.setFocusable(true);
        search_edit.setFocusableInTouchMode(true);
        search_edit.requestFocus();
        search_edit.requestFocusFromTouch();
        Common.showSoftInput(activity, search_edit);
    }

    private void onTagClick(TextView tv, View view) {
        setKeyword(tv.getText().toString());
        // keyword already holds the trimmed text here, so picking the tag "Hiking" sets both
        // keyword and tagKeyword to "Hiking".
        tagKeyword = keyword;
        restartSearch();
    }

    private void hideHistoryList() {
        search_history_list.removeAllViews();
        // Hides the whole history block, including its clear button's container.
        my_search_list_root.setVisibility(View.GONE);
    }

    private void showHistoryList() {
        search_history_list.removeAllViews();
        my_search_list_root.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_event_search_grid);
        ButterKnife.bind(this);
        activity = this;
        // intent to keyword
        String tag = getIntent().getStringExtra("tag");
        if (StringUtils.isNotEmpty(tag)) {
            setKeyword(tag);
            Common.showSoftInput(activity, search_edit);
        }
        //上拉加载更多
        mPullToRefreshStaggerdGridView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshStaggerdGridView.setOnRefreshListener(this);
        gridView = mPullToRefreshStaggerdGridView.getRefreshableView();
        Button quickShareBtnPublic = (Button) findViewById(R.id.quick_share_public);
        quickShareBtnPublic.setOnClickListener(view -> startMultiPick(view));
        loading = new Loading(activity);
        // The loading view is shown while the adapter has no items.
        gridView.setEmptyView(loading.getLoadingView(this));
        adapter = new PublicGridViewAdapterNew(gridView, null, keyword, mPullToRefreshStaggerdGridView, loading);
        gridView.setAdapter(adapter);
        search_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field itself, trimmed, so keyword never has leading or trailing
                // spaces.
                keyword = search_edit.getText().toString().trim();
            }
        });

        search_edit.setOnEditorActionListener((v, actionId, event) -> onSearchAction(v, actionId, event));
    }

    private void startMultiPick(View view) {
        // Starts the multi-image picker; its result comes back under request code 200.
        Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
        startActivityForResult(intent, 200);
    }

    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled; returning false for other actions leaves
        // them to the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            submitted = true;
            Common.hideSoftInput(activity, search_edit.getWindowToken());
            restartSearch();
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        dismissPopup();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 uses the returned data Uri, or cameraUri if there is none. It resolves that
        // Uri to a file path and opens QuickShareActivity with the path under "photo".
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = null;
            if (null != data && null != data.getData()) {
                selectedImage = data.getData();
            }
            if (null == selectedImage && null != cameraUri) {
                selectedImage = cameraUri;
            }
            String filePath = getPathFromUri(selectedImage);
            Intent intentShotShare = new Intent(activity, QuickShareActivity.class);
            intentShotShare.putExtra("photo", filePath);
            startActivity(intentShotShare);
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // Request 200 reads the picked paths from "all_path" and shows the first one in a
            // toast.
            String[] all_path = data.getStringArrayExtra("all_path");
            List<String> allPath = new ArrayList<String>();
            // This shows the first path picked.
            Toast.makeText(activity.getApplicationContext(), all_path[0], Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries the MediaStore DATA column for the Uri and returns its value from the first row.
     */
    private String getPathFromUri(Uri selectedImage) {
        String filePath = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }
}
