/*
 * Lists the image folders, each with its first picture, name and image count, and shows a check
 * mark on the selected row. The selected index is given at construction and changed with
 * setPosition. Rows are recycled through a view holder. The thumbnail is loaded through the shared
 * ImageLoader, keyed by the ImageView's tag so a late load doesn't land on a reused row.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.ImageLoader;
import com.sohu.kuaizhan.wrapper.community.model.ImgFolder;

import java.util.List;

/**
 * 图片文件夹列表Adapter，选中的文件夹显示勾选
 */
public class PhotoDirListAdapter extends BaseAdapter {

    private Context mContext;
    private List<ImgFolder> mFolderList;
    /**
     * Index into mFolderList of the checked row; any value outside the list checks nothing.
     */
    private int mSelectedPosition;

    public PhotoDirListAdapter(Context context, List<ImgFolder> folderList, int selectedPosition) {
        mContext = context;
        mFolderList = folderList;
        mSelectedPosition = selectedPosition;
    }

    public void setPosition(int position) {
        mSelectedPosition = position;
        // Redraws every visible row so the old check mark disappears and the new one appears.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mFolderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mFolderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the list is not reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Inflated with attachToRoot false because AdapterView adds the row itself.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_photo_dir, parent, false);
            holder = new Holder();
            holder.firstImageView = (ImageView) convertView.findViewById(R.id.iv_dir_photo);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.tv_dir_name);
            holder.countTextView = (TextView) convertView.findViewById(R.id.tv_dir_count);
            holder.selectedView = convertView.findViewById(R.id.iv_dir_selected);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImgFolder folder = mFolderList.get(position);
        // 复用的View以图片路径为标签，加载完成时只设置到仍显示该文件夹的View上
        holder.firstImageView.setTag(folder.firstImg);
        ImageLoader.getInstance().loadImage(folder.firstImg, holder.firstImageView, ImageLoader.PhotoType.IMAGE);
        holder.nameTextView.setText(folder.folderName);
        // The count is formatted into the photo_dir_count string resource.
        holder.countTextView.setText(mContext.getString(R.string.photo_dir_count, folder.imgCount));
        // INVISIBLE rather than GONE keeps the row layout the same whether or not it is checked.
        holder.selectedView.setVisibility(position == mSelectedPosition ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    class Holder {
        ImageView firstImageView;
        TextView nameTextView;
        TextView countTextView;
        View selectedView;
    }
}
