/*
 * Stacks a spinner and a failure text in the centre of a frame, and show keeps at most one of them
 * visible. startLoading and loadFailed make the frame visible with the spinner or the text.
 * loadSuccess hides the whole frame. The loading flag follows these calls and can also be set
 * alone. A tap on the failure text calls the OnFailedClickListener, if one is set, and the caller
 * retries from there.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drabetro.shaoxing.R;

/**
 * Covers a page while it loads: a spinner, then nothing on success or a failure text whose tap
 * retries.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progress;
    private final TextView failedText;
    /**
     * Set by the three state methods and by setIsLoading; it is only read through isLoading.
     */
    private boolean loading;
    private OnFailedClickListener failedClickListener;

    public interface OnFailedClickListener {
        void onFailedClick();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        // Both children are added centred. The spinner is visible at first and the failure text is
        // hidden.
        super(context, attrs);
        progress = new ProgressBar(context);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failedText = new TextView(context);
        failedText.setText(R.string.load_fail);
        failedText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, a tap on the failure text does nothing.
                if (failedClickListener != null) {
                    failedClickListener.onFailedClick();
                }
            }
        });
        addView(failedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failedText.setVisibility(GONE);
    }

    public void setFailedClickListener(OnFailedClickListener listener) {
        failedClickListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setIsLoading(boolean loading) {
        // This changes only the flag; no view's visibility changes.
        this.loading = loading;
    }

    public void startLoading() {
        loading = true;
        show(progress);
    }

    public void loadFailed() {
        loading = false;
        show(failedText);
    }

    public void loadSuccess() {
        loading = false;
        // The whole frame is hidden, so a later startLoading or loadFailed has to show it again.
        setVisibility(GONE);
    }

    private void show(View child) {
        // The frame becomes visible again, even if loadSuccess hid it.
        setVisibility(VISIBLE);
        progress.setVisibility(child == progress ? VISIBLE : GONE);
        failedText.setVisibility(child == failedText ? VISIBLE : GONE);
    }
}
