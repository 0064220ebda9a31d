/*
 * The site's icon font: startDownload fetches NaviData.fontUrl once into the cache folder and loads
 * it. A font already in the cache is loaded at once, so views made right after use it; a new one is
 * loaded when its download ends. KZTextView uses it when hasTypeFace is set, else the bundled font.
 */
package com.sohu.kuaizhan.wrapper.navi.typeface;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TypeFaceManager {

    /**
     * Made lazily on the first getInstance call, under the class lock.
     */
    private static TypeFaceManager sInstance;

    /**
     * Volatile because the download callback writes these on an OkHttp worker thread while views
     * read them; load sets typeface before this flag, so a reader that sees true also sees the
     * font.
     */
    public volatile boolean hasTypeFace;

    public volatile Typeface typeface;

    /**
     * The latest download; starting a new one or calling clean cancels it.
     */
    private Call mCall;

    public static synchronized TypeFaceManager getInstance() {
        if (sInstance == null) {
            sInstance = new TypeFaceManager();
        }
        return sInstance;
    }

    public void startDownload(String fontUrl) {
        if (TextUtils.isEmpty(fontUrl)) {
            return;
        }
        String url = KZApplication.host(fontUrl);
        // The cache name comes from the full URL's hash in hex, so a hash of 255 gives
        // font_ff.ttf; the same URL always maps to the same file.
        final File fontFile = new File(KZApplication.getInstance().getCacheDir(),
            "font_" + Integer.toHexString(url.hashCode()) + ".ttf");
        // length() is 0 both for a missing file and for an empty one, so this one check covers
        // both cases.
        if (fontFile.length() > 0) {
            load(fontFile);
            return;
        }
        // An earlier download still running is cancelled before a new one starts.
        if (mCall != null) {
            mCall.cancel();
        }
        mCall = new OkHttpClient().newCall(new Request.Builder().url(url).build());
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("font download failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The font is loaded only after an HTTP success and a completed rename; a
                    // failed response or a failed rename leaves hasTypeFace unchanged.
                    if (response.isSuccessful() && save(response.body().byteStream(), fontFile)) {
                        load(fontFile);
                    }
                } finally {
                    // The response is closed on every path, even when save throws.
                    response.close();
                }
            }
        });
    }

    /**
     * 先写入临时文件, 完整后再改名, 缓存中不会留下不完整的字体
     */
    private boolean save(InputStream in, File fontFile) throws IOException {
        // Bytes go to a sibling file with a .tmp suffix first, and only the rename makes the font
        // visible to the length check.
        File tmp = new File(fontFile.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            out.close();
        }
        // If the rename fails, save returns false, so nothing is loaded and the next call
        // downloads again.
        return tmp.renameTo(fontFile);
    }

    private void load(File fontFile) {
        try {
            // createFromFile throws for a file that is not a font; the catch below handles that.
            typeface = Typeface.createFromFile(fontFile);
            hasTypeFace = true;
        } catch (RuntimeException e) {
            // 不是可用的字体文件: 删除, 下次重新下载
            fontFile.delete();
        }
    }

    /**
     * Only memory state is dropped; the cached file stays, so a later startDownload with the same
     * URL loads it with no network call.
     */
    public void clean() {
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        hasTypeFace = false;
        typeface = null;
    }
}
