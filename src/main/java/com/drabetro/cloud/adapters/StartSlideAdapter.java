/*
 * Serves a fixed set of three drawable pages to a pager. Each page is a stretched ImageView whose
 * taps go to an optional listener. Pages are built as the pager needs them and removed from the
 * container when dropped.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drabetro.shaoxing.R;

/**
 * The guide pages shown on first run, one image each.
 */
public class StartSlideAdapter extends PagerAdapter {
    private static final int[] SLIDES = {R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3};
    private final Context context;
    private OnImageViewClickListener listener;

    public interface OnImageViewClickListener {
        void onImageViewClick(View v);
    }

    public StartSlideAdapter(Context context) {
        this.context = context;
    }

    public void setOnImageViewClickListener(OnImageViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return SLIDES.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the key, so an identity match is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        // FIT_XY stretches the image to fill the page in both directions, ignoring its aspect
        // ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageResource(SLIDES[position]);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it may be set after the pages exist; with
                // no listener set, a tap does nothing.
                if (listener != null) {
                    listener.onImageViewClick(v);
                }
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
