/*
 * Lists the comments on one collection item in a StaggeredGridView and posts new ones. onCreate
 * reads the item id from "collection_id" and the source screen from "who". It fills the grid
 * through CollectionCommentsViewAdapter and loads further pages of ten as the user scrolls to the
 * end. submitComment sends a RestBlogComment through RestApiManager, puts the returned comment at
 * the top of the adapter's data and raises its count. notifySourceCollection then leaves a pending
 * count change in static fields of the screen chosen by the source, which that screen applies in
 * its onStart.
 */
package com.obvotor.meetup.collection.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvotor.meetup.R;
import com.obvotor.meetup.collection.CollectionFragment;
import com.obvotor.meetup.collection.adapter.CollectionCommentsViewAdapter;
import com.obvotor.meetup.common.Profile;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.BlogComment;
import com.obvotor.meetup.model.GetBlogCommentResponse;
import com.obvotor.meetup.model.RestBlogComment;
import com.obvotor.meetup.user.UserProfileActivity;
import com.obvotor.meetup.util.PointUtils;
import com.etsy.android.grid.StaggeredGridView;

public class CollectionCommentsActivity extends Activity {
	private static String TAG = "EventCommentsActivity";
	
	private StaggeredGridView commentList;
	public EditText commentET;
	private TextView submitButton;
	private InputMethodManager inputMethodManager;
	
	private CollectionCommentsViewAdapter commentsAdapter;
	private Context context;
	private int blogId;
	/**
	 * Any other value makes notifySourceCollection change nothing.
	 */
	private int sourceType; // 1: collection, 2: my collection, 3: user profile
	
	
	/**
	 * Sent as the comment's to_id; it starts at 0 and, being public, can be set from outside this
	 * class.
	 */
	public int curToUser = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_comments);
		
		context = 	this;
		initTitleBar();
		
		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		
		commentList = (StaggeredGridView) findViewById(R.id.event_comments_grid_view);
		blogId = getIntent().getIntExtra("collection_id", 0);
		sourceType = getIntent().getIntExtra("who", 1);
		
		commentsAdapter = new CollectionCommentsViewAdapter(this, blogId);
		commentList.setAdapter(commentsAdapter);
		commentList.setOnScrollListener(new AbsListView.OnScrollListener(){
			// Set before loadNextPage and cleared at its end, so scroll events raised during a
			// load return early.
			private boolean loading = false;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Runs on every scroll event, ahead of the loading guard.
				commentsAdapter.recycle(firstVisibleItem, visibleItemCount);
				
				if (loading) {
					return;
				}
				
				int lastItem = firstVisibleItem + visibleItemCount;
				// Pages hold 10 items. A total that is not a multiple of 10 means the last page
				// was short, so there is nothing more to load. For example, 23 stops here and 20
				// goes on. An empty list (0) also passes and asks for page 0.
				if (totalItemCount % 10 != 0) {
					return;
				}            	
				// True once the last row is on screen: first visible 12 with 8 visible gives 20,
				// which meets a total of 20 and loads page 2.
				if (lastItem >= totalItemCount) {
					loading = true;	
					loadNextPage(firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
			private void loadNextPage(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Page index from the count so far: 20 items gives page 2 with page size 10.
				int page = totalItemCount / 10;
		    	// load reports whether it fetched anything; the grid is redrawn only then.
		    	if (commentsAdapter.load(page, 10)) {
		    		commentsAdapter.notifyDataSetChanged();
		    	}
		    	loading = false;
			}
		});
		
		commentList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Any tap, whatever the position, hides the keyboard and resets the hint.
				hideSoftKeyboard(commentET);
				commentET.setHint("发表评论");
			}
		});
		commentET = (EditText) findViewById(R.id.comment_input);
		commentET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Only warns at 500 characters or more; the text is kept and can still be
				// submitted.
				if(s.length() >= 500){
					Toast.makeText(context, "评论不能超过500个字", Toast.LENGTH_SHORT).show();
				}
			}
		});
		submitButton = (TextView) findViewById(R.id.comment_submit);
		submitButton.setOnClickListener(this::submitComment);
	}

	private void submitComment(View view) {
		// isEmpty checks length only, so text made only of spaces passes and is posted.
		if (commentET.getText() == null || commentET.getText().toString().isEmpty()) {			
			Toast.makeText(getApplicationContext(), R.string.empty_comment, Toast.LENGTH_SHORT).show();			
			return;
		}
		//prepare the data
		RestBlogComment restComment = new RestBlogComment();
		restComment.setBlog_item_id(this.blogId);
		restComment.setContent(commentET.getText().toString());
		restComment.setTo_id(curToUser);
		// The sender is the logged-in user from Profile; the receiver is curToUser.
		restComment.setFrom_id(Profile.getUser().getId());
		
		//submit to server
		BlogComment comment = RestApiManager.postBlogComment(restComment);
		
		// The keyboard is hidden and the input cleared before the result is checked, so this
		// happens whether or not the post succeeds.
		hideSoftKeyboard(commentET);
		commentET.setText("");
		
		if(comment != null){
			//update comment list
			PointUtils.commentsPointTips(context);
			GetBlogCommentResponse commentsResp = commentsAdapter.getComments();
			// Updates the local copy instead of reloading: the count goes up by one and the new
			// comment goes to index 0, the top of the list.
			commentsResp.setCount(commentsResp.getCount() + 1);
			commentsResp.getComments().add(0, comment);
			commentsAdapter.notifyDataSetChanged();
			notifySourceCollection();
		}else
			Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
	}
	
	private void notifySourceCollection(){
		if(this.sourceType == 1){
			CollectionFragment.needNotification = true;
			CollectionFragment.curColl = this.blogId;
			// addNum grows with each post, so two posts on item 7 before returning leave curColl 7
			// and addNum 2, and the list adds 2 to that item's count.
			CollectionFragment.addNum = CollectionFragment.addNum + 1;
		}else if(this.sourceType == 2){
			MyCollectionActivity.needNofication = true;
			MyCollectionActivity.curColl = this.blogId;
			MyCollectionActivity.addnum = MyCollectionActivity.addnum + 1;;
		}else if(this.sourceType == 3){
			UserProfileActivity.needNofication = true;
			UserProfileActivity.curColl = this.blogId;
			UserProfileActivity.addnum = UserProfileActivity.addnum + 1;;
		}
	}
	


	private void initTitleBar(){
		ImageView backButton = (ImageView) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.head);
		backButton.setOnClickListener(this::closeActivity);
		title.setText("评论");
	}
	
	private void closeActivity(View view){
		hideSoftKeyboard(commentET);
		finish();
	}
	

	public void hideSoftKeyboard(View view) {
		// Acts only when the window's soft input mode is not the hidden state and some view has
		// focus; the given view supplies the window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
			&& getCurrentFocus() != null) {
			
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
	public void showSoftKeyboard(View view) {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				&& getCurrentFocus() != null) {
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
			inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}
	
	/**
	 * Same as the overload above, but always targets commentET.
	 */
	public void showSoftKeyboard() {
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				&& getCurrentFocus() != null) {
			inputMethodManager.showSoftInput(commentET, InputMethodManager.SHOW_FORCED);
		}
	}
	
}
