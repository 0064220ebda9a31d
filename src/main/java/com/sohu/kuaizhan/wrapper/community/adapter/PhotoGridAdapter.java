/*
 * Drives a picker grid whose mode is fixed by the constructor used: image mode lists photo paths
 * with multi-selection, and video mode lists VideoPhoto entries with single selection. While
 * isMain is true, cell 0 is a camera or record cell and every data index is the grid position
 * minus one. Each bind inflates a row or reuses a recycled one, attaches click handlers that
 * update the selection and post a SelectPhotoEvent, and restores the check and mask marks from the
 * current selection. Callers read the result back through getSelectedPhotoList or
 * getSelectedVideo.
 */
package com.sohu.kuaizhan.wrapper.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.ImageLoader;
import com.sohu.kuaizhan.wrapper.community.event.SelectPhotoEvent;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片适配器
 */
public class PhotoGridAdapter extends BaseAdapter {

    /**
     * getItemViewType returns this only for cell 0 while isMain is true; every other cell is
     * TYPE_NORMAL.
     */
    private static final int TYPE_CAMERA = 0;

    private static final int TYPE_NORMAL = 1;
    private Context context;
    private List<String> photoList;
    /**
     * Mirror of selectPhotoList used for contains checks while binding; every add and remove in
     * the tap handler updates both so they stay in step.
     */
    private HashSet<String> selectPhotoSet;
    /**
     * The caller's list, kept by reference and changed in place on taps; it keeps the order of
     * selection, which the set does not.
     */
    private List<String> selectPhotoList;

    private List<VideoPhoto> videoPhotoList;
    /**
     * At most one video is held here; null means none is selected.
     */
    private VideoPhoto selectedVideo;

    //图片是否是主要显示图片
    private boolean isMain = true;
    //是否显示图片的数量或者视频的数量，默认显示图片
    private boolean isImg = true;
    private int imgSize;
    private PhotoSelectListener photoSelectListener;
    private ImageLoader imageLoader;
    private VideoSelectListener videoSelectListener;

    public PhotoGridAdapter(Context context, List<String> photoList, int imgSize, List<String> selectPhotoList, PhotoSelectListener photoSelectListener) {
        this.context = context;
        this.photoList = photoList;
        this.isImg = true;
        this.selectPhotoList = selectPhotoList;
        selectPhotoSet = new HashSet<>(selectPhotoList);
        this.imgSize = imgSize;
        this.photoSelectListener = photoSelectListener;
    }

    public PhotoGridAdapter(Context context, List<VideoPhoto> videoPhotoList, int imgSize, VideoSelectListener videoSelectListener) {
        this.context = context;
        this.videoPhotoList = videoPhotoList;
        this.isImg = false;
        // Video thumbnails always go through this loader; image mode calls ImageLoader.getInstance
        // on every bind instead.
        imageLoader = ImageLoader.getInstance(4, ImageLoader.Type.LIFO);
        this.imgSize = imgSize;
        this.videoSelectListener = videoSelectListener;
    }

    @Override
    public int getCount() {
        if (isImg) {
            // For example, 10 photo paths give 11 cells with the camera cell and 10 without it.
            return !isMain ? photoList.size() : photoList.size() + 1;
        } else {
            // The video count always adds one for the camera cell, whatever isMain holds.
            return videoPhotoList.size() + 1;
        }
    }

