package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Sets no content view, so this screen shows an empty window.
 */
public class ChooseCityActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
