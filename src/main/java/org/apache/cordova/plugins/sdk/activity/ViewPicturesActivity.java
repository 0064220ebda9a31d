/*
 * Picture viewer: the URL array from the intent feeds the pager's adapter, and the pager opens at
 * the given index, or at the first picture when the index is absent.
 */
package org.apache.cordova.plugins.sdk.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.plugins.viewpager.KZPhotoPagerAdapter;

/**
 * 页面图片浏览: extra_url_array的图片从extra_start_index开始左右滑动查看, 长按保存
 */
public class ViewPicturesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pictures);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_pictures);
        viewPager.setAdapter(new KZPhotoPagerAdapter(getIntent().getStringArrayExtra("extra_url_array")));
        // The index is used as given; ViewPager limits it to the adapter's range.
        viewPager.setCurrentItem(getIntent().getIntExtra("extra_start_index", 0));
    }
}
