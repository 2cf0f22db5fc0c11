/*
 * Shows a list of image addresses as swipeable pages on a black background, starting at the given
 * index. Each page is an ImageView loaded by the shared image loader. Pages are made when the
 * pager asks for them and removed when it drops them. Tapping any page finishes the screen.
 */
package com.drabetro.cloud.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The photos of a post in a pager (extras photoList and index); a tap closes it.
 */
public class PicPreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> photos = getIntent().getStringArrayListExtra("photoList");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(Color.BLACK);
        // The adapter returns each page's ImageView as its key object, which is why
        // isViewFromObject compares by identity and destroyItem can remove that object directly.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(PicPreviewActivity.this);
                // displayImage loads in the background, so the view is added to the pager before
                // the picture arrives.
                ImageLoader.getInstance().displayImage(photos.get(position), image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Without an index extra, the first photo is shown.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
        setContentView(pager);
    }
}
