/*
 * Binds a list of Tag objects to TextView cells for a CommFlowAdapter-based flow layout. Each cell
 * shows the tag's title, and its text color and background depend on the tag's selected flag.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.Tag;
import com.sohu.kuaizhan.wrapper.community.widget.CommFlowAdapter;

import java.util.List;

public class FlowTagAdapter extends CommFlowAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Tag> mTagList;
    private int mNormalColor;
    private int mSelectedColor;

    public FlowTagAdapter(Context context, List<Tag> tagList) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mTagList = tagList;
        mNormalColor = mContext.getResources().getColor(R.color.comm_second_text);
        // Both colors are resolved once here and reused for every bind.
        mSelectedColor = mContext.getResources().getColor(R.color.white);
    }

    @Override
    public View getView(View convertView, int position, ViewGroup parent) {
        if (convertView == null) {
            // The inflated flowitem_tag root is cast to TextView below, so that layout's root must
            // be a TextView.
            convertView = mInflater.inflate(R.layout.flowitem_tag, null);
        }
        TextView tagView = (TextView)convertView;
        Tag tag = mTagList.get(position);
        tagView.setText(tag.title);
        // Both branches set the text color and the background, so a recycled view never keeps the
        // previous tag's look.
        if (tag.selected) {
            tagView.setTextColor(mSelectedColor);
            tagView.setBackgroundResource(R.drawable.flow_item_shape_selected);
        } else {
            tagView.setTextColor(mNormalColor);
            tagView.setBackgroundResource(R.drawable.flow_item_shape);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return mTagList.size();
    }

}
