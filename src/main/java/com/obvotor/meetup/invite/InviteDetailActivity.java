/*
 * Shows one invite, chosen by the integer "id" extra, and lets the current user apply to it or
 * quit it, or, as organizer, edit or cancel it. onCreate starts a review call on its own thread,
 * shows a loading dialog and fetches the detail on an AsyncTask. When the fetch returns,
 * initObject binds the view fields, initView fills them and sets up the apply flow, and
 * initToolbar decides whether the header menu appears. Apply, quit and cancel each send a
 * UserInviteRequest with an action string through RestApiManager.updateUserInvite and, on success,
 * update the buttons and report the same action through SocketManager.
 */
package com.obvotor.meetup.invite;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.obvotor.meetup.R;
import com.obvotor.meetup.appointment.ApplyActivity;
import com.obvotor.meetup.common.Constant;
import com.obvotor.meetup.common.InviteTimeCount;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.common.SocketManager;
import com.obvotor.meetup.common.Utils;
import com.obvotor.meetup.event.adapter.BaseViewAdapter;
import com.obvotor.meetup.model.ApplyUser;
import com.obvotor.meetup.model.CreateInvite;
import com.obvotor.meetup.model.GetInviteDetailResponse;
import com.obvotor.meetup.model.InviteQuestion;
import com.obvotor.meetup.model.SimpleResponse;
import com.obvotor.meetup.model.User;
import com.obvotor.meetup.model.UserInviteRequest;
import com.obvotor.meetup.model.invite;
import com.obvotor.meetup.user.UserProfileActivity;
import com.obvotor.meetup.util.Common;
import com.obvotor.meetup.util.DateUtil;
import com.obvotor.meetup.util.dialog.DialogFactory;
import com.twotoasters.android.horizontalimagescroller.widget.HorizontalImageScroller;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InviteDetailActivity extends Activity implements OnClickListener {
	private static String logTag = "InviteDetailActivity";
	
	private static int defaultCount = 1;
	private Context context;
	
	/**
	 * Read from the "id" extra in onCreate, 0 when the extra is absent; used for each request, the
	 * comments screen and the share link.
	 */
	private int inviteId;
	/**
	 * Null until the detail request returns; initToolbar checks for null because onCreate calls it
	 * before the load, and onActivityResult replaces it after an edit.
	 */
	private invite inviteInfo;
	/**
	 * Set true in initView only when the user is the organizer, the invite has a status and that
	 * status isn't "cancelled"; showMenu reads it to pick the menu entries and their meaning.
	 */
	private boolean isOrganizer = false;
	private boolean joined = false;
	/**
	 * Both flags are reset and recomputed on each initView; they decide which inputs the apply
	 * button reveals and what the send button checks.
	 */
	private boolean questionRequired;
	private boolean contactRequired;
	private String replyMessage;
	/**
	 * Either "1人" or "2人", picked in the apply-count dialog; it opens the answer sent by
	 * sendJoinRequest and is shown again after each initView.
	 */
	private String applyCountText = "1人";
	
	private ImageView headMenuView;
	private ImageView portraitView;
	private TextView organizerView;
	private TextView titleView;
	private ProgressBar progressBar;
	private TextView timeLeftView;
	private TextView contentView;
	private TextView attendeeCountView;
	private TextView showAllAttendeeView;
	private HorizontalImageScroller attendeeScroller;
	private TextView questionTextView;
	private LinearLayout questionSection;
	private EditText replyInput;
	private TextView replySendView;
	private EditText contactInput;
	private TextView applyCountView;
	private Button applyButton;
	private Button commentButton;
	private Button checkApplicantsButton;
	private PopupWindow menuPopup;
	private ImageView shareView;
	private TextView loadMoreCommentView;
	private Button addCommentButton;
	private LinearLayout bottomSection;
	private LinearLayout replyLayout;
	

	/**
	 * Created once and reused, so a contact set on an earlier attempt stays on the request when a
	 * later send skips setContact.
	 */
	private UserInviteRequest joinRequest = new UserInviteRequest();
	/**
	 * Replaced by a fresh request on each quit.
	 */
	UserInviteRequest quitRequest = new UserInviteRequest();
	
	/**
	 * Created on the first showLoading and kept for later calls.
	 */
	Dialog loadingDialog = null;
	
	/**
	 * Sends the apply action for the current user and this invite. On success the apply button
	 * becomes an unclickable "等待审核", the reply area closes and the header menu is shown so the
	 * applicant can quit. On failure the apply and comment buttons that the apply click hid are
	 * shown again.
	 */
	protected void sendJoinRequest(){

		if (contactRequired) {
			joinRequest.setContact(contactInput.getText().toString());
		}
		// The answer is "count | message": "2人" and "hi" give "2人 | hi". replyMessage is only set
		// when a question is required, so otherwise Java string concatenation writes it as
		// "null", e.g. "1人 | null".
		joinRequest.setAnswer(applyCountText + " | " + replyMessage);
		joinRequest.setAction("apply");
		joinRequest.setUser_id(Profile.getUser().getId());
		joinRequest.setInvite_id(inviteId);
		// The call returns a response directly; a null response and an unsuccessful one both take
		// the failure branch.
		SimpleResponse response = RestApiManager.updateUserInvite(joinRequest);
		if (response != null && response.isSuccess()) {
			Common.hideSoftInput(context, contactInput.getApplicationWindowToken());
			applyButton.setVisibility(View.VISIBLE);
			applyButton.setText("等待审核");
			applyButton.setClickable(false);
			replyLayout.setVisibility(View.GONE);
			headMenuView.setVisibility(View.VISIBLE);
			headMenuView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMenu();
				}
			});
			// Reports the apply with the invite, applicant and organizer ids, the same form that
			// quit and cancel use.
			SocketManager.getManager(this).userInvite("apply", inviteId, Profile.getUser().getId(), inviteInfo.getOrganizer().getId());
		} else {
			Toast.makeText(getApplicationContext(), "系统出错啦！", Toast.LENGTH_SHORT).show();
			applyButton.setVisibility(View.VISIBLE);
			commentButton.setVisibility(View.VISIBLE);
		}
		
		
	}
	/**
	 * Copies the loaded invite into the form object the edit screen receives. Only the first
	 * ticket detail supplies the price, price and tag stay unset when there are no tickets or no
	 * tag, and a missing question becomes an empty string.
	 */
	private CreateInvite buildCreateInvite(){
		CreateInvite createInvite = new CreateInvite();
		if (inviteInfo.getTicket_details() != null && inviteInfo.getTicket_details().size() != 0) {
			createInvite.setPrice(inviteInfo.getTicket_details().get(0).getTicket_price());
		}
		if (inviteInfo.getTag() != null) {
			createInvite.setTag_id(inviteInfo.getTag().getId());
		}
		createInvite.setBasic_info(inviteInfo.getBasic_info());
		createInvite.setLocation(inviteInfo.getLocation());
		createInvite.setQuestion(inviteInfo.getQuestion() == null ? "" : inviteInfo.getQuestion().getContent());
		return createInvite;
	}
	
	/**
	 * Request code 100 comes from openEditInvite, and only result code 1 triggers a reload. The
	 * detail is fetched again here and the view is rebound with initObject before initView, as in
	 * onCreate. On a null response a network toast is shown and the old data stays on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(100 == requestCode){
			if(resultCode == 1){
				GetInviteDetailResponse response = RestApiManager.getInviteDetail(inviteId);
				if(response == null){
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
					return;
				}
				inviteInfo = response.getResponse();
				initObject();
				initView();
				disablePermanentMenuKey();
			}
		}
	}
	/**
	 * Sends the quit action. On success the apply button goes back to a clickable "我要去" with this
	 * activity as its listener again, and the header menu is hidden. Otherwise the server message,
	 * or a network hint when there is no response, is shown.
	 */
	private void quitInvite(){
		quitRequest = new UserInviteRequest();
		quitRequest.setInvite_id(inviteId);
		quitRequest.setUser_id(Profile.getUser().getId());
		quitRequest.setAction("quit");
		SimpleResponse response = RestApiManager.updateUserInvite(quitRequest);
		if (response != null && response.isSuccess()) {
			Toast.makeText(getApplicationContext(), "退出啦！", Toast.LENGTH_SHORT).show();
        	applyButton.setClickable(true);
			applyButton.setText("我要去");
			applyButton.setOnClickListener(this);
			headMenuView.setVisibility(View.GONE);
        	SocketManager.getManager(this).userInvite("quit", inviteId, Profile.getUser().getId(), inviteInfo.getOrganizer().getId());
		} else {
			Toast.makeText(getApplicationContext(), ""+(response != null ? response.getMsg() : "请检查网络"), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Starts the create screen by action string in edit mode with the current data; request code
	 * 100 is the one onActivityResult waits for.
	 */
	private void openEditInvite() {
		Intent editInviteIntent = new Intent("com.obvotor.meetup.appointment.CreateAppointmentActivity");
		editInviteIntent.putExtra("edit", true);
		editInviteIntent.putExtra("createInvite", buildCreateInvite());
		startActivityForResult(editInviteIntent, 100);
	}
	
	/**
	 * Sends the cancel action. On success a confirmation dialog is shown, the applicant check
	 * button and header menu are hidden, and the apply button is left as a grey, unclickable
	 * "已取消", the same look initView gives a cancelled invite.
	 */
	private void cancelInvite() {
		UserInviteRequest request = new UserInviteRequest();
		request.setInvite_id(inviteId);
		request.setUser_id(Profile.getUser().getId());
		request.setAction("cancel");
		SimpleResponse response = RestApiManager.updateUserInvite(request);
		if (response != null && response.isSuccess()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("约已经取消！");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			
			checkApplicantsButton.setVisibility(View.GONE);
			applyButton.setVisibility(View.VISIBLE);
			applyButton.setClickable(false);
			applyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_gray_frame_btn));
			applyButton.setTextColor(getResources().getColor(R.color.light_gray));
			applyButton.setText("已取消");
			headMenuView.setVisibility(View.GONE);
			SocketManager.getManager(this).userInvite("cancel", inviteId, Profile.getUser().getId(), inviteInfo.getOrganizer().getId());
		} else {
			Toast.makeText(getApplicationContext(), ""+(response != null ? response.getMsg() : "请检查网络"), Toast.LENGTH_SHORT).show();
		}
	}
	
	private void dismissMenu() {
		if(menuPopup != null && menuPopup.isShowing()) {
			menuPopup.dismiss();
		}
	}
	
	/**
	 * The popup is built on first use and then reused, so its labels and handler follow
	 * isOrganizer as it was at that moment. For an organizer index 0 edits and index 1 cancels;
	 * other users have only index 0, which quits.
	 */
	private void showMenu() {
		if(menuPopup == null) {
			menuPopup = DialogFactory.getListItemPupup(this, isOrganizer ? new String[]{"编辑", "取消"} : new String[]{"退出"}, new DialogFactory.MyPupupclicklistener() {
				
				@Override
				public void onClick(PopupWindow popupWindow, int index) {
					if(isOrganizer && index == 0) {
						dismissMenu();
						openEditInvite();
					}
					// Trace for an organizer tapping index 0: the first if edits, this test fails
					// on isOrganizer and the index 1 test fails too, so only edit runs. An
					// organizer tapping index 1 skips both ifs and reaches cancel.
					if(!isOrganizer && 0 == index) {
						dismissMenu();
						quitInvite();
					}
					else if(index == 1) {
						dismissMenu();
						cancelInvite();
					}
				}
			});
		}
		menuPopup.setBackgroundDrawable(getResources().getDrawable(R.color.light_gray));
		menuPopup.showAsDropDown(headMenuView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	
	/**
	 * Wires the back button, which hides the keyboard before finishing, and sets the title. The
	 * menu decision only happens once inviteInfo is loaded; the first call from onCreate leaves
	 * the menu as the layout sets it.
	 */
	private void initToolbar() {
		ImageView backView = (ImageView)findViewById(R.id.back);
		TextView headView = (TextView)findViewById(R.id.head);
		backView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (replyInput != null) {
					Common.hideSoftInput(context, replyInput.getWindowToken());
				}
				InviteDetailActivity.this.finish();
			}
		});
		headView.setText("约详情");
		headMenuView = (ImageView)findViewById(R.id.head_menu);
		// Example: after the start time, a participant whose record action is "apply", on an
		// invite whose status is neither "cancelled" nor "verified", gets the menu; one whose
		// action is "quit" does not.
		if(inviteInfo != null)
		{
			if(    //如果是组织者并且未取消   OR 
				( inviteInfo.getOrganizer().getId() == Profile.getUser().getId() 
				&& !(inviteInfo.getBasic_info().getStatus().equals("cancelled"))) 
			   || //已经开始  并且  未取消  并且未审核  并且我已参与且没有退出
				(DateUtil.getDateFromYMDHM(inviteInfo.getBasic_info().getStart_time()).getTime() <= new Date().getTime()
				&& !(inviteInfo.getBasic_info().getStatus().equals("cancelled"))
				&& !inviteInfo.getBasic_info().getStatus().equals("verified")
				&& inviteInfo.getUser_invite() != null && !inviteInfo.getUser_invite().getAction().equals("quit"))
			)
			{
				headMenuView.setVisibility(View.VISIBLE);
				headMenuView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showMenu();
					}
				});
			}
			else
			{
				headMenuView.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The checks make repeated calls harmless: the dialog is created once and shown only if it
	 * isn't already showing.
	 */
	private void showLoading() {
		if(loadingDialog == null) {
			loadingDialog = DialogFactory.getLoadingDialog(this);
		}
		if(!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	
	private void dismissLoading(){
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	
	/**
	 * Calls reviewInvite on a new thread without waiting for it or reading its result, so it runs
	 * alongside the detail load.
	 */
	private void startReview(final int inviteId) {
		Thread reviewThread = new Thread() {
			@Override
			public void run() {
				super.run();
				RestApiManager.reviewInvite(inviteId);
			}
		};
		reviewThread.start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_detail);
		
        context = this;
        // Sets OK at once so the caller gets RESULT_OK however this screen is closed.
        setResult(RESULT_OK);
        inviteId = getIntent().getIntExtra("id", 0);
        startReview(inviteId);
        showLoading();
        // This first call runs with inviteInfo still null; it wires the back button so the user
        // can leave while the detail loads.
        initToolbar();
        // The request runs off the UI thread, and onPostExecute runs back on it, so the views can
        // be updated there.
        new AsyncTask<Void, Void, GetInviteDetailResponse>() {
			@Override
			protected GetInviteDetailResponse doInBackground(Void... params) {
				return RestApiManager.getInviteDetail(inviteId);
			}
			
			@Override
			protected void onPostExecute(GetInviteDetailResponse response) {
				dismissLoading();
				// On a null response only a toast is shown, and the views keep their layout
				// defaults.
				if(response == null){
					Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT).show();
				}else{
					inviteInfo = response.getResponse();
					// initObject has to come before initView, which uses the fields it binds;
					// initToolbar runs again so the loaded inviteInfo can decide the menu.
					initObject();
					initView();
					initToolbar();
					disablePermanentMenuKey();
				}
			}
        }.execute();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setResult(RESULT_OK);
	}
	
	// Forces the overflow menu on devices that have a hardware menu key
	private void disablePermanentMenuKey() {
	    try {
	        ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        if(menuKeyField != null) {
	            menuKeyField.setAccessible(true);
	            menuKeyField.setBoolean(config, false);
	        }
	    } catch (Exception e) {
			// Any failure, such as the field not existing on the running platform, is only logged.
			Log.d(logTag, e.getLocalizedMessage());
	    }
	}
	
	/**
	 * Binds each view field from the layout; it must run after setContentView and before initView
	 * or any click handler reads these fields.
	 */
	protected void initObject() {
		portraitView = (ImageView)findViewById(R.id.invite_detail_portrait);
		organizerView = (TextView)findViewById(R.id.invite_detail_organizer);
		titleView = (TextView)findViewById(R.id.invite_detail_title);
		progressBar = (ProgressBar)findViewById(R.id.invite_detail_progressBar);
		timeLeftView = (TextView)findViewById(R.id.invite_detail_time_left);
		contentView = (TextView)findViewById(R.id.invite_detail_content);
		attendeeCountView = (TextView)findViewById(R.id.invite_detail_attendee_count);
		showAllAttendeeView = (TextView)findViewById(R.id.invite_detail_show_all_attendee);
		attendeeScroller = (HorizontalImageScroller) findViewById(R.id.invite_detail_attendee_list);
		questionTextView = (TextView)findViewById(R.id.invite_detail_question_text);
		checkApplicantsButton = (Button)findViewById(R.id.invite_detail_check_applicants);
		questionSection = (LinearLayout)findViewById(R.id.invite_detail_question_section);
		applyButton = (Button)findViewById(R.id.invite_detail_apply_btn);
		commentButton = (Button)findViewById(R.id.invite_detail_comment_btn);
		replyInput = (EditText)findViewById(R.id.invite_detail_reply_input);
		replySendView = (TextView)findViewById(R.id.invite_detail_reply_send);
		contactInput = (EditText)findViewById(R.id.invite_detail_contact_input);
		bottomSection = (LinearLayout)findViewById(R.id.invite_detail_bottom_section);
		applyCountView = (TextView)findViewById(R.id.invite_detail_apply_count_a);
		shareView = (ImageView)findViewById(R.id.share_to_friend);
		loadMoreCommentView = (TextView)findViewById(R.id.invite_comment_load_more);
		addCommentButton = (Button)findViewById(R.id.add_invite_comment_btn);
		replyLayout = (LinearLayout)findViewById(R.id.reply_ll);
	}
	
	/**
	 * Fills the screen from inviteInfo and decides what the apply button shows and does. It reads
	 * the sizes of getAttendee and getApplicants directly, so both lists must be non-null.
	 */
	@SuppressLint("NewApi")
	protected void initView(){
		if(inviteInfo.getOrganizer().getImage() != null){
			BaseViewAdapter.loadBitmap(portraitView, Utils.getPotriatURL(inviteInfo.getOrganizer().getImage()), null);
		}
		
		portraitView.setOnClickListener(this);
		organizerView.setText(inviteInfo.getOrganizer().getName());
		titleView.setText(inviteInfo.getBasic_info().getTitle());
		initProgressBar();
		// Reset first so a reload after an edit drops requirements the invite no longer has.
		contactRequired = false;
		questionRequired = false;
		if(inviteInfo.getBasic_info().getType() != null && inviteInfo.getBasic_info().getType().equals("phone_required"))
		{
			contactRequired = true;
		}
		if(inviteInfo.getQuestion() != null)
		{
			questionRequired = true;
		}
		
		if(inviteInfo.getBasic_info().getDescription() != null){
			String contentText = "内容：" + inviteInfo.getBasic_info().getDescription();
			contentView.setText(Html.fromHtml(contentText));
		}
		int attendeeCnt = inviteInfo.getAttendee().size();
		int applyCnt = inviteInfo.getApplicants().size();
		// Example: 3 applicants, 2 attendees and a maximum of 5 show "3报名/2通过/剩余3".
		attendeeCountView.setText(applyCnt + "报名/" + attendeeCnt + "通过/剩余" + (inviteInfo.getBasic_info().getMax_people() - attendeeCnt));
		InviteQuestion question = inviteInfo.getQuestion();
		questionSection.setVisibility(View.VISIBLE);
		if(question != null){
			questionTextView.setText(question.getContent());
		}else{
			questionSection.setVisibility(View.GONE);
		}
		
		// Attendees come first, then applicants whose answer status is "active"; those are marked
		// with setUserParem(false) so the adapter covers their portrait. The mark is set on the
		// user object taken from the response.
		List<User> totalUsers = new ArrayList<User>();
		totalUsers.addAll(inviteInfo.getAttendee());
		if(inviteInfo.getApplicants().size()>0){
			for(ApplyUser user :inviteInfo.getApplicants()){
				if(user.getAnswer().getStatus().equals("active")){
					User tempUser = user.getUser();
					tempUser.setUserParem(false);
					totalUsers.add(tempUser);
				}
			}
		}
		Log.v("test","total size:"+totalUsers.size());
		// The choice depends only on the applicants list: with no applicants, five references to
		// one blank User fill the scroller instead of totalUsers.
		if(inviteInfo.getApplicants().size()==0){
			List<User> empty=new ArrayList<User>();
			User user=new User();
			for(int i = 0; i < 5; i++ ) {
				empty.add(user);
			}
			attendeeScroller.setAdapter(new InviteAttendeeAdapter(InviteDetailActivity.this, empty));
		}else{
			attendeeScroller.setAdapter(new InviteAttendeeAdapter(InviteDetailActivity.this, totalUsers));
		}
		
		// Example: a maximum of 4 and 4 attendees give an unclickable "人数已满"; the branches below
		// may still change the text.
		if((inviteInfo.getAttendee()) != null && (inviteInfo.getAttendee().size()) >= inviteInfo.getBasic_info().getMax_people()){
			applyButton.setClickable(false);
			applyButton.setText("人数已满");
			applyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_gray_frame_btn));
		}

		
		// state is only read when the user has a record on this invite, so without one it stays
		// null and the organizer branch below is skipped.
		String uiAction = null;
		String state = null;
		if(inviteInfo.getUser_invite() != null)
		{
			uiAction = inviteInfo.getUser_invite().getAction();
			state = inviteInfo.getBasic_info().getStatus();
			// A cancelled invite wins over the user's own action. Otherwise "apply", "verified"
			// and "refused" each lock the button with their own text, and any other action, such
			// as "quit", lets the user apply again.
			if(state.equals("cancelled")){
				applyButton.setClickable(false);
				applyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_gray_frame_btn));
				applyButton.setTextColor(getResources().getColor(R.color.light_gray));
				applyButton.setText("已取消");
			}
			else if(uiAction.equals("apply")) {
				applyButton.setClickable(false);
				applyButton.setText("等待审核");
			}
			else if(uiAction.equals("verified")) {
				joined = true;
				applyButton.setClickable(false);
				applyButton.setText("已参加");
		
			} else if(uiAction.equals("refused")) {
				applyButton.setClickable(false);
				applyButton.setText("已被拒绝");
			}
			else {
				applyButton.setVisibility(View.VISIBLE);
				applyButton.setOnClickListener(this);
			}
		}
		else
		{
			applyButton.setOnClickListener(this);
		}
		commentButton.setOnClickListener(this);
		showAllAttendeeView.setOnClickListener(this);
		checkApplicantsButton.setVisibility(View.GONE);
		// For the organizer the apply button is replaced by the applicant check button.
		if(Profile.getUser().getId() == inviteInfo.getOrganizer().getId() && state != null && !state.equals("cancelled")){
			isOrganizer = true;
			checkApplicantsButton.setVisibility(View.VISIBLE);
			applyButton.setVisibility(View.GONE);
			checkApplicantsButton.setOnClickListener(this);
		}
		replySendView.setOnClickListener(this);
		applyCountView.setText(applyCountText);
		applyCountView.setOnClickListener(this);
		shareView.setVisibility(View.VISIBLE);
		shareView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.i(logTag, "share invite");
				shareInvite();
			}
		});
	}
	
	/**
	 * Sets the progress to the share of the create-to-end window still left, in percent. Example:
	 * created at 10:00, ending at 20:00, now 15:00 gives a total of 10 h, 5 h left and progress
	 * 50. Past the end, left is negative; if end equals create, total is zero and the long
	 * division throws ArithmeticException.
	 */
	protected void initProgressBar() {
		long start = DateUtil.getDateFromYMDHM(inviteInfo.getBasic_info().getCreate_time()).getTime();
		long end = DateUtil.getDateFromYMDHM(inviteInfo.getBasic_info().getEnd_time()).getTime();
		long now = new Date().getTime();
		long total = end-start;
		long left = (end-now);
		progressBar.setProgress((int)(100*left/total));
		new InviteTimeCount(total, left, 60000, progressBar, timeLeftView, getResources()).start();
		
	}
	
	/**
	 * Dispatches by view id; ids not listed here do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.invite_detail_portrait:{
				Intent i = new Intent(this, UserProfileActivity.class);
				i.putExtra("user_id", inviteInfo.getOrganizer().getId());
				startActivity(i);
				break;
			}
			case R.id.invite_detail_apply_btn:{
				// Both buttons stay hidden while the reply area is open; sendJoinRequest shows
				// them again only on failure.
				applyButton.setVisibility(View.GONE);
				commentButton.setVisibility(View.GONE);
				if(questionRequired && contactRequired)
				{
					replyLayout.setVisibility(View.VISIBLE);
					replyInput.setVisibility(View.VISIBLE);
					contactInput.setVisibility(View.VISIBLE);
				}else if(questionRequired)
				{
					replyLayout.setVisibility(View.VISIBLE);
					replyInput.setVisibility(View.VISIBLE);
					contactInput.setVisibility(View.GONE);
				}
				else if(contactRequired)
				{
					replyLayout.setVisibility(View.VISIBLE);
					replyInput.setVisibility(View.GONE);
					contactInput.setVisibility(View.VISIBLE);
				}
				else {
					// With neither a question nor a contact required there is nothing to type, so
					// the request is sent at once.
					sendJoinRequest();
				}
				break;
			}
			case R.id.invite_detail_comment_btn:{
				Intent i = new Intent(this, InviteCommentsActivity.class);
				i.putExtra("invite_id", inviteId);
				startActivity(i);
				break;
			}
			case R.id.invite_detail_check_applicants:{
				Intent i = new Intent(this, ApplyActivity.class);
				// The applicant screen gets the id from basic_info, not the inviteId field.
				i.putExtra("inviteID", inviteInfo.getBasic_info().getId());
				startActivity(i);
				break;
			}
			case R.id.invite_detail_show_all_attendee:{
				Intent i = new Intent(this, InviteAttendeesListActivity.class);
				// The cast requires the attendee list to be Serializable; otherwise it throws
				// ClassCastException.
				i.putExtra("attendees_list", (Serializable) inviteInfo.getAttendee());
				startActivity(i);
				break;
			}
			case R.id.invite_detail_reply_send:{
				boolean sendFlag = true;
				// The contact check takes precedence. When both fields are required only the
				// contact is checked, and replyMessage is read from the input without a check.
				if(contactRequired )
				{
					if(contactInput.getText() == null || "".equals(contactInput.getText().toString().trim()))
					{
						sendFlag = false;
						Toast.makeText(getApplicationContext(), "请留下联系方式以便组织者联系您", Toast.LENGTH_SHORT).show();
					}
					else if(questionRequired)
					{
						replyMessage = replyInput.getText().toString();
					}
				}else if(questionRequired)
				{
					// Only blank input is rejected; replyMessage keeps the untrimmed text.
					if(replyInput.getText() == null || "".equals(replyInput.getText().toString().trim()))
					{
						sendFlag = false;
						Toast.makeText(getApplicationContext(), "请输入你的留言", Toast.LENGTH_SHORT).show();
					}else
					{sendFlag = true;
						replyMessage = replyInput.getText().toString();}
				} 
				if(sendFlag)
					sendJoinRequest();
				break;
			}
			case R.id.invite_detail_apply_count_a:{
				final CharSequence[] items = {"1人", "2人及以上"};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
				    	// Any choice other than "1人" stores "2人", so picking "2人及以上" is sent and
				    	// shown as "2人".
				    	if(items[item].equals("1人"))
				    		applyCountText = "1人";
				    	else applyCountText = "2人";
				    	applyCountView.setText(applyCountText);
				    }
				});
				builder.show();
				break;
			}
		}
	}

	/**
	 * Feeds the attendee scroller with portraits; getItem returns the position rather than the
	 * user.
	 */
	class InviteAttendeeAdapter extends BaseAdapter {
		InviteAttendeeAdapter(Context context, List<User> users) {
			mContext = context;
			mUsers = users;
		}

		private Context mContext;
		private List<User> mUsers;
		
		@Override
		public int getCount() {
			return mUsers.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated only when no view is recycled, so each state below must be set again on
			// every call.
			if(convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.invite_attendee, null);
			}
			
			ImageView imageView = (ImageView)convertView.findViewById(R.id.inviteAttendeeImage);
			View coverView=convertView.findViewById(R.id.image_cover);
			// Hidden first because a recycled view may still carry a cover from an earlier row; it
			// is shown again only for a non-blank image on a user marked false by initView.
			coverView.setVisibility(View.GONE);
			User user = mUsers.get(position);
			String imageUrl = user.getImage();
			if(imageUrl != null && imageUrl.trim().length() != 0){
				BaseViewAdapter.loadBitmap(imageView, Utils.getPotriatURL(imageUrl), null);
				if(!user.isUserParem()){
					coverView.setVisibility(View.VISIBLE);
				}
			}
			
			// Only users with a name are clickable; the id goes into the tag and is cast back to
			// Integer in the listener to open that profile.
			if(user.getName() != null) {
				convertView.setTag(user.getId());
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v.equals(v)){
							Intent i = new Intent(InviteDetailActivity.this, UserProfileActivity.class);
							i.putExtra("user_id", ((Integer)v.getTag()).intValue());
							startActivity(i);
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Opens the share sheet with a title, text and link, plus, when the organizer has an image,
	 * the path of the image loader's disc cache entry for that portrait URL.
	 */
	private void shareInvite() {
		OnekeyShare share = new OnekeyShare();
		share.disableSSOWhenAuthorize();
		// Example: invite 42 shared by user 7 gives "42&u=7&from=androidapp&isappinstalled=1",
		// appended to EVENT_INVITE_SHARE_URL for the title, page and site links.
		String shareQuery = inviteId + "&u=" + Profile.getUser().getId() + "&from=androidapp&isappinstalled=1"; 
		share.setTitle("约起来！" + inviteInfo.getBasic_info().getTitle());
		share.setTitleUrl(Constant.EVENT_INVITE_SHARE_URL + shareQuery);
		String invite_text = inviteInfo.getBasic_info().getDescription();
		// A description over 100 characters is cut by Utils.substring with a limit of 100 and the
		// UTF-8 charset and ends in "..."; if that throws, a fixed text is used. A null or empty
		// description gets a similar fixed text.
		if(invite_text != null && !invite_text.isEmpty()) {
			if(invite_text == null || invite_text.length() > 100)
			{
				try {
					invite_text = Utils.substring(invite_text, 100,"UTF-8") + "...";
				} catch (Exception e) {
					Log.v(logTag,"Convert to UTF-8 error!!");
					invite_text = "点击查看精彩内容！！"; 
				}
			}
		} else {
			invite_text = "点击查看精彩内容！";
		}
		share.setText(invite_text);
		
		String imageUrl = null;
		if(inviteInfo.getOrganizer().getImage() != null){
			imageUrl = inviteInfo.getOrganizer().getImage();
		}
		if(imageUrl != null && !imageUrl.isEmpty()){
			Log.v("Share Collection", imageUrl);
			String url = Utils.getPotriatURL(imageUrl);
			share.setImagePath(BaseViewAdapter.getImageLoader().getDiscCache().get(url).getPath());
		}
		share.setUrl(Constant.EVENT_INVITE_SHARE_URL + shareQuery);
		share.setSite(getString(R.string.app_name));
		share.setSiteUrl(Constant.EVENT_INVITE_SHARE_URL + shareQuery);
		share.show(this);
	}
	
}
