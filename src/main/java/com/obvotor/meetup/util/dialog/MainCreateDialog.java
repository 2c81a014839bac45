/*
 * Shows a dimmed sheet anchored at the bottom, with three create actions (event, collection and
 * yue) plus a cancel control. onCreate wires every control to onClick. onClick closes the dialog
 * and, for an action, launches the matching screen 400 ms later through a shared Handler. The
 * dismiss methods offer an alternative animated exit: the other buttons slide up, the chosen one
 * follows 200 ms later, and when its animation ends the dialog closes and the screen opens.
 */
package com.obvotor.meetup.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvotor.meetup.R;
import com.obvotor.meetup.appointment.CreateAppointmentActivity;
import com.obvotor.meetup.event.activity.CreateEventActivity;
import com.obvotor.meetup.util.Screen;

public class MainCreateDialog extends Dialog implements View.OnClickListener{

	/**
	 * Assigned in onCreate; onClick and the window setup go through it.
	 */
	MainCreateDialog self;

	private Context context;

	public MainCreateDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}
	
	private LinearLayout containerView;
	
	private LinearLayout addEventButton;
	private LinearLayout addCollectionButton;
	private LinearLayout addYueButton;

	private ImageView cancelButton;
	
	/**
	 * Built with the Looper of the constructing thread, so the dialog must be created on a thread
	 * that has one, normally the main thread. Every delayed launch posts to it.
	 */
	private Handler handler = new Handler();

	@Override
	public void onClick(View v) {
		// Every branch dismisses first. The three actions then start their screen 400 ms later
		// through the handler, after the dialog has begun closing.
		switch (v.getId()) {
		case R.id.cancel : 
			self.dismiss();
			break;
		case R.id.main_add_collection_btn :
			self.dismiss();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The picker is reached through an implicit action, so startActivity throws
					// ActivityNotFoundException if no installed app handles it.
					Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
					context.startActivity(intent);
				}
			}, 400);
			break;
		case R.id.main_add_event_btn:
			self.dismiss();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(context.getApplicationContext(), CreateEventActivity.class);
					context.startActivity(intent);
				}
			}, 400);
			break;
		case R.id.main_add_yue_btn:
			self.dismiss();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent intent = new Intent(context.getApplicationContext(), CreateAppointmentActivity.class);
					context.startActivity(intent);
				}
			}, 400);
			break;
		// A tap on the background container closes the sheet, just as cancel does.
		case R.id.main_create_container :
			self.dismiss();
			break;


		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_add_fragment);

		self = this;
		
		
		containerView = (LinearLayout)findViewById(R.id.main_create_container);
		containerView.setOnClickListener(this);

		addEventButton = (LinearLayout)findViewById(R.id.main_add_event_btn);
		addEventButton.setOnClickListener(this);
		addCollectionButton = (LinearLayout)findViewById(R.id.main_add_collection_btn);
		addCollectionButton.setOnClickListener(this);
		addYueButton = (LinearLayout)findViewById(R.id.main_add_yue_btn);
		addYueButton.setOnClickListener(this);

		cancelButton = (ImageView)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);

		Window window = this.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialogstyle);

		self.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		WindowManager.LayoutParams lp = self.getWindow().getAttributes();

		// The height is a fixed 504 pixels, not scaled by density; the width is the full display
		// width in pixels.
		lp.height = 504;
		lp.width = context.getResources().getDisplayMetrics().widthPixels;

		self.getWindow().setAttributes(lp);


	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * The event and collection buttons start sliding at 0 ms and yue at 200 ms. Yue's 400 ms
	 * animation ends near 600 ms, when the dialog closes and the appointment screen opens.
	 */
	public void dismissYue() {
		addEventButton.startAnimation(createSlideOutAnimation());
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				addYueButton.startAnimation(createSlideOutAnimationWithListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mydismiss();
						Intent intent = new Intent(context.getApplicationContext(), CreateAppointmentActivity.class);
						context.startActivity(intent);
					}
				}));
			}
		}, 200);
		addCollectionButton.startAnimation(createSlideOutAnimation());
	}
	
	/**
	 * Slides the whole container away and closes the dialog once the animation ends; no screen is
	 * launched.
	 */
	public void dismissBg() {
		containerView.startAnimation(createSlideOutAnimationWithListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mydismiss();
			}
		}));
	}


	public void dismissEvent() {
		addYueButton.startAnimation(createSlideOutAnimation());
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				addEventButton.startAnimation(createSlideOutAnimationWithListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mydismiss();
						Intent intent = new Intent(context.getApplicationContext(), CreateEventActivity.class);
						context.startActivity(intent);
					}
				}));
			}
		}, 200);
		addCollectionButton.startAnimation(createSlideOutAnimation());
	}
	
	public void dismissColl() {
		addEventButton.startAnimation(createSlideOutAnimation());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				addCollectionButton.startAnimation(createSlideOutAnimationWithListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mydismiss();
						Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
						context.startActivity(intent);
					}
				}));
			}
		}, 200);
		addYueButton.startAnimation(createSlideOutAnimation());
}

	/**
	 * Calls Dialog.dismiss directly; the animation listeners use it to close the dialog once
	 * sliding ends.
	 */
	public void mydismiss() {
		super.dismiss();
	}
	
	/**
	 * Moves the view up by half the screen height plus the collection button's measured height. On
	 * a 1920 px screen with a 200 px button, that is -1160 px. Fill-after keeps the view at its
	 * end position.
	 */
	private Animation createSlideOutAnimation() {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				0 - Screen.getScreenHeight(context) / 2 - addCollectionButton.getMeasuredHeight());
			    
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(400);
		animation.setRepeatCount(0);
		return animation;
	}
	
	/**
	 * Travels a full screen height plus the button height, -2120 px in the same example. The
	 * listener fires when the 400 ms are over.
	 */
	private Animation createSlideOutAnimationWithListener(Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
				0 - Screen.getScreenHeight(context) - addCollectionButton.getMeasuredHeight());
			    
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setFillAfter(true);
		animation.setDuration(400);
		animation.setRepeatCount(0);
		animation.setAnimationListener(listener);
		return animation;
	}
	
	
}
