/*
 * Shows public events in a pull-to-refresh staggered grid, with a row of tag filters above it.
 * onCreateView binds views through ButterKnife, registers for refresh callbacks, builds the first
 * PublicGridViewAdapterNew and queues loadSystemTags on MyThreadPool. The fetched tags come back
 * through tagHandler, which hides the tag row before showTags fills it. Pulling down or picking a
 * tag builds a new adapter for that tag and keyword, while pulling up asks the current adapter to
 * load more. The adapter field is replaced by each of these paths, so later calls always act on
 * the newest adapter.
 */
package com.obvotor.meetup.event.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.activity.QuickShareActivity;
import com.obvotor.meetup.event.adapter.PublicGridViewAdapterNew;
import com.obvotor.meetup.model.EventTag;
import com.obvotor.meetup.model.Loading;
import com.obvotor.meetup.util.MyThreadPool;
import com.obvotor.meetup.util.PullToRefreshStaggeredGridView;
import com.etsy.android.grid.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class PublicFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<StaggeredGridView>{
    private StaggeredGridView gridView;

    /**
     * Filled from R.string.all by the binding class. It is both the label of the first tag and the
     * value that selects no tag filter.
     */
    @BindString(R.string.all)
    String all;
    private static String TAG = "PublicFragment";

    private static final int GALLERY = 1;
    private Uri cameraUri;

    private PublicGridViewAdapterNew adapter;

    private PullToRefreshStaggeredGridView pullToRefreshView;

    protected ImageView loading_iv;
    protected TextView loading_tv;
    protected static PopupWindow window;

    private PublicFragment self;


    private Loading loading;

    public PublicFragment(){

    }

    /**
     * Handler tied to the Looper of the thread that creates the fragment. loadSystemTags sends to
     * it from a pool thread, so the tag views change on this handler's thread.
     */
    private Handler tagHandler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            hideTagLayout();

            List<EventTag> tags = (List<EventTag>)msg.obj;

            showTags(tags);
        }
    };

    /**
     * Any message builds a new unfiltered adapter with the current keyword.
     */
    private Handler adapterHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            adapter = new PublicGridViewAdapterNew(gridView, null, keyword, pullToRefreshView, loading);
        }
    };

    /**
     * Passed unchanged into every adapter built in this class.
     */
    private String keyword;

    @BindView(R.id.tag_layout1)
    LinearLayout tag1_ll;

    /**
     * For a non-empty list, shows the row and prepends an "all" tag, so index 0 means no filter
     * and starts highlighted. For example, 3 fetched tags give 4 views with the first marked red.
     * An empty list inflates nothing and leaves the row hidden. The caller's list is modified in
     * place.
     */
    private void showTags(List<EventTag> tags) {
        int cnt = tags.size();
        if (cnt > 0) {
            // Show the first tag layout.
            tag1_ll.setVisibility(View.VISIBLE);
            EventTag allTag= new EventTag();
            allTag.setName(all);
            tags.add(0, allTag);
            cnt = tags.size();
        }
        for (int i = 0; i < cnt; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(tag1_ll.getContext()).inflate(R.layout.public_grid_tag, null);
            tag1_ll.addView(layout);
            final TextView tv = (TextView) layout.findViewById(R.id.tag_1);
            final View red = layout.findViewById(R.id.tag_red1);
            if (i == 0) {
                red.setVisibility(View.VISIBLE);
            }
            EventTag t = tags.get(i);
            tv.setText(t.getName());
            // The name is stored as the view tag so the click handler can read it back from v.
            tv.setTag(t.getName());
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every red marker before showing this one, so exactly one tag looks
                    // selected.
                    clearTagHighlights();
                    red.setVisibility(View.VISIBLE);
                    String tag = (String) v.getTag();
                    // Choosing the "all" entry passes an empty tag rather than its label.
                    if (all.equals(tag)) {
                        filterByTag("");
                    } else {
                        filterByTag(tag);
                    }
                }
            });
        }
    }

    /**
     * Expects each child of the tag row to contain a tag_red1 view. INVISIBLE keeps that view's
     * space in the layout.
     */
    private void clearTagHighlights() {
        for (int i = 0; i < tag1_ll.getChildCount(); i++) {
            tag1_ll.getChildAt(i).findViewById(R.id.tag_red1).setVisibility(View.INVISIBLE);
        }
    }

    private void hideTagLayout() {
        tag1_ll.setVisibility(View.GONE);
    }

    /**
     * Nulls the old adapter's response and notifies it, so the grid drops the old items before the
     * new tag's adapter is built.
     */
    private void filterByTag(String tag) {
        // Destroy original
        adapter.setEventsResponse(null);
        adapter.notifyDataSetChanged();
        adapter = new PublicGridViewAdapterNew(gridView, tag, keyword, pullToRefreshView, loading);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // Pull-down always builds an adapter with a null tag, whatever tag was last chosen.
        adapter = new PublicGridViewAdapterNew(gridView, null, keyword, pullToRefreshView, loading);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
        // isdomore set means a load is already running, so the pull-up indicator is ended at once.
        // Otherwise the flag is set and a load starts. This method never clears the flag.
        if(adapter.isdomore)
            pullToRefreshView.onRefreshComplete();
        else {
            adapter.isdomore = true;
            adapter.load();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*
                创建子View
             */
        //布局载入
        View view = inflater.inflate(R.layout.public_grid, container, false);
        // Binding must happen before anything reads tag1_ll or all.
        ButterKnife.bind(this, view);
        self = this;

        pullToRefreshView = (PullToRefreshStaggeredGridView) view.findViewById(R.id.public_grid_view);
        // BOTH enables the pull-down and the pull-up callbacks below.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        pullToRefreshView.setOnRefreshListener(this);
        gridView = pullToRefreshView.getRefreshableView();
        Button button = (Button) view.findViewById(R.id.quick_share_public);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(v)) {
                    // Request code 200 matches the onActivityResult branch that reads "all_path".
                    Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                    startActivityForResult(intent, 200);
                }
            }
        });

        loading = new Loading(view.getContext());
        // The Loading view stands in for the grid while the adapter has no items.
        gridView.setEmptyView(loading.getLoadingView(view));

        // Build the adapter and set it.
        adapter = new PublicGridViewAdapterNew(gridView, null, keyword, pullToRefreshView, loading);
        gridView.setAdapter(adapter);
        // Load system tags.
        MyThreadPool.exec(() -> {loadSystemTags();});

        return view;
    }


    /**
     * Runs on a pool thread. A null result sends no message, so the tag row keeps its layout
     * state.
     */
    private void loadSystemTags() {
        List<EventTag> tags = RestApiManager.getSystemTag();
        if (tags != null) {
            Message msg = tagHandler.obtainMessage();
            msg.obj = tags;
            tagHandler.sendMessage(msg);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same Uri choice as the photo path: the intent's data first, then cameraUri.
        if (requestCode == GALLERY && resultCode == getActivity().RESULT_OK) {
            Uri uri = null;
            // 有些机器获取的data为空
            if (data != null && data.getData() != null) {
                uri = data.getData();
            }
            // 保证上面的代码有数据
            if (uri == null) {
                if (cameraUri != null) {
                    uri = cameraUri;
                }
            }
            String photoPath = getPathFromUri(uri);
            Intent intent = new Intent(getActivity(),QuickShareActivity.class);
            intent.putExtra("photo",photoPath);
            startActivity(intent);
        }else if(requestCode == 200 && resultCode == getActivity().RESULT_OK){
            // Expects a String array extra named "all_path" and toasts its first entry.
            String[] all_path = data.getStringArrayExtra("all_path");

            new ArrayList<>();

            Toast.makeText(getActivity().getApplicationContext(),all_path[0],Toast.LENGTH_SHORT).show();

        }
    }

    /*
        根据内容提供者地址获取绝对路径地址
     */
    private String getPathFromUri(Uri uri) {
        // Reads the MediaStore DATA column from the first row for the Uri. The finally block
        // closes the cursor.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null,
                null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
    }

    /**
     * Delegates image release to the current adapter.
     */
    public void releaseImage(){
        adapter.releaseImage();
    }

    /**
     * Notifying the adapter makes visible cells rebind, which reloads their images.
     */
    public void reloadImage(){
        adapter.notifyDataSetChanged();
    }
}
