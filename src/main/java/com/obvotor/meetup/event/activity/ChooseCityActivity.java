/*
 * Shows the city names from a string-array resource and returns the one tapped to the caller
 * before closing.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotor.meetup.R;

/**
 * Lists the cities of the "cities" string-array. The chosen one is returned as the "city" extra,
 * which EditPersonalDetailActivity reads on request 203.
 */
public class ChooseCityActivity extends Activity {

	private void initTitleBar() {
		ImageView imageBack = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.head);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing without setResult leaves the caller with RESULT_CANCELED and no "city"
				// extra.
				finish();
			}
		});
		title.setText("选择城市");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city);
		initTitleBar();
		// Final so the click listener can read it; the adapter shows this same array, so a row
		// position indexes it directly.
		final String[] cities = getResources().getStringArray(R.array.cities);
		ListView cityList = (ListView) findViewById(R.id.city_list);
		cityList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("city", cities[position]);
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

}
