/*
 * Adapts a string array to a list in a dialog, with one inflated dialog_item row per string. Rows
 * are styled by position so the list looks like a single rounded card.
 */
package com.obvotor.meetup.util.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvotor.meetup.R;

public class DialogAdapter extends BaseAdapter {

	Context context;
	
	String[] items;
	
	public DialogAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		View itemView = inflater.inflate(R.layout.dialog_item, null);
		
		TextView textView = (TextView)itemView.findViewById(R.id.dialog_view_item);
		
		textView.setText(items[position]);
		
		// With three items, rows 0, 1 and 2 get top corners, none and bottom corners. A single
		// item is rounded on all sides. An empty array never reaches getView, since getCount is
		// zero.
		if (items.length > 1) {
			if (position == 0) {
				itemView.setBackgroundResource(R.drawable.top_corner);
			} else if (position == (items.length - 1)) {
				itemView.setBackgroundResource(R.drawable.bottom_corner);
			} else {
				itemView.setBackgroundResource(R.drawable.no_corner);
			}
		} else if(items.length == 1){
			itemView.setBackgroundResource(R.drawable.corner5);
		}

		return itemView;
	}

}
