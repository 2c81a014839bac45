/*
 * Lists the privileges tied to point levels in a GridView and marks each one as locked or unlocked
 * for a given level. The constructor starts an AsyncTask that fetches the privilege list from
 * RestApiManager off the main thread. In onPostExecute the task replaces levelAuths and redraws
 * the grid. getView then compares the threshold of the supplied pointLevel against the threshold
 * it looks up in pointLevels for each privilege's level name.
 */
package com.obvotor.meetup.integral.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.LevelAuth;
import com.obvotor.meetup.model.PointLevel;

import java.util.List;

public class IntegralLevelAuthAdapter extends BaseViewAdapter {
	private GridView gridView;
	private Activity activity;
	private PointLevel pointLevel;
	private List<PointLevel> pointLevels;
	private List<LevelAuth> levelAuths;
	public AsyncTask task;

	public IntegralLevelAuthAdapter(Activity activity, GridView gridView,
			PointLevel pointLevel, List<PointLevel> pointLevels) {
		this.activity = activity;
		this.gridView = gridView;
		this.pointLevel = pointLevel;
		this.pointLevels = pointLevels;
		exeTask();
	}

	public void exeTask() {
		// A running fetch is cancelled before a new one starts, so only the latest result replaces
		// the list.
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		task = new AsyncTask<Void, Void, List<LevelAuth>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected List<LevelAuth> loadData(Void... params) {
				return RestApiManager.getLevelAuthList();
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			protected void handleCancel(List<LevelAuth> result) {
				super.onCancelled(result);
			}

			protected void handlePostExecute(List<LevelAuth> result) {
				super.onPostExecute(result);
				// The fetched list replaces the old one wholesale. A null result leaves the grid
				// empty, because getCount treats null as zero rows.
				levelAuths = result;
				notifyDataSetChanged();
			}

			@Override
			protected List<LevelAuth> doInBackground(Void... params) {
				return loadData(params);
			}

			@Override
			protected void onCancelled(List<LevelAuth> result) {
				handleCancel(result);
			}

			@Override
			protected void onPostExecute(List<LevelAuth> result) {
				handlePostExecute(result);
			}
		}.execute();
	}

	/** Adapter接口区 */
	@Override
	public int getCount() {
		return levelAuths == null ? 0 : levelAuths.size();
	}

	@Override
	public Object getItem(int position) {
		return levelAuths == null ? null : levelAuths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return levelAuths == null ? 0 : levelAuths.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A failure while binding is printed, and the view is returned as far as it was filled.
		try {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.integral_level_auth_item, null);
			}

			ImageView integral_level_auth_iv = (ImageView) convertView
					.findViewById(R.id.integral_level_auth_iv);
			TextView integral_level_auth_desc = (TextView) convertView
					.findViewById(R.id.integral_level_auth_desc);
			LevelAuth levelAuth = levelAuths.get(position);
			// A privilege counts as unlocked when the user's level threshold reaches the threshold
			// of the level named in the privilege.
			int authPoint = 0;
			// Each entry whose name equals the privilege's level overwrites authPoint, so the last
			// match wins. With no match, authPoint stays 0, and any non-negative user threshold
			// shows the privilege as unlocked. For example, a user level at 500 checked against a
			// privilege level at 1000 gets the locked icon.
			for (PointLevel level : pointLevels) {
				if (level.getName().equals(levelAuth.getLevel())) {
					authPoint = level.getPoint();
				}
			}
			if (pointLevel.getPoint() >= authPoint) {
				integral_level_auth_iv.setImageResource(R.drawable.integral_unlocked);
			} else {
				integral_level_auth_iv.setImageResource(R.drawable.integral_locked);
			}
			integral_level_auth_desc.setText(levelAuth.getAuth());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;

	}
}
