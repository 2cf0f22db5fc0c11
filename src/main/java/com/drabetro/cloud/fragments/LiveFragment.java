/*
 * Builds a list view with a header zone, then calls refresh. Refresh sends one request and
 * schedules itself again on the handler. show rebuilds the header from the pinned posts and hands
 * the adapter their publish ids and the page. On the chat tab it also compares comment ids against
 * the newest one seen. Pausing removes the pending run and stops rescheduling, and resuming
 * restarts the cycle once the view exists. Destroying the view stops both the timer and the newest
 * request.
 */
package com.drabetro.cloud.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drabetro.cloud.adapters.LiveStudioAdapter;
import com.drabetro.cloud.base.AccountUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.LiveMetaDataEntity;
import com.drabetro.cloud.entities.LiveMetaListEntity;
import com.drabetro.cloud.helper.FavoriteUtils;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 0, the studio's posts with the pinned ones in a top zone, or tab 1, the chat comments, whose
 * newly arrived texts go to the LiveTabListener as danmaku. The list refreshes every 10 s while the
 * tab is resumed.
 */
public class LiveFragment extends BaseFragment {
    /**
     * Bound to the looper of the thread that builds the fragment, so refreshTask runs there.
     */
    private final Handler handler = new Handler();
    private LiveTabListener liveTabListener;
    private LiveStudioAdapter adapter;
    private LinearLayout topZone;
    private int currentTab;
    private int liveId;
    /**
     * Starts true so the first refresh from onCreateView schedules the next one without waiting
     * for a resume call.
     */
    private boolean tabResumed = true;
    // id of the newest chat comment seen, -1 before the first answer
    private int newestCommentId = -1;
    /**
     * Holds only the newest request; each refresh overwrites it, so onDestroyView cancels just the
     * most recent call.
     */
    private OpenCmsClient request;

    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public interface LiveTabListener {
        void onDanmakuBatch(String[] content);
    }

    public void setLiveTabListener(LiveTabListener listener) {
        liveTabListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // 0 requests posts; any other value, 1 included, takes the comments request in refresh.
        currentTab = args.getInt("currentTab");
        liveId = args.getInt("liveId");
        String contentid = args.getString("contentid");
        String shareSiteId = args.getString("shareSiteId");
        adapter = new LiveStudioAdapter(getActivity(), currentTab == 0, liveId, args.getString("title"), contentid, shareSiteId);
        adapter.setLikesMap(FavoriteUtils.loadLikesMap(getActivity(), shareSiteId, AccountUtils.getMemberId(getActivity()), contentid, liveId));
        ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        topZone = new LinearLayout(getActivity());
        topZone.setOrientation(LinearLayout.VERTICAL);
        // The header is added before setAdapter, as older platforms require, so pinned posts
        // scroll above the regular rows.
        listView.addHeaderView(topZone);
        listView.setAdapter(adapter);
        // Sends the first request at once, and starts the 10 s cycle because tabResumed begins
        // true.
        refresh();
        return listView;
    }

    private void refresh() {
        // Drops any pending run first, so a refresh from resume or the timer never leaves two runs
        // queued.
        handler.removeCallbacks(refreshTask);
        CmsSubscriber subscriber = new CmsSubscriber(getActivity()) {
            @Override
            public void onSuccess(Object data) {
                // A null answer leaves the current rows and header as they are.
                if (data != null) {
                    show((LiveMetaListEntity) data);
                }
            }

            @Override
            public void onFailure(String msg) {
            }
        };
        // A new request starts whether or not the previous one has answered; only the newest is
        // kept for cancelling.
        request = currentTab == 0
                ? CTMediaCloudRequest.getInstance().requestLivePosts(liveId, LiveMetaListEntity.class, subscriber)
                : CTMediaCloudRequest.getInstance().requestLiveComments(liveId, LiveMetaListEntity.class, subscriber);
        // The next run is scheduled when the request is sent, not when it answers, so refreshes
        // keep coming every 10 s even when answers fail.
        if (tabResumed) {
            handler.postDelayed(refreshTask, 10000);
        }
    }

    private void show(LiveMetaListEntity data) {
        // Cleared each time so pinned posts from earlier pages do not pile up.
        topZone.removeAllViews();
        ArrayMap<Integer, LiveMetaDataEntity> topIndexes = new ArrayMap<>();
        if (data.getTop() != null) {
            for (LiveMetaDataEntity post : data.getTop()) {
                // Keyed by publishid: a later pinned post with the same publishid replaces the
                // earlier one in the map, though both still get a header view.
                topIndexes.put(post.getPublishid(), post);
                // Created through adapter.new, so each header view belongs to this adapter
                // instance.
                LiveStudioAdapter.LiveItemView item = adapter.new LiveItemView(getActivity());
                item.bindItem(post, true);
                topZone.addView(item);
            }
        }
        adapter.setTopIndexes(topIndexes);
        // A missing list becomes empty, so the comment scan and setList still run and old rows are
        // cleared.
        List<LiveMetaDataEntity> posts = data.getLists() == null ? new ArrayList<LiveMetaDataEntity>() : data.getLists();
        if (currentTab == 1) {
            List<String> arrived = new ArrayList<>();
            // Starts from the stored id, so a page with no newer comments keeps it unchanged.
            int newest = newestCommentId;
            for (LiveMetaDataEntity comment : posts) {
                // For example, with newestCommentId at 40 and page ids 42, 41 and 39, the texts of
                // 42 and 41 are sent and 42 is stored. On the first answer the id is -1, so
                // nothing is sent and only the highest id is stored, which keeps the first page
                // out of the danmaku.
                if (newestCommentId >= 0 && comment.getId() > newestCommentId) {
                    arrived.add(comment.getText());
                }
                // The test above uses the old stored id, not this running maximum, so the order of
                // comments within a page does not matter.
                newest = Math.max(newest, comment.getId());
            }
            newestCommentId = newest;
            // No call is made for an empty batch or when no listener has been set.
            if (!arrived.isEmpty() && liveTabListener != null) {
                liveTabListener.onDanmakuBatch(arrived.toArray(new String[arrived.size()]));
            }
        }
        // setTopIndexes has already run, so the pinned ids match the page when it is set.
        adapter.setList(posts);
    }

    @Override
    public void onTabPauseFragment() {
        // With the flag false, a later refresh still sends its request but schedules no further
        // run.
        tabResumed = false;
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onTabResumeFragment() {
        tabResumed = true;
        // adapter is null until onCreateView has run, and onCreateView makes the first request
        // itself.
        if (adapter != null) {
            refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the timer keeps refresh from running after the view is gone.
        handler.removeCallbacks(refreshTask);
        if (request != null) {
            request.cancel();
        }
        adapter.unregisterEventBus();
    }
}
