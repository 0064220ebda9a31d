/*
 * Shows the guide layouts as swipeable pages and reports the guide's start and end to the host
 * activity, which must implement OnGuideListener. onAttach takes the listener from the context and
 * onDetach clears it. onCreateView builds an inline pager adapter over the PAGES layouts and shows
 * the enter button only on the last page. Clicking the button calls onGuideEnd.
 */
package com.sohu.kuaizhan.wrapper.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.R;

/**
 * 引导页: 左右滑动的几页, 最后一页的进入按钮结束引导
 */
public class GuideFragment extends BaseFragment {

    /**
     * Page order follows this array; adding a layout here adds a page, and the last entry is the
     * one that shows the enter button.
     */
    private static final int[] PAGES = {R.layout.guide_page_1, R.layout.guide_page_2, R.layout.guide_page_3};

    private OnGuideListener mListener;

    public static GuideFragment newInstance() {
        return new GuideFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the interface fails here with a message naming it,
            // rather than later with a bare cast error.
            mListener = (OnGuideListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnGuideListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a button click after detaching is ignored instead of reaching an old
        // activity.
        mListener = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_guide, container, false);
        ViewPager pager = (ViewPager) root.findViewById(R.id.vp_guide);
        final View enterButton = root.findViewById(R.id.btn_enter);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false and then added by hand, so the added page is
                // the object the pager tracks.
                View page = inflater.inflate(PAGES[position], container, false);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Visibility changes only on page selection, so the layout's own initial
                // visibility applies on the first page.
                enterButton.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onGuideEnd();
                }
            }
        });
        // Safe to call here because onAttach runs before onCreateView; it fires again each time
        // the view is recreated.
        mListener.onGuideStart();
        return root;
    }

    public interface OnGuideListener {
        void onGuideStart();

        void onGuideEnd();
    }
}
