/*
 * Pages through local image paths full screen. Each page is a new KZPhotoView whose bitmap is
 * decoded at screen size by the shared ImageLoader, and the page is removed from the container
 * when the pager drops it.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.community.ImageLoader;
import com.sohu.kuaizhan.wrapper.plugins.viewpager.KZPhotoView;

import java.util.List;

/**
 * 本地图片大图预览Adapter
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private Context mContext;
    private List<String> mPhotoList;

    public PhotoPagerAdapter(Context context, List<String> photoList) {
        mContext = context;
        mPhotoList = photoList;
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view per page with no recycling; the pager keeps only nearby pages, so views are
        // created again as the user swipes.
        KZPhotoView photoView = new KZPhotoView(mContext, position);
        // No tag is set here, so ImageLoader sets the decoded bitmap unless the view carries some
        // other tag.
        ImageLoader.getInstance().loadBigImage(mPhotoList.get(position), photoView, ImageLoader.BigPhotoType.IMAGE);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }
}
