/*
 * Drives a loading placeholder made of an animated image and a text label inside a container view.
 * One of the getLoadingView overloads, or getInitView, must run first: each finds the container
 * and its two children and stores them in fields, and every later method uses those fields, so
 * calling loading, initNull, the finish methods or loadingError before then throws a
 * NullPointerException. loading shows the animated image and the text, the finish methods hide the
 * image and show a message, and loadingError also makes the text and the container call a
 * ClickRefresh when tapped.
 */
package com.obvotor.meetup.model;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvotor.meetup.R;

public class Loading {

	private ImageView loading_iv;
	private TextView loading_tv;
	private View view;
	/**
	 * Used only to load the animation resources.
	 */
	private Context mContext;

	public Loading(Context mContext) {
		this.mContext = mContext;
	}

	/*
	 * 从根视图中取得加载视图并开始动画
	 */
	public View getLoadingView(View root) {
		// Looks up the default loading container under root; if it or loading_iv is missing, a
		// lookup returns null and the next call on it throws.
		view = root.findViewById(R.id.loading);
		loading_tv = (TextView) view.findViewById(R.id.loading_tv);
		loading_iv = (ImageView) view.findViewById(R.id.loading_iv);
		// The View overloads use the my_rotate animation while the Activity overloads use loading;
		// the linear interpolator keeps the animation rate constant, with no easing at start or
		// end.
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.my_rotate);
		animation.setInterpolator(new LinearInterpolator());
		loading_iv.startAnimation(animation);
		return view;
	}

	/*
	 * 从根视图中按指定id取得加载视图并开始动画
	 */
	public View getLoadingView(View root, int Resid) {
		// Same as the one-argument form, but the container is found by a caller-chosen id.
		view = root.findViewById(Resid);
		loading_tv = (TextView) view.findViewById(R.id.loading_tv);
		loading_iv = (ImageView) view.findViewById(R.id.loading_iv);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.my_rotate);
		animation.setInterpolator(new LinearInterpolator());
		loading_iv.startAnimation(animation);
		return view;
	}
	
	/*
	 * 从Activity中取得加载视图并开始动画
	 */
	public View getLoadingView(Activity activity) {
		view = activity.findViewById(R.id.loading);
		loading_tv = (TextView) view.findViewById(R.id.loading_tv);
		loading_iv = (ImageView) view.findViewById(R.id.loading_iv);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
		animation.setInterpolator(new LinearInterpolator());
		loading_iv.startAnimation(animation);
		return view;
	}
	/*
	 * 从Activity中按指定id取得加载视图并开始动画
	 */
	public View getLoadingView(Activity activity, int Resid) {
		view = activity.findViewById(Resid);
		loading_tv = (TextView) view.findViewById(R.id.loading_tv);
		loading_iv = (ImageView) view.findViewById(R.id.loading_iv);
		Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
		animation.setInterpolator(new LinearInterpolator());
		loading_iv.startAnimation(animation);
		return view;
	}

	/**
	 * 加载初始化
	 */
	public View getInitView(Activity activity) {
		// Finds the views without starting any animation and leaves both children invisible until
		// a later loading call.
		view = activity.findViewById(R.id.loading);
		loading_tv = (TextView) view.findViewById(R.id.loading_tv);
		loading_iv = (ImageView) view.findViewById(R.id.loading_iv);
		loading_iv.setVisibility(View.INVISIBLE);
		loading_tv.setVisibility(View.INVISIBLE);
		return view;
	}

	/**
	 * Callback that runs when the text or the container is tapped after loadingError.
	 */
	public interface ClickRefresh {
		void onclick();
	}

	/**
	 * 加载初始化
	 */
	public void initNull() {
		// Needs a prior getLoadingView or getInitView call, because the view fields are null until
		// then.
		loading_iv.clearAnimation();
		loading_iv.setVisibility(View.INVISIBLE);
		loading_tv.setVisibility(View.INVISIBLE);
	}

	/*
	 * 加载数据
	 */
	public void loading(String info) {
		// isShown is false while the view or any ancestor is hidden, so the image is made visible
		// and its animation restarted only in that case; an image that is already showing keeps
		// its running animation.
		if (loading_iv.isShown() == false) {
			loading_iv.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.loading);
			animation.setInterpolator(new LinearInterpolator());
			loading_iv.clearAnimation();
			loading_iv.startAnimation(animation);
		}
		if (loading_tv.isShown() == false) {
			loading_tv.setVisibility(View.VISIBLE);
		}
		loading_tv.setText(info);
		// Clearing both listeners also drops any refresh listener set earlier by loadingError.
		loading_tv.setOnClickListener(null);// 加载中无法被点击
		view.setOnClickListener(null);// 加载中无法被点击
	}

	/*
	 * 加载完成,界面的data不为null
	 */
	public void loadingFinishNotNull(String info) {
		if (loading_tv.isShown() == false) {
			loading_tv.setVisibility(View.VISIBLE);
		}
		if (loading_iv.isShown() == false) {
			loading_iv.setVisibility(View.VISIBLE);
		}
		// Showing the image and then clearing and hiding it always ends with the text visible and
		// the image GONE, taking no layout space, whatever the earlier state was.
		loading_iv.clearAnimation();
		loading_iv.setVisibility(View.GONE);
		loading_tv.setText(info);
		loading_tv.setOnClickListener(null);// 无法被点击
		view.setOnClickListener(null);// 无法被点击
	}

	/*
	 * 加载完成,界面的data为null
	 */
	public void loadingFinishNull(String info) {
		// Its body matches loadingFinishNotNull step for step.
		if (loading_tv.isShown() == false) {
			loading_tv.setVisibility(View.VISIBLE);
		}
		if (loading_iv.isShown() == false) {
			loading_iv.setVisibility(View.VISIBLE);
		}
		loading_iv.clearAnimation();
		loading_iv.setVisibility(View.GONE);
		loading_tv.setText(info);
		loading_tv.setOnClickListener(null);// 无法被点击
		view.setOnClickListener(null);// 无法被点击
	}

	/*
	 * 加载数据出错,设置点击listener,点击刷新
	 */
	public void loadingError(String info, final ClickRefresh clickRefresh) {
		if (loading_tv.isShown() == false) {
			loading_tv.setVisibility(View.VISIBLE);
		}
		if (loading_iv.isShown() == false) {
			loading_iv.setVisibility(View.VISIBLE);
		}
		loading_iv.clearAnimation();
		loading_iv.setVisibility(View.GONE);
		loading_tv.setText(info);
		// The text and the whole container both call clickRefresh, so a tap anywhere on the
		// container runs it; clickRefresh must not be null, or the tap throws.
		loading_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRefresh.onclick();
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickRefresh.onclick();
			}
		});
	}
}
