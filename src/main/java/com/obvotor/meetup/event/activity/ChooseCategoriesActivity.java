/*
 * Lets the user choose event categories from a list cached in CommonData, which is fetched once
 * through RestApiManager when the cache is empty. The starting selection depends on the "from"
 * extra: mode 1 copies the ids passed in "category_list", and mode 2 loads the current user's
 * hobbies from the server. The grid adapter gets the shared category list and the selectedIds set.
 * On confirm, each category's checked flag is folded into the selected ids and names. Mode 2 also
 * saves them as the user's hobbies, and the result goes back with result code 2.
 */
package com.obvotor.meetup.event.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.CommonData;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.Category;
import com.obvotor.meetup.model.UpdateHobbyRequest;
import com.obvotor.meetup.model.UserHobbyDetail;
import com.obvotor.meetup.model.UserProfile;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.CategoryItemClickListener;
import unnamed.HobbyAdapter;

public class ChooseCategoriesActivity extends Activity {
	/**
	 * The same list object as CommonData's cached categories, exposed through getList, so any
	 * checked flags set on it outlive this activity.
	 */
	private static List<Category> categories;
	/**
	 * Hash sets, so an id or name added twice is kept once; the same selectedIds object is handed
	 * to the adapter.
	 */
	private HashSet<Integer> selectedIds = new HashSet<Integer>();
	private HashSet<String> selectedNames = new HashSet<String>();
	/**
	 * 0 when the extra is absent (no preselection), 1 for ids passed in the intent, 2 for the
	 * user's saved hobbies, which are also written back on confirm.
	 */
	private int from;
	private Context context;

	public static List<Category> getList() {
		return categories;
	}

	private void initTitleBar() {
		ImageView imageBack = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.head);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title.setText("选择分类");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_categories);
		initTitleBar();
		context = this;
		
		if(CommonData.categories==null) {
			CommonData.categories = RestApiManager.getCategory();
			// Returning here leaves the screen open with no adapter and no confirm handler
			// attached.
			if(CommonData.categories==null) {
				Toast.makeText(getApplicationContext(), R.string.check_your_internet, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		categories = CommonData.categories.getCategories();
		// The cached categories keep the checked flags of an earlier opening: start unchecked.
		for (Category category : categories) category.setChecked(false);
		
		Intent intent = getIntent();
		from = intent.getIntExtra("from", 0);
		if (from == 1) {
			selectedIds.addAll(intent.getIntegerArrayListExtra("category_list"));
		} else if (from == 2) {
			UserProfile userProfile = RestApiManager.getUserProfile(Profile.getUser().getId());
			if (userProfile == null) {
				Toast.makeText(getApplicationContext(), R.string.check_your_internet, Toast.LENGTH_SHORT).show();
				return;
			}
			// Names are collected along with ids so the result carries names for hobbies even if
			// the user changes nothing.
			for (UserHobbyDetail hobby : userProfile.getHobbies()) {
				selectedIds.add(hobby.getCategory_info().getId());
				selectedNames.add(hobby.getCategory_info().getName());
			}
		}

		GridView categoriesView = (GridView) findViewById(R.id.event_category_grid);
		categoriesView.setAdapter(new HobbyAdapter(this, categories, selectedIds));
		categoriesView.setOnItemClickListener(new CategoryItemClickListener());
		Button btn = (Button) findViewById(R.id.choose_category);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Only ids present in the category list are added or removed. Example: seeded {3,
				// 7}, list holds 3 unchecked and no 7, giving {7}.
				if (categories.size() != 0) {

					for (Category category : categories)

						if (category.isChecked()) {
							selectedIds.add(category.getId());
							selectedNames.add(category.getName());
						} else {
							selectedIds.remove(category.getId());
							selectedNames.remove(category.getName());
						}

					Log.v("!!!!", selectedNames.toString());
				}

				if (from == 2) {
					UpdateHobbyRequest uhr = new UpdateHobbyRequest();
					uhr.setAccess_token(Profile.getUser().getToken());
					uhr.setHobby_ids(selectedIds);
					// On failure the activity stays open with the selection intact, so confirm can
					// be pressed again.
					if (!RestApiManager.updateHobby(uhr)) {
						Toast.makeText(getApplicationContext(), R.string.update_hobby_failed, Toast.LENGTH_SHORT).show();
						return;
					} else {
						Toast.makeText(getApplicationContext(), R.string.update_hobby_success, Toast.LENGTH_SHORT).show();
					}
				}

				Intent intent = new Intent(ChooseCategoriesActivity.this, CreateEventActivity.class);
				// The id and name lists come from two separate hash sets, so their orders are
				// independent of each other.
				intent.putIntegerArrayListExtra("category_id_result", new ArrayList<Integer>(selectedIds));
				intent.putStringArrayListExtra("category_name_result", new ArrayList<String>(selectedNames));
				// Result code 2 rather than RESULT_OK; the caller has to test for 2.
				setResult(2, intent);
				finish();
			}
		});
	}

}
