/*
 * Hosts a grid that picks either photos or videos, depending on whether setImgList or setVideoList
 * was called last before onCreateView. onCreateView reads that mode once and builds only the
 * matching PhotoGridAdapter. So the refresh and getter methods must come after onCreateView, in
 * the same mode. Previews pass their lists through the GetPhotoListUtils singleton to
 * ShowPhotosActivity or ShowVideoActivity. Camera and recorder captures start on the host
 * activity, which then gets the results and can read the photo file through getmPhotoFile.
 */
package com.sohu.kuaizhan.wrapper.community.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.activity.ShowPhotosActivity;
import com.sohu.kuaizhan.wrapper.community.activity.ShowVideoActivity;
import com.sohu.kuaizhan.wrapper.community.adapter.PhotoGridAdapter;
import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;
import com.sohu.kuaizhan.wrapper.fragment.BaseFragment;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.plugins.sdk.activity.RecordVideoActivity;

/**
 * 发帖子时选图片和发视频选视频使用的fragment
 */

public class SelectPhotoFragment extends BaseFragment {

    /**
     * Set in onAttach and used as the Context for the adapters, dimension conversion and toasts.
     */
    private Activity context;
    private GridView mGridViewPhotos;

    /**
     * These start as empty lists, so an adapter can be built even if no setter ran.
     */
    private List<String> imgList = new ArrayList<>();//本地图片列表
    private List<String> selectPhotoList = new ArrayList<>();//已经选择的图片列表
    private List<VideoPhoto> videoList =new ArrayList<>();//本地视频列表

    private PhotoGridAdapter photoGridAdapter;
    private PhotoGridAdapter videoGridAdapter;

    public static final int REQUEST_TAKE_PHOTO = 1;//启动拍照

    public static final int REQUEST_TAKE_VIDEO = 2;//启动拍视频

    private File mPhotoFile;//拍摄后的照片记录的文件

