/*
 * Backs a grid of chosen photos. Each cell shows either a bundled drawable (resId not -1) with its
 * close button hidden, or a local file that Picasso loads at a fixed square size with a close
 * button that removes it. The adapter keeps the caller's list by reference, so a removal made here
 * also changes the caller's list. A deletion calls the optional OnPhotoDeletedListener before the
 * grid redraws. The photo view's tag records the last requested path, so a recycled cell skips
 * reloading the same file.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.model.Photo;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectedImageAdapter extends BaseAdapter {
    /**
     * This is the thumbnail edge in dp. The constructor converts it once through
     * DisplayUtil.dip2px into the pixel size that Picasso's resize uses.
     */
    private static final int PIC_SIZE_DP = 54;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The list is stored as given, not copied, so the close button's remove acts on the caller's
     * own list.
     */
    private List<Photo> mPhotoList;
    private int mImageSize;
    private OnPhotoDeletedListener mListener;

    public SelectedImageAdapter(Context context, List<Photo> photoList) {
        mContext = context;
        mPhotoList = photoList;
        mInflater = LayoutInflater.from(mContext);
        mImageSize = DisplayUtil.dip2px(context, PIC_SIZE_DP);
    }

    @Override
    public int getCount() {
        return mPhotoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPhotoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id shifts whenever an earlier item is
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.griditem_topic_image, null);
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.iv_photo);
            holder.closeImageView = (ImageView) convertView.findViewById(R.id.iv_close);
            // The Holder is cached in the view tag so that recycled views skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Photo photo = mPhotoList.get(position);
        // -1 is Photo's default and stays when a Photo is built from a local path; any other value
        // is a drawable shown without a delete control.
        if (photo.resId != -1) {
            Picasso.with(mContext).load(photo.resId).into(holder.photoImageView);
            // 不再显示文件：清掉记下的路径，这个格子以后再显示该文件时要重新加载
            holder.photoImageView.setTag(null);
            holder.closeImageView.setVisibility(View.GONE);
        } else {
            holder.closeImageView.setVisibility(View.VISIBLE);
            // A new listener is set on every bind because it captures this bind's position;
            // notifyDataSetChanged rebinds every cell, so the later indices are refreshed after a
            // removal.
            holder.closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPhotoList.remove(position);
                    if (mListener != null) {
                        mListener.onPhotoDeleted();
                    }
                    notifyDataSetChanged();
                }
            });
            // 图片未加载或加载图片和显示理应所加载图片不同
            String uri = (String) holder.photoImageView.getTag(); // ivPhoto 标签中存储加载图片的uri
            String localUri = mPhotoList.get(position).localUri;
            // The image is reloaded when nothing is drawn, no path is recorded, or the recycled
            // view last showed another file. For example, a view reused from position 0 for
            // position 3 still holds position 0's path, so it reloads.
            if (holder.photoImageView.getDrawable() == null|| uri==null || !uri.equals(localUri)) {
                // The tag is set before the load starts, so a rebind during loading already sees
                // the request.
                holder.photoImageView.setTag(localUri);
                // Picasso gets the bare path as a file URI, shows a flat colour until decoding
                // ends, and scales to a square of mImageSize.
                Picasso.with(mContext).load("file://" + localUri)
                        .placeholder(new ColorDrawable
                                (mContext.getResources().getColor(R.color.comm_second_text)))
                        .resize(mImageSize, mImageSize)
                        .into(holder.photoImageView);
            }
        }
        return convertView;
    }

    class Holder {
        ImageView photoImageView;
        ImageView closeImageView;
    }


    /**
     * This is optional; with no listener, a deletion only updates the grid.
     */
    public void setOnPhotoDeletedListener(OnPhotoDeletedListener listener) {
        mListener = listener;
    }

    public interface OnPhotoDeletedListener {
        void onPhotoDeleted();
    }
}
