/*
 * Builds timestamped paths for new photo, video or audio files under the app's external files
 * directory. Falls back to internal storage when external storage is unavailable.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 拍摄/录制文件的存放位置
 */
public class FileUtils {
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * 新建媒体文件的路径 (不创建文件): 1 图片 .jpg, 2 视频 .mp4, 4 音频 .m4a
     */
    public static File getOutputMediaFile(Context context, int type) {
        String dirType;
        String name;
        if (type == MEDIA_TYPE_IMAGE) {
            dirType = Environment.DIRECTORY_PICTURES;
            name = "IMG_" + System.currentTimeMillis() + ".jpg";
        } else if (type == MEDIA_TYPE_VIDEO) {
            dirType = Environment.DIRECTORY_MOVIES;
            name = "VID_" + System.currentTimeMillis() + ".mp4";
        } else {
            dirType = Environment.DIRECTORY_MUSIC;
            name = "AUDIO_" + System.currentTimeMillis() + ".m4a";
        }
        File dir = context.getExternalFilesDir(dirType);
        if (dir == null) {
            dir = new File(context.getFilesDir(), dirType);
        }
        // Ensures the directory exists; the file itself is not created.
        dir.mkdirs();
        return new File(dir, name);
    }
}
