/*
 * Search screen for choosing an event tag: it shows the keyboard and a loading view, fetches the
 * "event" tag list on MyThreadPool, and filters that list as the user types. fetchTags builds the
 * TagChooseAdapter on the worker thread and hands it to the UI thread. There showTags attaches it
 * and applies any keyword typed in the meantime. keyword and adapter are read and written only on
 * the main thread, so the filter applies whether the text is typed before or after the tags
 * arrive.
 */
package com.obvotor.meetup.collection.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.adapter.TagChooseAdapter;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.EventTag;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.MyThreadPool;

import java.util.List;

public class TagChooseActivity extends Activity {

    private static String TAG = "PublicFragment";
    private Activity activity;
    private Loading loading;
    private int page = 1;

    @BindView(R.id.tag_search_edit)
    public EditText searchEdit;
    @BindView(R.id.tag_cancel_btn)
    public TextView cancelBtn;
    @BindView(R.id.tag_listView)
    public ListView tagListView;

    private TagChooseAdapter adapter;

    private Handler handler = new Handler();
    private String keyword;

    /**
     * A click on the search field also reaches this method but matches no case, so it does
     * nothing.
     */
    @OnClick({R.id.tag_cancel_btn, R.id.tag_search_edit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tag_cancel_btn:
                // The keyboard is hidden through the field's window token before the screen
                // closes.
                Common.hideSoftInput(activity,searchEdit.getWindowToken());
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_search);
        // Must follow setContentView. Until it runs, every @BindView field is null.
        ButterKnife.bind(this);
        activity = this;
        loading = new Loading(activity);
        tagListView.setEmptyView(loading.getLoadingView(this));
        Common.showSoftInput(activity,searchEdit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The keyword is stored even before the adapter exists. Text typed before the tags
                // arrive is applied to the list once it appears.
                keyword = searchEdit.getText().toString().trim();
                if (adapter!=null){
                    adapter.searchTag(keyword);
                }
            }
        });
        loadTags();
    }

    private void loadTags() {
        MyThreadPool.exec(() -> fetchTags());
    }

    private void fetchTags() {
        // Runs on the worker thread from loadTags, so this call never blocks the UI.
        List<EventTag> tags = RestApiManager.getTagListByType("event");
        TagChooseAdapter built = new TagChooseAdapter(TagChooseActivity.this, tags);
        // The adapter is assigned on the UI thread, the same thread on which afterTextChanged
        // checks it.
        runOnUiThread(() -> {
            adapter = built;
            showTags();
        });
    }

    private void showTags() {
        tagListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A null or empty keyword leaves the full tag list showing.
        if (keyword != null && !keyword.isEmpty()) {
            adapter.searchTag(keyword);
        }
    }
}
