/*
 * Uploads a local file from the web activity to the current page's site while a cancellable
 * loading dialog is shown. doUpload builds the upload task by reflection from the given task class
 * and wraps the caller's callback so the dialog closes on either outcome. It then derives the
 * upload address from the page URL and runs the task. The three public helpers choose the task
 * class for pictures, audio or video, pass the returned address to the Cordova callback on success
 * and show a toast on failure.
 */
package org.apache.cordova.plugins.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;
import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.lang.reflect.Constructor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.plugins.sdk.task.KZUploadTask;

public class UploadUtils {

    /**
     * clazz needs a public constructor taking exactly (Activity, KZUploadTask.Callback). Any
     * exception from lookup, construction, URL building or starting becomes a single onFailure
     * call.
     */
    public static <T extends KZUploadTask> void doUpload(final KZWebActivity activity,
                                                         final KZUploadTask.Callback callback,
                                                         String filePath,
                                                         Class<T> clazz) {

        final Dialog dialog = LoadingUtils.createUploadDialog(activity, "正在上传");
        // 上传成功和失败需隐藏dialog
        KZUploadTask.Callback uploadCallback = new KZUploadTask.Callback() {
            @Override
            public void onSuccess(String uri) {
                dialog.dismiss();
                callback.onSuccess(uri);
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                callback.onFailure();
            }
        };
        // 用反射生成对应task的实例
        try {
            Constructor<T> constructor = clazz.getConstructor(Activity.class, KZUploadTask.Callback.class);
            final T task = constructor.newInstance(activity, uploadCallback);
            // 设置取消监听
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    task.cancel(false);
                }
            });
            dialog.show();
            Uri pageUri = Uri.parse(activity.getUrl());
            String host = pageUri.getHost();
            String scheme = "https".equalsIgnoreCase(pageUri.getScheme()) ? "https" : "http";
            String uploadUrl = KZApplication.host(scheme + "://" + host + "/club/apiv1/me/upload");
            // Without a host the address has no server part, so the task is not run and failure is
            // reported, which closes the dialog.
            if (host != null) {
                task.execute(filePath, uploadUrl);
            } else {
                uploadCallback.onFailure();
            }
        } catch (Exception e) {
            uploadCallback.onFailure();
        }
    }


    /**
     * callbackContext is called only on success with the uploaded address; failure only shows a
     * toast.
     */
    public static void compressAndUploadPic(final KZWebActivity activity,
                                            final CallbackContext callbackContext,
                                            String imagePath) {
        doUpload(activity,
                new KZUploadTask.Callback() {

                    @Override
                    public void onSuccess(String uri) {
                        callbackContext.success(uri);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showMessage(activity, "图片上传失败!");
                    }
                },
                imagePath,
                KZUploadTask.CompressAndUploadPicTask.class);
    }


    public static void uploadAudio(final KZWebActivity activity,
                                   final CallbackContext callbackContext,
                                   String audioPath) {
        // callbackContext may be null here, in which case the returned address is not passed on.
        doUpload(activity,
                new KZUploadTask.Callback() {
                    @Override
                    public void onSuccess(String uri) {
                        if (callbackContext != null)
                            callbackContext.success(uri);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showMessage(activity, "音频上传失败!");
                    }
                },
                audioPath,
                KZUploadTask.UploadAudioTask.class);
    }


    public static void uploadVideo(final KZWebActivity activity,
                                   final CallbackContext callbackContext,
                                   String videoPath){
        // Works like uploadAudio but with the video task and its own failure toast.
        doUpload(activity,
                new KZUploadTask.Callback() {
                    @Override
                    public void onSuccess(String uri) {
                        if (callbackContext != null)
                            callbackContext.success(uri);
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showMessage(activity, "视频上传失败!");
                    }
                },
                videoPath,
                KZUploadTask.UploadVideoTask.class);
    }
}
