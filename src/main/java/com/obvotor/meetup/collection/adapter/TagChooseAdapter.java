/*
 * Backs a searchable tag picker. searchTag rebuilds the visible list from the full tag list.
 * Tapping a row returns that tag to whoever started TagChooseActivity and closes it. The visible
 * list always starts with a new tag named after the query, so the user can pick free text as well
 * as an existing tag.
 */
package com.obvotor.meetup.collection.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.activity.TagChooseActivity;
import com.obvotor.meetup.model.EventTag;
import com.obvotor.meetup.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TagChooseAdapter extends BaseAdapter {
    private TagChooseActivity activity;
    private List<EventTag> allTags;
    private List<EventTag> filteredTags;

    public TagChooseAdapter(TagChooseActivity activity,
                            List<EventTag> tags) {
        this.activity = activity;
        this.allTags = tags;
        // A null tag list is treated as empty, so every search shows only the query tag.
        if (this.allTags == null) {
            this.allTags = new ArrayList<>(1);
        }

        if (filteredTags == null) {
            filteredTags = new ArrayList<>(1);
        }

        // An empty query leaves exactly one row: a new tag with an empty name.
        searchTag("");
    }

    @Override
    public int getCount() {
        return filteredTags.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredTags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(activity)
                    .inflate(R.layout.tag_choose_item, null);
        }

        final EventTag tag = filteredTags.get(position);
        TextView name = (TextView) view.findViewById(R.id.tagName);
        name.setText(tag.getName());

        view.setOnClickListener((v) -> onTagClicked(tag, v));

        return view;
    }

    private void onTagClicked(EventTag tag, View v) {
        Intent intent = new Intent();
        intent.putExtra("tag", tag);
        // The caller receives result code 200 with the chosen tag under "tag"; putExtra accepts
        // EventTag only because it is Serializable or Parcelable.
        activity.setResult(200, intent);
        activity.finish();
    }

    public void searchTag(String query) {
        filteredTags.clear();
        filteredTags.add(createTag(query));
        if (StringUtils.isNotEmpty(query)) {
            for (EventTag tag : allTags) {
                // Case-sensitive substring match: "run" matches "running" but not "Run". A tag
                // whose name equals the query appears a second time, after the query tag.
                if (tag.getName().contains(query)) {
                    filteredTags.add(tag);
                }
            }
        }
        notifyDataSetChanged();
    }

    private EventTag createTag(String query) {
        EventTag tag = new EventTag();
        tag.setName(query);
        return tag;
    }
}
