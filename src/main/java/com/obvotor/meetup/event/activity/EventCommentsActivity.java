/*
 * Shows the comments of the event named by the "event_id" extra in a staggered grid backed by
 * EventCommentsViewAdapter, loading more pages of 10 as the user scrolls to the end. Posting sends
 * the text with eventId and curToUser through RestApiManager.addComments. A returned comment is
 * inserted at the top of the adapter's response, and the count goes up by one, without a reload.
 * The keyboard helpers use the InputMethodManager obtained in onCreate.
 */
package com.obvotor.meetup.event.activity;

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
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.event.adapter.EventCommentsViewAdapter;
import com.obvotor.meetup.model.Comment;
import com.obvotor.meetup.model.GetCommentsResponse;
import com.obvotor.meetup.util.PointUtils;
import com.etsy.android.grid.StaggeredGridView;

public class EventCommentsActivity extends Activity {

	private static String TAG = "EventCommentsActivity";

	private int eventId;
	private StaggeredGridView commentsGrid;

	private EventCommentsViewAdapter commentsAdapter;

	public EditText commentET;
	private TextView submitButton;

	private Context context;
	/**
	 * Public and starts at -1; it is passed to addComments unchanged.
	 */
	public int curToUser = -1;

	private InputMethodManager inputMethodManager;// 文本输入法管理
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.event_comments);

		context = this;

		initTitleBar();

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		commentsGrid = (StaggeredGridView) findViewById(R.id.event_comments_grid_view);

		eventId = getIntent().getIntExtra("event_id", 0);

		commentsAdapter = new EventCommentsViewAdapter(this, eventId);

		commentsGrid.setAdapter(commentsAdapter);

		//滚动监听
		commentsGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Set before loadNextPage and cleared after it; since that call runs to completion, it
			// only blocks onScroll calls made while a load is running.
			private boolean loadingMore = false;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Runs on every scroll callback, before the loading checks.
				commentsAdapter.recycle(firstVisibleItem, visibleItemCount);

				if (loadingMore) {
					return;
				}

				// True once the last row is visible, and also for an empty list, where 0 + 0 >= 0.
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {

					// Only continues after full pages: 20 items go on to load, while 23 means a
					// short last page and nothing more is requested. An empty list (0 % 10 == 0)
					// also triggers a load.
					if (totalItemCount % 10 != 0) {
						return;
					}

					loadingMore = true;
					// 预加载数据
					loadNextPage(firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}

			/*
			 * 按已加载条数计算下一页页码，每页10条
			 */
			private void loadNextPage(int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 20 loaded items give pageNum 2, requested with a page size of 10.
				int pageNum = totalItemCount / 10;
				// The grid is redrawn only when load reports true.
				if (commentsAdapter.load(pageNum, 10)) {
					commentsAdapter.notifyDataSetChanged();
				}

				loadingMore = false;

			}
		});

		//列表单击监听
		commentsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideKeyboard(commentET);
				commentET.setHint(getResources().getText(R.string.click_comment_reply));
			}
		});

		//评论
		commentET = (EditText) findViewById(R.id.comment_input);
		
		commentET.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Only shows a warning; the text is left as typed and posting is not blocked.
				if (s.length() >= 500) {
					Toast.makeText(context, "评论不能超过500个字", Toast.LENGTH_SHORT).show();
				}

			}
		});

		//提交评论
		submitButton = (TextView) findViewById(R.id.comment_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Catches only an empty field; whitespace-only text is sent.
				if (commentET.getText() == null || commentET.getText().toString().isEmpty()) {
					Toast.makeText(getApplicationContext(), R.string.empty_comment, Toast.LENGTH_SHORT).show();
					return;
				}
				
				Comment comment = RestApiManager.addComments(commentET.getText().toString(), eventId, curToUser);

				// The keyboard is hidden and the field cleared whether or not the post succeeded.
				hideKeyboard(commentET);
				commentET.setText("");
				
				if (comment != null) {
					
					PointUtils.commentsPointTips(context);
					
					// The adapter's own response object is changed in place, so the new comment
					// appears without another request.
					GetCommentsResponse gcr = commentsAdapter.getComments();
					gcr.setCount(gcr.getCount() + 1);
					gcr.getComments().add(0, comment);
					commentsAdapter.notifyDataSetChanged();
				}

			}
		});
	}

	private void initTitleBar() {

		ImageView imageBack = (ImageView) findViewById(R.id.back);
		ImageView image_share = (ImageView) findViewById(R.id.image_share);
		ImageView right = (ImageView) findViewById(R.id.right_image);
		image_share.setVisibility(View.GONE);
		right.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.head);
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(commentET);
				finish();
			}
		});
		title.setText("评论");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 隐藏软件键盘
	 */
	private void hideKeyboard(View v) {
		// Skips the call when the window is already in the hidden soft-input mode or nothing has
		// focus; the window token comes from v.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	
	
	/**
	 * 显示软件键盘
	 */
	public void showSoftKeyboard(View v) {
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE && getCurrentFocus() != null) {
			inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_FORCED);
		}
	}

	
	
}
