// Stand-in for the comment service SDK (not served by any registry): a comment topic's answer.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {
    public int cmt_sum;
}
