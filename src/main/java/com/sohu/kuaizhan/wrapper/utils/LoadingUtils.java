/*
 * Builds the loading-spinner dialogs and keeps the server-configured loading animation they show.
 * fetchLoadingInfo asks the service for the site's loading info. A non-GIF setting is stored at
 * once, while type 1 first has its GIF downloaded on a background task and is then stored with the
 * local file path. The record is kept as JSON under one key in a lazily created ACache.
 * createRefreshDialog reads it back each time it builds a dialog, so a fetch only affects dialogs
 * created after it completes.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.LoadingInfo;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;

public class LoadingUtils {
    /**
     * Shared cache instance, created on the first getCache call and reused after that.
     */
    private static ACache mCache;


    public static ACache getCache(Context context) {
        if(mCache != null)
            return mCache;
        mCache = ACache.get(context, "loading");
        return mCache;
    }

    /**
     * Builds a 105dp square dialog with its text label visible. The message is written inside
     * show(), so it is applied each time the dialog is displayed.
     */
    public static Dialog createUploadDialog(Context context, final String message) {
        View view = View.inflate(context, R.layout.loading_layout, null);
        final TextView loadingMessage = (TextView)view.findViewById(R.id.loading_message);
        loadingMessage.setVisibility(View.VISIBLE);
        Dialog dialog =  new Dialog(context, R.style.dialog) {
            @Override
            public void show() {
                loadingMessage.setText(message);
                super.show();
            }
        };

        int width = DisplayUtil.dip2px(context, 105);
        dialog.setContentView(view, new ViewGroup.LayoutParams(width, width));
        return dialog;
    }

    /**
     * Returns null when the stored loading type is 2, so callers must check before showing it.
     * Type 1 replaces the default animation with the downloaded GIF on a cleared background. Any
     * other type, or no stored record, keeps the layout's default look. If the GIF file cannot be
     * read, the IOException is ignored and the default animation stays, although the background
     * has already been cleared by then.
     */
    public static Dialog createRefreshDialog(Context context, boolean cancelable) {
        Dialog dialog = null;
        LoadingInfoWrapper wrapper = LoadingUtils.getLoadingInfo();
        // type 2 means no loading dialog is shown
        if(wrapper == null || wrapper.loadingInfo.type != 2) {
            dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(cancelable);
            View view = View.inflate(context, R.layout.loading_layout, null);
            view.findViewById(R.id.loading_message).setVisibility(View.GONE);
            GifImageView gifImageView = (GifImageView)view.findViewById(R.id.gif_loading);
            if(wrapper != null && wrapper.loadingInfo != null) {
                if(wrapper.loadingInfo.type == 1) {
                    try{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.setBackground(null);
                        } else {
                            view.setBackgroundDrawable(null);
                        }
                        GifDrawable gif = new GifDrawable(new File(wrapper.localPath));
                        gifImageView.setImageDrawable(gif);
                    }catch (IOException ignore){}
                }
            }

            // The refresh dialog is a fixed 85dp square.
            int width = DisplayUtil.dip2px(context, 85);
            dialog.setContentView(view, new ViewGroup.LayoutParams(width, width));
        }

        return dialog;
    }

    public static LoadingInfoWrapper getLoadingInfo() {
        return getLoadingInfoFromStore();
    }

    /**
     * Sends the request asynchronously and returns nothing to the caller. The cached record is
     * only replaced when onSuccess runs.
     */
    public static void fetchLoadingInfo() {
        ApplicationService appService = FSApi.getHttpClient().getService(ApplicationService.class);
        Call<LoadingInfo> loadingInfoCall = appService.getLoadingInfo(KZApplication.getInstance().getSiteId());
        loadingInfoCall.enqueue(new ResultCallback<LoadingInfo>() {
            @Override
            public void onSuccess(LoadingInfo data) {
                // Only type 1 needs a downloaded file, so every other type is stored immediately
                // with no local path.
                if(data.type != 1) {
                    LoadingInfoWrapper wrapper = new LoadingInfoWrapper();
                    wrapper.loadingInfo = data;
                    putLoadingInfoToStore(wrapper);
                } else {
                    new LoadingGifTask().execute(data);
                }
            }
        });
    }

    /**
     * Downloads the GIF named in pic to loading.gif in the app cache directory, overwriting any
     * earlier copy, and returns a wrapper that points at it.
     */
    private static class LoadingGifTask extends AsyncTask<LoadingInfo, Void, LoadingInfoWrapper> {


        @Override
        protected LoadingInfoWrapper doInBackground(LoadingInfo... params) {
            // A missing record or an empty pic URL gives null without making a request.
            if(params[0] == null || TextUtils.isEmpty(params[0].pic))
                return null;

            OkHttpClient okHttpClient = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(params[0].pic)
                    .build();

            try (Response response = okHttpClient.newCall(request).execute()) {
                // Any status other than 200, and any exception while requesting or writing, ends
                // with a null result.
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    return null;
                } else {
                    File cacheFile = new File(KZApplication.getInstance().getCacheDir(), "loading.gif");
                    BufferedSink sink = Okio.buffer(Okio.sink(cacheFile));
                    try {
                        sink.writeAll(response.body().source());
                    } finally {
                        sink.close();
                    }
                    LoadingInfoWrapper wrapper = new LoadingInfoWrapper();
                    wrapper.loadingInfo = params[0];
                    wrapper.localPath = cacheFile.getAbsolutePath();
                    return wrapper;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }


        @Override
        protected void onPostExecute(LoadingInfoWrapper loadingInfoWrapper) {
            super.onPostExecute(loadingInfoWrapper);
            // Runs on the main thread and stores the result even when it is null, so a failed
            // download replaces the previously cached record.
            LoadingUtils.putLoadingInfoToStore(loadingInfoWrapper);
        }
    }

    private static void putLoadingInfoToStore(LoadingInfoWrapper loadingInfoWrapper) {
        Gson gson = new Gson();
        LoadingUtils.getCache(KZApplication.getInstance()).put("loading_info", gson.toJson(loadingInfoWrapper));
    }

    /**
     * Returns null when nothing has been stored or when the JSON cannot be parsed.
     */
    public static LoadingInfoWrapper getLoadingInfoFromStore() {
        String loadingInfo = getCache(KZApplication.getInstance()).getAsString("loading_info");
        if(loadingInfo == null) {
            return null;
        } else {
            Gson gson = new Gson();
            try {
                return gson.getAdapter(LoadingInfoWrapper.class).fromJson(loadingInfo);
            } catch (IOException e) {
                return null;
            }
        }
    }

    /**
     * Serialized with Gson as the stored record. localPath is set only for type 1 after a
     * successful download.
     */
    public static class LoadingInfoWrapper{
        LoadingInfo loadingInfo;
        String localPath;
    }


}
