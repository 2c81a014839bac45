/*
 * Shows the applications to a group invitation. onCreate reads the invitation id from the
 * "inviteID" extra, 0 if absent, and shows a loading dialog. It then fetches the invitation detail
 * on a background thread, which stores the result in inviteDetail and posts an empty message to
 * updateHandler. On the main thread, the handler builds an ApplyAdapter for the list, fills the
 * question text and dismisses the dialog.
 */
package com.obvotor.meetup.appointment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obvotor.meetup.R;
import com.obvotor.meetup.common.RestApiManager;
import com.obvotor.meetup.model.GetInviteDetailResponse;
import com.obvotor.meetup.util.dialog.DialogFactory;

/**
 * 群邀约申请页面
 *
 */
public class ApplyActivity extends Activity implements View.OnClickListener {

    private Context context;
    private ListView listView;
    private ApplyAdapter adapter;
    private ImageView backButton;
    private TextView questionView;
    private Dialog loadingDialog;
    private int inviteId;
    private String question;
    private GetInviteDetailResponse inviteDetail;

    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (inviteDetail == null || inviteDetail.getResponse() == null) {
                dismissLoadingDialog();
                return;
            }
            adapter = new ApplyAdapter(context, inviteDetail);
            listView.setAdapter(adapter);
            // An invitation without a question shows an empty string.
            questionView.setText(inviteDetail.getResponse().getQuestion() == null ? "" : inviteDetail.getResponse().getQuestion().getContent());
            dismissLoadingDialog();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointment_apply);
        context = this;
        inviteId = getIntent().getIntExtra("inviteID", 0);
        listView = (ListView) findViewById(R.id.apply_listview);
        showLoadingDialog();

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        questionView = (TextView) findViewById(R.id.invite_question);
        questionView.setText(question);

        new Thread() {
            public void run() {
                // The message is sent only after the field is assigned, so the handler reads the
                // fetched value.
                inviteDetail = RestApiManager.getInviteDetail(inviteId);
                updateHandler.obtainMessage().sendToTarget();
            };
        }.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Creates the dialog once and reuses it on later calls; dismissLoadingDialog hides it only if
     * it is showing.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogFactory.getLoadingDialog(this);
        }
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
