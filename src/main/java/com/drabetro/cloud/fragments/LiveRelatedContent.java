/*
 * Requests the related list once when the view is built and shows each item's title in a plain
 * text list. The answer object is kept, so a tap can look up the item at the same position. The
 * tap also records that position in the list and passes the whole list, with the item, to the
 * detail screen. Destroying the view cancels the request.
 */
package com.drabetro.cloud.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.NewsItemEntity;
import com.drabetro.ctmediacloud.CTMediaCloudRequest;
import com.drabetro.ctmediacloud.OpenCmsClient;
import com.drabetro.ctmediacloud.base.CmsSubscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab 2: the items related to a live; a tap opens the item's detail.
 */
public class LiveRelatedContent extends BaseFragment implements AdapterView.OnItemClickListener {
    private NewsItemEntity related;
    private OpenCmsClient request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // final so the answer callback can set the adapter on it.
        final ListView listView = new ListView(getActivity());
        listView.setBackgroundColor(Color.WHITE);
        listView.setOnItemClickListener(this);
        request = CTMediaCloudRequest.getInstance().requestLiveRelated(getArguments().getInt("liveId"), getArguments().getString("shareSiteId"),
                NewsItemEntity.class, new CmsSubscriber(getActivity()) {
                    @Override
                    public void onSuccess(Object data) {
                        // Kept as a field because the click handler indexes into the same list.
                        related = (NewsItemEntity) data;
                        List<String> titles = new ArrayList<>();
                        // Titles follow list order, so a row's position equals its index in
                        // getLists.
                        for (NewItem item : related.getLists()) {
                            titles.add(item.getTitle());
                        }
                        // Nothing requests the list again, so it shows this one answer for the
                        // life of the view.
                        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
                    }

                    @Override
                    public void onFailure(String msg) {
                    }
                });
        return listView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewItem item = related.getLists().get(position);
        // Writing the position before packing tells the detail screen which entry of the list was
        // opened.
        related.setPosition(position);
        Bundle bundle = new Bundle();
        // The whole list travels under the key entity, and the item is also passed on its own.
        bundle.putSerializable("entity", related);
        ActivityUtils.startNewsDetailActivity(getActivity(), item.getAppid(), new Intent(), bundle, item, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        request.cancel();
    }
}
