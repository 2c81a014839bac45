/*
 * Shows the user's contacts with a search box that filters them on the device by name. The adapter
 * loads and shows the full contact list on its own as soon as it is built, and writes the count
 * into the title via setHead. Each change to the search text cancels the running search task and
 * starts a new one. That task fetches the contacts once into a static cache, collects the profiles
 * whose name contains the trimmed text, and swaps them into the adapter on the main thread. The
 * title bar's menu button opens a popup that starts SearchFriendsActivity.
 */
package com.obvotor.meetup.friends;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.model.UserProfile;
import com.obvotor.meetup.util.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import me.maxwin.view.XListView;

public class FriendsActivity extends Activity {
    private static String TAG = "FriendsActivity";

    private EditText searchInput;
    private TextView searchCancel;
    private XListView listView;

    /**
     * Shared with the adapter, which uses it to show loading, error and empty states.
     */
    private Loading loading;

    /**
     * The list of search results
     */
    private List<UserProfile> searchResults = new ArrayList<UserProfile>();
    /**
     * The task of search
     */
    private AsyncTask searchTask;

    /**
     * The cached contact list for search.
     */
    private static List<UserProfile> contactList;

    /**
     * The pop up menu
     */
    private PopupWindow popupMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends);
        initTitleBar();

        searchInput = (EditText) findViewById(R.id.friend_search);
        searchCancel = (TextView) findViewById(R.id.friend_search_cancel);

        listView = (XListView) findViewById(R.id.friends_grid_view);

        loading = new Loading(this);

        // While the adapter has zero rows, the list shows the Loading view in their place.
        listView.setEmptyView(loading.getLoadingView(this));

        // Building the adapter starts its contact request at once, and the adapter calls setHead
        // on this activity when that request ends.
        final FriendsViewAdapter adapter = new FriendsViewAdapter(this, listView, loading);
        listView.setAdapter(adapter);
        // Pulling is off because the adapter gets every contact in one request and its loadMore
        // does nothing.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                final String keyword = searchInput.getText().toString();
                if (keyword == null) {
                    adapter.setProfileList(contactList);
                    adapter.notifyDataSetChanged();
                } else {
                    if (searchTask != null) {
                        // AsyncTask skips onPostExecute for a cancelled task, so an older, slower
                        // search cannot overwrite newer results.
                        searchTask.cancel(true);
                    }
                    searchTask = new AsyncTask() {
                        // Matches collect into this task's own list; the shown list is swapped for
                        // it on the main thread, where the list is told.
                        private List<UserProfile> matches = new ArrayList<UserProfile>();

                        @Override
                        protected Object doInBackground(Object[] params) {
                            // Only the first search fetches from the server; if that fetch fails,
                            // the cache stays null and the next search tries again.
                            if (contactList == null) {
                                try {
                                    contactList = RestApiManager.getContacts().getContacts();
                                } catch (NullPointerException e) {
                                    // The request failed and returned no response.
                                    return null;
                                }
                            }
                            for (UserProfile userProfile : contactList) {
                                // This is a case-sensitive substring test on the trimmed text;
                                // clearing the field gives "", which every name contains, so all
                                // contacts come back.
                                if (userProfile.getBasic_info().getName().contains(keyword.trim())) {
                                    matches.add(userProfile);
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            super.onPostExecute(o);
                            // The adapter gets this task's own list, so no list is changed on the
                            // main thread while the background thread fills it.
                            searchResults = matches;
                            adapter.setProfileList(searchResults);
                            adapter.notifyDataSetChanged();
                            // When nothing matched, the Loading view switches to its
                            // finished-and-empty state with the fixed message.
                            if (searchResults == null || searchResults.size() < 1) {
                                loading.loadingFinishNull("无更多好友");
                            }
                        }
                    };
                    // doInBackground ignores its parameters, so the argument given here has no
                    // effect.
                    searchTask.execute("");
                }

            }
        });
        searchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting "" fires afterTextChanged, which runs a new search that matches every
                // cached contact.
                searchInput.setText("");
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
    }

    /**
     * The adapter calls this when its load ends, with "" or a count such as "(12)", which gives
     * the title 联系人(12).
     */
    public void setHead(String text) {
        TextView head = (TextView) findViewById(R.id.head);
        head.setText("联系人" + text);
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
        head.setText("联系人");
        ImageView menuButton = (ImageView) findViewById(R.id.right_image);
        // Only this screen shows the right-hand menu button; SearchFriendsActivity leaves it as
        // is.
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setImageResource(R.drawable.contact_menu);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });
    }

    private void showMenu(View v) {
        // The popup is built on the first tap and reused after that.
        if(popupMenu == null){
            popupMenu = DialogFactory.getListItemPupup(this, new String[]{"添加呼啦圈好友"}, new DialogFactory.MyPupupclicklistener() {
                @Override
                public void onClick(PopupWindow window, int position) {
                    // The popup has only one item, so only position 0 does anything.
                    if (position == 0) {
                        Intent intent = new Intent(FriendsActivity.this, SearchFriendsActivity.class);
                        startActivity(intent);
                        popupMenu.dismiss();
                    }
                }
            });
        }

        // A tap while the popup is already open leaves it as it is.
        if(!popupMenu.isShowing()){
            popupMenu.showAsDropDown(v);
        }
    }

}
