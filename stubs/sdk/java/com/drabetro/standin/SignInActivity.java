// Stand-in for the sign-in service's screen, which is not rebuilt here: it signs nobody in.
package com.drabetro.standin;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.drabetro.shaoxing.R;

public class SignInActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.login_unavailable);
        setContentView(text);
    }
}