    @Override
    public Object getItem(int i) {
        // In main mode cell 0 yields the boxed index 0 rather than data; other cells yield the
        // element at position minus one, or at the position itself when isMain is false.
        return !isMain ? photoList.get(i) : i == 0 ? i : isImg ? photoList.get(i - 1) : videoPhotoList.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return isMain && position == 0 ? TYPE_CAMERA : TYPE_NORMAL;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isImg) {
            return !isMain ? getImgConvertView(position, convertView) : getItemViewType(position) == TYPE_CAMERA
                    ? getCameraTakenView(convertView) : getImgConvertView(position - 1, convertView);
        } else {
            return getItemViewType(position) == TYPE_CAMERA
                    ? getCameraTakenView(convertView) : getVideoConvertView(position - 1, convertView);
        }
    }

    /**
     * 拍照或者录制视频
     */
    private View getCameraTakenView(View convertView) {
        CameraHolder cameraHolder;
        // A recycled view may come from a photo row, so it is reused only when its tag holds a
        // CameraHolder; otherwise a new row is inflated.
        if (convertView != null && (convertView.getTag() instanceof CameraHolder)) {
            cameraHolder = (CameraHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_photo, null);
            cameraHolder = new CameraHolder(convertView, imgSize);
            convertView.setTag(cameraHolder);
        }
        // The click handler is rebound on each bind to match the mode; only that mode's listener
        // was set by its constructor, and the other listener field stays null.
        if (isImg) {
            cameraHolder.imageViewCamera.setImageResource(R.drawable.ic_camera_take);
            cameraHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoSelectListener.takePicture();
                }
            });
        } else {
            cameraHolder.imageViewCamera.setImageResource(R.drawable.ic_take_video);
            cameraHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoSelectListener.takeVideo();
                }
            });
        }
        return convertView;
    }

    /**
     * 获取图片ItemView
     */
    private View getImgConvertView(final int position, View convertView) {
        final ImgViewHolder viewHolder;
        if (convertView != null && convertView.getTag() instanceof ImgViewHolder) {
            viewHolder = (ImgViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_photo, null);
            viewHolder = new ImgViewHolder(convertView, imgSize);
            convertView.setTag(viewHolder);
        }
        //刷新数据
        final String imgPath = photoList.get(position);
        final ImgViewHolder holder = viewHolder;
        // Handlers are rebound on every bind because a recycled holder's old handlers captured a
        // different path and position.
        viewHolder.layoutSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.mImageViewSelect.isSelected()) {
                    selectPhotoList.remove(imgPath);
                    selectPhotoSet.remove(imgPath);
                    holder.mImageViewMask.setVisibility(View.GONE);
                    holder.mImageViewSelect.setSelected(false);
                } else {
                    // Adding stops at 9 selected photos: with 9 already chosen, a tenth tap only
                    // shows the pics_limit toast and returns before the event is posted.
                    if (selectPhotoList.size() >= 9) {
                        ToastUtils.showMessage(context,
                                context.getResources().getString(R.string.pics_limit));
                        return;
                    }
                    selectPhotoList.add(imgPath);
                    selectPhotoSet.add(imgPath);
                    holder.mImageViewMask.setVisibility(View.VISIBLE);
                    holder.mImageViewSelect.setSelected(true);
                }
                EventBus.getDefault().post(new SelectPhotoEvent());
            }
        });
        viewHolder.mImageViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is already the photoList index, shifted past the camera cell by
                // getView.
                photoSelectListener.showPhotos(position);
            }
        });
        // The tag records the path last loaded into this view; it is compared by reference, so a
        // load is skipped only when the same String object is rebound.
        if (viewHolder.mImageViewPhoto.getTag() != imgPath) {
            ImageLoader.getInstance(5, ImageLoader.Type.LIFO).loadImage(imgPath, viewHolder.mImageViewPhoto, ImageLoader.PhotoType.IMAGE);
            viewHolder.mImageViewPhoto.setTag(imgPath);
        }
        // The marks come from the selection set, not from the holder's previous state, so a
        // recycled cell shows the right selection.
        if (selectPhotoSet.contains(imgPath)) {
            viewHolder.mImageViewMask.setVisibility(View.VISIBLE);
            viewHolder.mImageViewSelect.setSelected(true);
        } else {
            viewHolder.mImageViewMask.setVisibility(View.GONE);
            viewHolder.mImageViewSelect.setSelected(false);
        }
        return convertView;
    }

    /**
     * 取视频ItemView
     */
    private View getVideoConvertView(final int position, View convertView) {
        final VideoHolder videoHolder;

        if (convertView != null && convertView.getTag() instanceof VideoHolder) {
            videoHolder = (VideoHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_select_video, null);
            videoHolder = new VideoHolder(convertView, imgSize);
            convertView.setTag(videoHolder);
        }
        //刷新数据
        final VideoPhoto videoPhoto = videoPhotoList.get(position);
        final VideoHolder holder = videoHolder;
        videoHolder.layoutSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a checked cell clears the single selection; tapping an unchecked cell
                // while another video is held shows a toast and returns without posting the event.
                if (holder.mImageViewSelect.isSelected()) {
                    holder.mImageViewMask.setVisibility(View.GONE);
                    holder.mImageViewSelect.setSelected(false);
                    selectedVideo = null;
                } else {
                    if (selectedVideo != null) {
                        ToastUtils.showMessage(context,
                                "视频只能选择一个哦～");
                        return;
                    }
                    selectedVideo = videoPhoto;
                    holder.mImageViewMask.setVisibility(View.VISIBLE);
                    holder.mImageViewSelect.setSelected(true);
                }
                EventBus.getDefault().post(new SelectPhotoEvent());
            }
        });
        videoHolder.mImageViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes both the tapped video and the current selection, which may be null or a
                // different video.
                videoSelectListener.showVideo(videoPhoto,selectedVideo);
            }
        });
        // The thumbnail and the duration text are refreshed together, and only when the tag's path
        // object differs.
        if (videoHolder.mImageViewPhoto.getTag() != videoPhoto.videoPath) {
            imageLoader.loadImage(videoPhoto.videoPath, videoHolder.mImageViewPhoto, ImageLoader.PhotoType.VIDEO);
            videoHolder.mTextViewTime.setText(videoPhoto.length);
            videoHolder.mImageViewPhoto.setTag(videoPhoto.videoPath);
        }
        // Matching uses equals on videoPath, so a selection set through refreshSelectedVideoPhoto
        // marks the cell even when it is a different VideoPhoto object.
        if (selectedVideo != null && selectedVideo.videoPath.equals(videoPhoto.videoPath)) {
            videoHolder.mImageViewMask.setVisibility(View.VISIBLE);
            videoHolder.mImageViewSelect.setSelected(true);
        } else {
            videoHolder.mImageViewMask.setVisibility(View.GONE);
            videoHolder.mImageViewSelect.setSelected(false);
        }
        return convertView;
    }

    /**
     * 获取已经选中的图片
     */
    public List<String> getSelectedPhotoList() {
        return selectPhotoList;
    }

    /**
     * 更新图片集合和选中的图片集合并刷新
     */
    public void refreshSelectPhotoList(List<String> imgPhotoList, List<String> selectPhotoList) {
        // The new list is adopted by reference and the set is rebuilt from it, so later taps
        // change the caller's list.
        this.selectPhotoList = selectPhotoList;
        this.photoList = imgPhotoList;
        this.selectPhotoSet = new HashSet<>(selectPhotoList);
        notifyDataSetChanged();
    }

    public void refreshSelectPhotoList(List<String> imgPhotoList, List<String> selectPhotoList, boolean isMain) {
        this.selectPhotoList = selectPhotoList;
        this.photoList = imgPhotoList;
        this.selectPhotoSet = new HashSet<>(selectPhotoList);
        // Passing false removes the camera cell, so each photo then sits at the grid position
        // equal to its index.
        this.isMain = isMain;
        notifyDataSetChanged();
    }
    public void refreshSelectedVideoPhoto(VideoPhoto selectedVideoPhoto){
        // After the refresh, every cell whose videoPath equals this one's shows as selected; null
        // clears all marks.
        this.selectedVideo = selectedVideoPhoto;
        notifyDataSetChanged();
    }
    public VideoPhoto getSelectedVideo(){
        return selectedVideo;
    }

    public interface PhotoSelectListener {
        void showPhotos(int position);

        void takePicture();
    }
    public interface VideoSelectListener{
        void takeVideo();
        void showVideo(VideoPhoto videoPhoto, VideoPhoto selectedVideo);
    }

    class ImgViewHolder {
        View mImageViewMask;
        ImageView mImageViewPhoto;
        ImageView mImageViewSelect;
        View layoutSelected;

        /**
         * Photo and mask share one LayoutParams object resized to an imgSize square, so the mask
         * covers the thumbnail exactly.
         */
        ImgViewHolder(View convertView, int imgSize) {
            mImageViewMask = convertView.findViewById(R.id.photo_mask);
            mImageViewPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
            mImageViewSelect = (ImageView) convertView.findViewById(R.id.img_select);
            layoutSelected = convertView.findViewById(R.id.layout_select);
            ViewGroup.LayoutParams layoutParams = mImageViewPhoto.getLayoutParams();
            layoutParams.height = imgSize;
            layoutParams.width = imgSize;
            mImageViewPhoto.setLayoutParams(layoutParams);
            mImageViewMask.setLayoutParams(layoutParams);
        }
    }
    class VideoHolder extends ImgViewHolder{
        TextView mTextViewTime;
        VideoHolder(View convertView, int imgSize){
            super(convertView,imgSize);
            mTextViewTime = (TextView)convertView.findViewById(R.id.txt_show_time);
        }
    }

    class CameraHolder {
        View layout;
        ImageView imageViewCamera;

        CameraHolder(View convertView, int imgSize) {
            layout = convertView.findViewById(R.id.layout_photo);
            // The whole cell is sized as an imgSize square, and the selection control is hidden,
            // so a camera cell cannot be checked.
            layout.setLayoutParams(new AbsListView.LayoutParams(imgSize, imgSize));
            this.imageViewCamera = (ImageView) convertView.findViewById(R.id.img_photo);
            imageViewCamera.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            convertView.findViewById(R.id.layout_select).setVisibility(View.GONE);
        }
    }
}
