/*
 * Holds shared photo-selection state between screens: a list of image paths, a list of selected
 * paths, one image path and one selected VideoPhoto. getInstance creates the single instance under
 * a class lock on the first call. The list setters ignore null, so the list getters never return
 * null. releaseInstance empties both lists in place but keeps the instance. getSelectedVideoPhoto
 * hands out the stored video once and then clears it.
 */
package com.sohu.kuaizhan.wrapper.community;

import com.sohu.kuaizhan.wrapper.community.model.VideoPhoto;

import java.util.ArrayList;
import java.util.List;

public class GetPhotoListUtils {
    private List<String> imgPhotoList = new ArrayList<>();
    private List<String> SelectedPhotoList = new ArrayList<>();
	private VideoPhoto selectedVideoPhoto;
	private static GetPhotoListUtils getPhotoListUtils;
    private String imgPhoto;

    /**
     * Locking on every call keeps creation single even when the first calls are concurrent.
     */
    public static GetPhotoListUtils getInstance(){
        synchronized (GetPhotoListUtils.class) {
            if (getPhotoListUtils == null) {
            	getPhotoListUtils = new GetPhotoListUtils();
                return getPhotoListUtils;
            }
            return getPhotoListUtils;
        }
    }

    public List<String> getSelectedPhotoList() {
        return SelectedPhotoList;
    }

    public void setSelectedPhotoList(List<String> SelectedPhotoList) {
        if(SelectedPhotoList != null) {
            this.SelectedPhotoList = SelectedPhotoList;
        }
    }

    public List<String> getImgPhotoList() {
        return imgPhotoList;
    }

    public void setImgPhotoList(List<String> imgPhotoList) {
        if(imgPhotoList != null) {
            this.imgPhotoList = imgPhotoList;
        }
    }

    public String getImgPhoto() {
        return imgPhoto;
    }

    public void setImgPhoto(String imgPhoto) {
        this.imgPhoto = imgPhoto;
    }
    
    
    /**
     * Read-once: a second call with no new setSelectedVideoPhoto in between returns null.
     */
    public VideoPhoto getSelectedVideoPhoto() {
    	VideoPhoto item = selectedVideoPhoto;
    	selectedVideoPhoto = null;
		return item;
	}

	public void setSelectedVideoPhoto(VideoPhoto selectedVideoPhoto) {
		this.selectedVideoPhoto = selectedVideoPhoto;
	}

	/**
	 * Clears the current list objects themselves, so a list passed in earlier through a setter is
	 * emptied for every other holder as well; imgPhoto and selectedVideoPhoto are not touched.
	 */
	public void releaseInstance(){
        imgPhotoList.clear();
        SelectedPhotoList.clear();
    }
}
