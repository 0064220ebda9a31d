/*
 * Opens the emoji panel on the publish page and reads the first two pages of the emoji pager
 * through its adapter. The emoji they show, in order, must equal the emoji_huli array, with each
 * page's delete button skipped.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.TestSite;
import com.sohu.kuaizhan.wrapper.community.PublishScreen;
import com.sohu.kuaizhan.wrapper.community.model.Emoji;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmojiPagerAdapterTest {

    @BeforeClass
    public static void site() {
        TestSite.server();
    }

    @Test
    public void everyEmojiOfTheFirstSetIsOnAPage() {
        PublishScreen screen = new PublishScreen("20002");
        screen.click(R.id.layout_add_emoji);
        ViewPager pager = screen.view(R.id.emoji_viewpager);
        List<String> shown = new ArrayList<>();
        // Pages 0 and 1 are instantiated through the pager adapter, so the first set must fill
        // exactly these two pages.
        for (int page = 0; page < 2; page++) {
            GridView grid = (GridView) pager.getAdapter().instantiateItem(pager, page);
            for (int i = 0; i < grid.getCount(); i++) {
                Emoji emoji = (Emoji) grid.getAdapter().getItem(i);
                // Each page also holds a delete button, which is not an emoji of the set.
                if (!emoji.deleteButton) {
                    shown.add(emoji.text);
                }
            }
        }
        assertEquals(Arrays.asList(screen.activity.getResources().getStringArray(R.array.emoji_huli)), shown);
    }
}
