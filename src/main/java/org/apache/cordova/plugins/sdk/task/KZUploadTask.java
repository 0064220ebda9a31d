/*
 * Uploads one local file in the background. execute takes the local path and the upload URL;
 * doInBackground prepares the file, posts it as a multipart form field and pulls the returned URL
 * from the response; onPostExecute reports the outcome on the UI thread. Every failure along the
 * way, including an unreadable file, a non-2xx response or a body without data, becomes a null
 * result and so onFailure. Subclasses choose the media type, and the picture task also replaces
 * the file before upload.
 */
package org.apache.cordova.plugins.sdk.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.tencent.smtt.sdk.CookieManager;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 页面上传文件: execute(本地路径, 上传地址), 以multipart的file字段带页面的登录cookie上传,
 * 服务器返回 {"data": 文件url}, 成功回调onSuccess(url), 否则onFailure()
 */
public abstract class KZUploadTask extends AsyncTask<String, Void, String> {

    public interface Callback {
        void onSuccess(String url);

        void onFailure();
    }

    /**
     * One client shared by every task, so all uploads reuse its connection pool.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    protected Activity mActivity;
    private Callback mCallback;
    private String mMediaType;

    protected KZUploadTask(Activity activity, Callback callback, String mediaType) {
        mActivity = activity;
        mCallback = callback;
        mMediaType = mediaType;
    }

    /**
     * 上传前对文件的处理, 默认原文件上传
     */
    protected File prepareFile(String path) throws Exception {
        return new File(path);
    }

    @Override
    protected String doInBackground(String... params) {
        String uploadUrl = params[1];
        try {
            // prepareFile may throw; the catch below turns that into a null result.
            File file = prepareFile(params[0]);
            // 读不到的文件不发请求: 写到一半的请求会坏了下一次上传
            if (!file.isFile() || !file.canRead()) {
                return null;
            }
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", file.getName(),
                            RequestBody.create(MediaType.parse(mMediaType), file))
                    .build();
            // The cookie header is added only when the X5 cookie store holds cookies for the
            // upload URL.
            Request.Builder builder = new Request.Builder().url(uploadUrl).post(requestBody);
            // 带上页面的登录cookie
            String cookie = CookieManager.getInstance().getCookie(uploadUrl);
            if (!TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", cookie);
            }
            Response response = sClient.newCall(builder.build()).execute();
            // The finally closes the response on every path out of this block, including the early
            // return and a JSON parse error.
            try {
                if (!response.isSuccessful()) {
                    return null;
                }
                JSONObject result = new JSONObject(response.body().string());
                // A missing or null data field gives null; otherwise the value comes back as a
                // string, so {"data":"u"} gives u.
                return result.isNull("data") ? null : result.getString("data");
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String url) {
        // An empty string also counts as failure, so onSuccess always receives a non-empty URL.
        if (!TextUtils.isEmpty(url)) {
            mCallback.onSuccess(url);
        } else {
            mCallback.onFailure();
        }
    }

    /**
     * 图片: 先压缩再上传
     */
    public static class CompressAndUploadPicTask extends KZUploadTask {

        public CompressAndUploadPicTask(Activity activity, Callback callback) {
            super(activity, callback, "image/*");
        }

        @Override
        protected File prepareFile(String path) throws Exception {
            // The file that BitmapUtils returns is what gets uploaded, instead of the original at
            // path.
            return BitmapUtils.changePhotoDegree(mActivity, path);
        }
    }

    public static class UploadAudioTask extends KZUploadTask {

        public UploadAudioTask(Activity activity, Callback callback) {
            super(activity, callback, "audio/*");
        }
    }

    public static class UploadVideoTask extends KZUploadTask {

        public UploadVideoTask(Activity activity, Callback callback) {
            super(activity, callback, "video/*");
        }
    }
}
