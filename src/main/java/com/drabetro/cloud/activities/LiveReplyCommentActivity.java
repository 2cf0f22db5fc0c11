/*
 * Builds a text box and a send button in code. On send, it posts the text as a live reply, using
 * the live id, reply type, reply id and nick from the intent plus the signed-in member id. The
 * pending request is kept so that onDestroy can cancel it if the screen closes before the answer
 * arrives. A failure shows its message and leaves the screen open for another try.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cmstopcloud.librarys.utils.StringUtils;
import com.cmstopcloud.librarys.utils.ToastUtils;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;
import com.drabetro.shaoxing.R;

/**
 * A reply box for a live: a new chat comment, or with rtype and rid a reply to a post or comment.
 * A sent reply returns RESULT_OK with isState true.
 */
public class LiveReplyCommentActivity extends Activity implements View.OnClickListener {
    private EditText input;
    /**
     * Holds the last request sent; a second tap replaces it, so only the latest one is cancelled
     * in onDestroy.
     */
    private OpenCmsClient request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String nick = getIntent().getStringExtra("reply_nick");
        input = new EditText(this);
        // Without reply_nick the general hint is shown; with one, the hint names the person being
        // answered.
        input.setHint(nick == null ? getString(R.string.reply_hint) : getString(R.string.reply_to, nick));
        Button send = new Button(this);
        send.setText(R.string.send);
        send.setOnClickListener(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(input);
        layout.addView(send);
        setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        String text = input.getText().toString();
        // Empty input sends nothing; text made only of spaces is still sent.
        if (StringUtils.isEmpty(text)) {
            return;
        }
        Intent intent = getIntent();
        // A missing liveid or rid extra becomes 0 and a missing rtype becomes null; the member id
        // is null when nobody is signed in.
        request = CTMediaCloudRequest.getInstance().liveReply(intent.getIntExtra("liveid", 0), intent.getStringExtra("rtype"),
                intent.getIntExtra("rid", 0), AccountUtils.getMemberId(this), intent.getStringExtra("reply_nick"), text, String.class,
                new CmsSubscriber(this) {
                    @Override
                    public void onSuccess(Object data) {
                        // The caller sees isState true only on success; leaving with back gives no
                        // result data.
                        setResult(RESULT_OK, new Intent().putExtra("isState", true));
                        finish();
                    }

                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.show(context, msg);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (request != null) {
            request.cancel();
        }
    }
}