    /**
     * False by default, so the fragment is in video mode unless setImgList or refreshImgList sets
     * it.
     */
    private boolean isPhoto = false;//判断使用该fragment是用于显示图片还是视频

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_photo, null);
        mGridViewPhotos = (GridView) view.findViewById(R.id.gv_photos);
        if (isPhoto){
            //配置图片的adapter
            photoGridAdapter = new PhotoGridAdapter(context, imgList, (KZApplication.getInstance().mScreenWidth - DisplayUtil.dip2px(context, 40)) / 3, selectPhotoList, new PhotoGridAdapter.PhotoSelectListener() {

                @Override
                public void showPhotos(int position) {
                    // The preview reads both lists from the singleton, not from intent extras, so
                    // they must be set before startActivity.
                    GetPhotoListUtils.getInstance().setImgPhotoList(imgList);
                    GetPhotoListUtils.getInstance().setSelectedPhotoList(selectPhotoList);
                    Intent intent = new Intent(getActivity(), ShowPhotosActivity.class);
                    intent.putExtra("type", ShowPhotosActivity.KEY_FROM_SELECT);//不同来源传递不同的标识
                    intent.putExtra("current_num", position);//标记预览第几个图片
                    getActivity().startActivity(intent);
                }

                @Override
                public void takePicture() {
                    // Selection is capped at nine photos; at nine or more, a toast shows instead
                    // of the camera.
                    if (selectPhotoList.size() >= 9) {
                        ToastUtils.showMessage(context, context.getResources().getString(R.string.pics_limit));
                    } else {
                        File photoFile = FileUtils.getOutputMediaFile(getActivity(), FileUtils.MEDIA_TYPE_IMAGE);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动相机程序
                        // EXTRA_OUTPUT makes the camera write the full image to the prepared file
                        // instead of returning a thumbnail.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                        // The capture starts from the host activity, so the REQUEST_TAKE_PHOTO
                        // result reaches the activity's onActivityResult.
                        getActivity().startActivityForResult(intent, REQUEST_TAKE_PHOTO);
                        // Stored so the activity can find the captured image through getmPhotoFile
                        // once the result arrives.
                        mPhotoFile = photoFile;
                    }
                }
            });
            mGridViewPhotos.setAdapter(photoGridAdapter);
        }else {
            videoGridAdapter = new PhotoGridAdapter(context, videoList, (KZApplication.getInstance().mScreenWidth - DisplayUtil.dip2px(context, 40)) / 3, new PhotoGridAdapter.VideoSelectListener() {


                @Override
                public void showVideo(VideoPhoto photo, VideoPhoto selectedVideo) {
                    Intent intent = new Intent(getActivity(),ShowVideoActivity.class);
                    intent.putExtra("video_path",photo.videoPath);
                    intent.putExtra("type",ShowVideoActivity.KEY_FROM_SELECT);
                    intent.putExtra("video_length",photo.length);
                    // The current selection goes to the singleton before the preview starts, so
                    // the preview can compare against it.
                    GetPhotoListUtils.getInstance().setSelectedVideoPhoto(selectedVideo);
                    // Unlike the capture flows, this starts from the fragment and waits for no
                    // result.
                    startActivity(intent);
                }

                @Override
                public void takeVideo() {
                    Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
                    // The REQUEST_TAKE_VIDEO result is delivered to the host activity, not to this
                    // fragment.
                    getActivity().startActivityForResult(intent,REQUEST_TAKE_VIDEO);
                }
            });
            mGridViewPhotos.setAdapter(videoGridAdapter);
        }
        return view;
    }


    /**
     * 在adapter创建之前保存图片列表和选择列表
     */
    public void setImgList(List<String> imgList, List<String> selectPhotoList) {
        // Must run before onCreateView, which reads isPhoto and both lists only once.
        isPhoto = true;
        this.imgList = imgList;
        this.selectPhotoList = selectPhotoList;
    }

    /**
     * 若adapter已经创建,则使用该方法对数据进行刷新
     */
    public void refreshImgList(List<String> imgList, List<String> selectPhotoList, boolean isNotifyDataFromPreviewImg){
        // Needs onCreateView to have run in photo mode. The new selection goes only to the
        // adapter; this fragment's selectPhotoList is left unchanged.
        isPhoto = true;
        this.imgList = imgList;
        photoGridAdapter.refreshSelectPhotoList(imgList, selectPhotoList, isNotifyDataFromPreviewImg);
    }
    public void refreshImgList(List<String> imgList, List<String> selectPhotoList){
        isPhoto = true;
        this.imgList = imgList;
        photoGridAdapter.refreshSelectPhotoList(imgList, selectPhotoList);
    }

    public void refreshVideo(VideoPhoto videoPhoto){
        videoGridAdapter.refreshSelectedVideoPhoto(videoPhoto);
    }

    /**
     * 获取fragment已经选择的照片
     */
    public List<String> getSelectPhotoList(){
        // Reads from the adapter because refreshImgList passes new selections only to it.
        return photoGridAdapter.getSelectedPhotoList();
    }

    /**
     * 返回拍摄后照片存储的文件
     */
    public File getmPhotoFile(){
        return mPhotoFile;
    }

    /**
     * 设置视频使用的集合
     */
    public void setVideoList(List<VideoPhoto> list){
        // Must run before onCreateView for the video adapter to be built.
        isPhoto = false;
        this.videoList = list;
    }

    /**
     * 获取用户选择的视频，视频为单选模式
     */
    public VideoPhoto getSelectedVideo(){
        // Needs onCreateView to have run in video mode, since the selection lives only in
        // videoGridAdapter.
        return videoGridAdapter.getSelectedVideo();
    }



    @Override
    public void onAttach(Activity context) {
        // Kept before the super call, so the Context exists as soon as the fragment is attached.
        this.context = context;
        super.onAttach(context);
    }
}
