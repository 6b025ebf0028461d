/*
 * Shows an update prompt with a title, a message, a "next time" choice and an "update now" choice,
 * and turns it into a download view with a progress bar and a cancel button once the user accepts.
 * The caller supplies an UpdateListener to start the download, then drives the bar through
 * setProgress, showError and reset, which all forward to the embedded UpdateProgress.
 */
package com.qi.wyt.mingshi.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qi.minshi.R;

public class UpdateDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView updateButton;
    private TextView nextTimeButton;
    private TextView cancelButton;
    private LinearLayout buttonLayout;
    private UpdateProgress progressView;

    public interface UpdateListener {
        void onUpdate();
    }

    /**
     * Uses the CustomMyDialog style from resources instead of the default dialog theme.
     */
    public UpdateDialog(Context context) {
        super(context, R.style.CustomMyDialog);
    }
    /**
     * Must be set through setUpdateListener before the update button is tapped, because the click
     * calls onUpdate without a null check.
     */
    public UpdateListener updateListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        // findViews has to run before bindListeners, since the listeners and the public progress
        // methods use the fields it fills. onCreate runs when the dialog is first shown, so
        // showError, setProgress and reset need the dialog shown first.
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        nextTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateDialog.this.dismiss();
            }
        });
        // Starts the download through the listener, then swaps the prompt layout for the download
        // layout: the message and both choice buttons are hidden, and the progress bar and cancel
        // button appear.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateListener.onUpdate();
                titleView.setText("正在下载更新");
                messageView.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            }
        });
        // Cancel only dismisses the dialog and does not call the listener.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateDialog.this.dismiss();
            }
        });
    }
    public void setUpdateListener(UpdateListener listener) {
        this.updateListener = listener;
    }
    private void findViews() {
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_message);
        nextTimeButton = (TextView) findViewById(R.id.tv_nexttiem);
        updateButton = (TextView) findViewById(R.id.tv_updatenow);
        cancelButton = (TextView) findViewById(R.id.tv_cancel);
        buttonLayout = (LinearLayout) findViewById(R.id.ll_updateOrnot);
        progressView =  (UpdateProgress) findViewById(R.id.up_updateprogress);
    }

    public void showError() {
        progressView.setError(true);
    }

    /**
     * Progress uses the bar's scale, where 100 is full; any value at or above 100 marks the bar
     * complete.
     */
    public void setProgress(float progress) {
        progressView.setProgress(progress);
    }

    public void reset() {
        progressView.reset();
    }
}
