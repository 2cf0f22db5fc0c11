package com.drabetro.cloud.views;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.drabetro.shaoxing.R;

/**
 * The toolbar of a detail screen. Nav type 3 shows its back and more buttons, the others back and
 * close; nav types 1 and 3 show the comment count. Every button reaches the screen's listener.
 */
public class NewsDetailHelper {
    private final TextView commentNum;

    public NewsDetailHelper(Activity activity, View.OnClickListener listener, int navType, int modeId) {
        boolean three = navType == 3;
        show(activity, R.id.newsdetail_top_back, !three, listener);
        show(activity, R.id.newsdetail_top_close, !three, listener);
        show(activity, R.id.three_newsdetail_top_back, three, listener);
        show(activity, R.id.three_newsdetail_top_more, three, listener);
        commentNum = (TextView) show(activity, R.id.newsdetail_top_commentnum, navType == 1 || three, listener);
    }

    private static View show(Activity activity, int id, boolean visible, View.OnClickListener listener) {
        View view = activity.findViewById(id);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        view.setOnClickListener(listener);
        return view;
    }

    public void setCommentCount(int count) {
        commentNum.setText(String.valueOf(count));
    }
}
