/*
 * Shows a pull-to-refresh XListView of private event items through a PrivateGridViewAdapter, and
 * opens screens for picking images, quick sharing a photo and creating an event. onCreateView must
 * run first, because it builds the list, the Loading view, the Handler and the first adapter.
 * onRefresh, onLoadMore and onActivityResult then replace or extend that adapter. Refresh and
 * load-more act only after a 2000 ms delay on the Handler, and onDestroyView drops any delayed
 * work still waiting. The fragment passes itself to each adapter, which calls loadfinsh so pull-up
 * loading can be turned off when few items exist.
 */
package com.obvotor.meetup.event.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.event.activity.CreateEventActivity;
import com.obvotor.meetup.event.activity.QuickShareActivity;
import com.obvotor.meetup.event.adapter.PrivateGridViewAdapter;
import com.obvotor.meetup.model.Loading;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class PrivateFragmentOld extends Fragment implements
        PrivateGridViewAdapter.LoadFinshListener,XListView.IXListViewListener{
    /**
     * Request code checked in onActivityResult for a captured photo result.
     */
    private static final int CAMERA = 0;
    private XListView listView;
    private static String TAG = "PrivateFragment";
    // 控制刷新
    private Handler handler;
    private PrivateGridViewAdapter adapter;
    /**
     * Fallback photo Uri, read when the result intent carries no data Uri.
     */
    private Uri cameraUri;

    private Loading loading;

    /**
     * Stops both the pull-down and the pull-up indicators, so whichever gesture started the work
     * is finished, and sets the header's last-refresh label to "刚刚" (just now).
     */
    private void resetRefreshState() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // After 2000 ms, builds a new adapter with the flag false (onCreateView passes true)
        // instead of reusing the old one, then ends the indicators.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter = new PrivateGridViewAdapter(listView.getContext(),PrivateFragmentOld.this,false,loading,PrivateFragmentOld.this);
                listView.setAdapter(adapter);
                resetRefreshState();
            }

        }, 2000);
    }

    @Override
    public void onLoadMore() {
        // Asks the current adapter to append more items, which needs the adapter set in
        // onCreateView, then ends the indicators.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.loadMore();
                resetRefreshState();
            }
        }, 2000);
    }

    public void onResume(){
        super.onResume();
        // Each return to the fragment schedules a delayed rebuild, so the list shows changes made
        // in screens it opened.
        onRefresh();
    }

    @Override
    public void onDestroyView() {
        // Removing every pending callback keeps the delayed runnables from touching listView after
        // its view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /*
            创建子View
         */
        //布局载入
        View view = inflater.inflate(R.layout.private_grid, container, false);

        //下拉刷新组件载入
        listView = (XListView) view.findViewById(R.id.private_grid_view);
        //设置上拉
        listView.setPullLoadEnable(true);
        //loading任务
        loading = new Loading(this.getActivity());

        // The Loading view stands in for the list while the adapter has no rows.
        listView.setEmptyView(loading.getLoadingView(view));
        listView.setXListViewListener(this);
        handler = new Handler();
        // The fragment is passed twice: once as the owning Fragment and once as the listener that
        // receives loadfinsh.
        adapter = new PrivateGridViewAdapter(listView.getContext(),this,true,loading,this);
        listView.setAdapter(adapter);

        Button button = (Button) view.findViewById(R.id.quick_share);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(v)) {
                    // Request code 200 matches the onActivityResult branch that reads the
                    // "all_path" extra.
                    Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
                    startActivityForResult(intent, 200);
                }


            }
        });

        LinearLayout createEventLayout = (LinearLayout) view.findViewById(R.id.private_create_event);
        createEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.equals(v)) {

                    Intent intent = new Intent(PrivateFragmentOld.this.getActivity().getApplicationContext(), CreateEventActivity.class);
                    startActivity(intent);

                }

            }
        });

        return view;

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Prefers the Uri in the result intent and falls back to cameraUri. A null, unresolvable
        // Uri, or any other lookup failure, ends in the toast below.
        if (requestCode == CAMERA && resultCode == getActivity().RESULT_OK) {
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
            String photoPath = "";
            // Any exception while resolving the path shows a toast and returns without opening
            // QuickShareActivity.
            try {
                photoPath = getPathFromUri(uri);
            } catch (Exception e) {
                Log.v("Quick Share", e.getStackTrace().toString());
                Toast.makeText(getActivity().getApplicationContext(), "拍照失败，请重试！", Toast.LENGTH_SHORT).show();
                // 拍照失败
                return;
            }
            Intent intent = new Intent(getActivity(),QuickShareActivity.class);
            intent.putExtra("photo",photoPath);
            startActivity(intent);
        }else if(requestCode == 200 && resultCode == getActivity().RESULT_OK){
            // Expects a String array extra named "all_path" and toasts its first entry.
            String[] all_path = data.getStringArrayExtra("all_path");

            new ArrayList<>();

            Toast.makeText(getActivity().getApplicationContext(),all_path[0],Toast.LENGTH_SHORT).show();

        }else if(requestCode == 100 && resultCode == Activity.RESULT_OK){
            // Request code 100 rebuilds the adapter at once, without the 2000 ms delay used by
            // onRefresh.
            adapter = new PrivateGridViewAdapter(listView.getContext(),this,false,loading,this);
            listView.setAdapter(adapter);
            resetRefreshState();

        }
    }

    /*
        根据内容提供者地址获取绝对路径地址
     */
    private String getPathFromUri(Uri uri) {
        // Queries the MediaStore DATA column for the Uri and reads it from the first row. The
        // finally block closes the cursor even when the column lookup throws.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null,
                null, null);
        try {
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Only turns pull-up loading off. It is turned on again only when onCreateView runs. For
     * example, a static list of 2 items disables it, while 3 or more leave it unchanged.
     */
    private void updatePullLoadState(){
        if(PrivateGridViewAdapter.eventInviteItemList != null
                && PrivateGridViewAdapter.eventInviteItemList.size() < 3){
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * Callback from the adapter after it finishes loading.
     */
    @Override
    public void loadfinsh() {
        updatePullLoadState();
    }
}
