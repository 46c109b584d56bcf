/*
 * PagerAdapter over the given banner list. Each page is an ImageView created when the pager asks
 * for it and filled by Glide from the banner's resource URL. The page is removed from the
 * container when the pager drops it.
 */
package com.melvevia.rupayrechargenew.Fragments;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvevia.rupayrechargenew.Api.Object.Banners;

import java.util.ArrayList;

/**
 * The home screen's banners, one image a page.
 */
public class CustomPagerAdapter extends PagerAdapter {

    private final ArrayList<Banners> banners;
    private final Context context;

    public CustomPagerAdapter(ArrayList<Banners> banners, Context context) {
        this.banners = banners;
        this.context = context;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the ImageView itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Glide loads asynchronously, so the center-cropped page shows empty until the image
        // arrives.
        Glide.with(context).load(banners.get(position).getResourceUrl()).into(image);
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
