/*
 * Popup that lists image folders at full width and three fifths of the screen height. Tapping a
 * row marks it selected in the adapter, reports its position to the ItemClickListener and closes
 * the popup. setItemClickListener must be called before the first tap, because the listener is
 * used without a null check.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.adapter.PhotoDirListAdapter;
import com.sohu.kuaizhan.wrapper.community.model.ImgFolder;

import java.util.List;

public class PhotoDirSelectorPopupwindow extends PopupWindow {

    private ItemClickListener clickListener;

    public PhotoDirSelectorPopupwindow(Context context, List<ImgFolder> folderList) {
        View view = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.fragment_select_photo_dir, null);
        setContentView(view);

        // Multiplies before dividing in integer arithmetic. A 1920 px screen gives 1920 * 3 / 5 =
        // 1152 px.
        setHeight(KZApplication.getInstance().mScreenHeight * 3 / 5);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popwin_anim_style);

        update();
        setOutsideTouchable(true);
        // Not focusable, so key events such as Back go to the window underneath rather than to the
        // popup.
        setFocusable(false);
        setTouchable(true);

        ListView listView = (ListView) view.findViewById(R.id.list_dir);
        // The adapter starts with row 0 as its selected position.
        final PhotoDirListAdapter adapter = new PhotoDirListAdapter(context, folderList, 0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selection is marked before the callback and the dismiss, so the adapter
                // already reflects the tap when the listener runs.
                adapter.setPosition(position);
                clickListener.itemClick(position);
                dismiss();
            }
        });
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void itemClick(int position);
    }
}
