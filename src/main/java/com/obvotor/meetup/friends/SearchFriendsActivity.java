/*
 * Searches the server for users by keyword so that they can be added as friends. Each change to
 * the text cancels the current adapter's task and posts, 500 ms later, a new
 * SearchFriendsViewAdapter that starts fetching page 0. Pull-to-refresh builds a new adapter for
 * the current keyword, and pull-up asks the current adapter for its next page. Empty text puts the
 * Loading view back to its initial state.
 */
package com.obvotor.meetup.friends;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.model.Loading;

import me.maxwin.view.XListView;

public class SearchFriendsActivity extends Activity{
    private static String TAG = "FriendsActivity";

    private EditText searchInput;
    private TextView searchCancel;
    private XListView listView;

    private Loading loading;

    /**
     * Null until the first search; each new search replaces it.
     */
    private SearchFriendsViewAdapter adapter;

    /**
     * The latest text in the field; the delayed runnable and onRefresh read this field when they
     * run, not the value it had when they were posted.
     */
    private String keyword;

    private Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends);
        initTitleBar();

        searchInput = (EditText) findViewById(R.id.friend_search);
        searchCancel = (TextView) findViewById(R.id.friend_search_cancel);

        listView = (XListView) findViewById(R.id.friends_grid_view);

        loading = new Loading(this);

        // Before any search, the list shows the Loading view's initial state in place of rows.
        listView.setEmptyView(loading.getInitView(this));

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (adapter != null) {
                    // The old adapter's request is cancelled before a new adapter replaces it.
                    adapter.stopTask();
                }
                // With no keyword there is nothing to search, so the spinner is stopped here and
                // nothing else happens.
                if (keyword == null || "".equals(keyword)) {
                    listView.stopRefresh();
                    return;
                }
                // This adapter is not attached here; it attaches itself to the list once page 0
                // comes back non-empty.
                adapter = new SearchFriendsViewAdapter(listView, loading, keyword);

            }
            @Override
            public void onLoadMore() {
                // Pulling up before any search only ends the load-more state.
                if (adapter == null) {
                    listView.stopLoadMore();
                    return;
                }
                adapter.loadMore();
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = searchInput.getText().toString();
                if (keyword != null && !"".equals(keyword)) {
                    if(adapter != null){
                        adapter.stopTask();
                    }

                    // Runnables posted earlier are not removed, and each reads keyword only when
                    // it runs; typing "ab" quickly posts two runnables that both build an adapter
                    // for "ab".
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            adapter = new SearchFriendsViewAdapter(listView,loading, keyword);
                            listView.setAdapter(adapter);
                        }
                    }, 500);
                } else {
                    // Clearing the text leaves the current adapter and its rows in place and only
                    // resets the Loading view.
                    loading.initNull();
                }
            }
        });
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires afterTextChanged, which takes the empty branch and resets the
                // Loading view.
                searchInput.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
    }


    private void initTitleBar() {
        ImageView backButton = (ImageView) findViewById(R.id.back);
        TextView head = (TextView) findViewById(R.id.head);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        head.setText("添加呼啦圈好友");
    }

}
