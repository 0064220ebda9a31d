/*
 * Serves page-level bridge actions: drawer menu, login, logout, share, exit, refresh control,
 * custom navigation, WeiXin pay, native posting and picking one image to upload. Most actions
 * forward their parsed arguments to methods on mActivity from a Runnable posted to mMainHandler.
 * comm_nav, weiXin_pay and native_post parse on the calling thread and post only the activity
 * call. choose_pic keeps its callback in mChooseCallback and launches the system picker;
 * onActivityResult then uploads the chosen file and replies with its URL as a JSON array.
 */
package org.apache.cordova.plugins.sdk.observer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.bean.WeiXinPayBean;
import com.sohu.kuaizhan.wrapper.navi.module.KZMenuItem;
import com.sohu.kuaizhan.wrapper.plugins.login.WeiXin;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;
import com.sohu.kuaizhan.wrapper.utils.PathUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.plugins.sdk.task.KZUploadTask;
import org.apache.cordova.plugins.sdk.util.UploadUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class PageObserver extends PluginObserver {

    /**
     * Holds the callback of the latest comm_nav, weiXin_pay or native_post call. Each of these
     * overwrites it, and this class never clears it.
     */
    private CallbackContext mCallback;
    private CallbackContext mChooseCallback;    // 选择图片的回调, 不与其他动作共用, 等待结果时不被覆盖
    /**
     * onActivityResult compares against this to pick out the image-picker result.
     */
    private final int REQUEST_CHOOSE_PHOTO = getRequestCode();

    @Override
    public void registerAction() {
        mActionSet.add("set_left_drawer_menu");
        mActionSet.add("set_page_type");
        mActionSet.add("weixin_login");
        mActionSet.add("weiXin_pay");
        mActionSet.add("logout");
        mActionSet.add("share");
        mActionSet.add("exit");
        mActionSet.add("choose_pic");
        mActionSet.add("disable_refresh");
        mActionSet.add("app_jump");
        mActionSet.add("comm_nav");
        mActionSet.add("native_post");
    }

    /**
     * Parse errors in most branches are caught and discarded, so bad arguments end the action
     * without a callback reply. share is the exception and falls back to a default share.
     */
    @Override
    public void onAction(final String action, final String rawArgs,
                         final CallbackContext callbackContext, String token) {
        //设置左侧菜单
        if ("set_left_drawer_menu".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each entry of menuArray must have string id and name fields. A bad entry
                        // throws, which ends the loop, and the exception is discarded.
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        JSONArray jsonArray = jsonObject.getJSONArray("menuArray");
                        List<KZMenuItem> leftDrawerMenu = new ArrayList<KZMenuItem>();
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject partObj = jsonArray.getJSONObject(index);
                            String id = partObj.getString("id");
                            String name = partObj.getString("name");
                            KZMenuItem menuItem = new KZMenuItem();
                            menuItem.id = id;
                            menuItem.name = name;
                            leftDrawerMenu.add(menuItem);
                        }
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("set_page_type")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        } else if (action.equals("weixin_login")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        String appId = jsonObject.getString("appid");
                        LogUtils.d(appId);
                        // The redirect value arrives URL-encoded and is decoded as UTF-8 before
                        // wxLogin receives it; for example, %2F becomes /.
                        String redirectUrl = URLDecoder.decode(
                                jsonObject.getString("redirect"), "utf-8");
                        mActivity.wxLogin(appId, redirectUrl);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("logout")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        String logOutUrl = jsonObject.getString("redirect");
                        mActivity.logout(logOutUrl);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("share")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        String title = jsonObject.getString("title");
                        String description = jsonObject.getString("content");
                        String linkUrl = jsonObject.getString("link");
                        String imageUrl = jsonObject.getString("logo");
                        // Any missing field or wrong type lands in the catch, which calls the
                        // no-argument share() instead.
                        boolean isTrigger = jsonObject.getBoolean("trigger");
                        mActivity.share(title, description, imageUrl, linkUrl, isTrigger);
                    } catch (Exception e) {
                        mActivity.share();
                    }
                }
            });
        } else if ("exit".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.exit();
                }
            });
        }

        //选择图片
        else if ("choose_pic".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mChooseCallback = callbackContext;
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    // The picker result returns through onActivityResult under
                    // REQUEST_CHOOSE_PHOTO.
                    startActivityForResult(intent, REQUEST_CHOOSE_PHOTO);
                }
            });
        } else if ("disable_refresh".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.disableRefresh();
                }
            });
        }
        // registered, but nothing is done for it
        else if ("app_jump".equals(action)) {
        } else if ("comm_nav".equals(action)) {
            try {
                // Arguments are parsed on the calling thread and captured as finals, and only the
                // activity call runs on the main thread. A parse failure means nothing is posted.
                JSONObject jsonObject = new JSONObject(rawArgs);
                final String title = jsonObject.getString("pageTitle");
                final int pageType = jsonObject.getInt("pageType");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback = callbackContext;
                        // The callback is passed to setCommNav, which is left to answer it.
                        mActivity.setCommNav(title, pageType, mCallback);
                    }
                });
            } catch (Exception e) {

            }
        } else if ("weiXin_pay".equals(action)) {
            try {
                JSONObject jsonObject = new JSONObject(rawArgs);
                // The payment object is built before posting. The stored mCallback is not passed
                // to payWithWeiXin.
                final WeiXinPayBean weiXinPayBean = WeiXinPayBean.createWeiXinBeanFromJson(jsonObject);
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback = callbackContext;
                        WeiXin.getInstance(WeiXin.mAppId, mActivity).payWithWeiXin(weiXinPayBean);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("native_post".equals(action)) {
            try {
                JSONObject jsonObject = new JSONObject(rawArgs);
                // All five fields are required: postType is read as an int and the other four as
                // strings. Any missing field stops the action before anything is posted.
                final int postType = jsonObject.getInt("postType");
                final String forumId = jsonObject.getString("forumId");
                final String topicId = jsonObject.getString("topicId");
                final String parentId = jsonObject.getString("parentId");
                final String placeholder = jsonObject.getString("placeholder");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallback = callbackContext;
                        mActivity.nativePost(postType, forumId, topicId, parentId, placeholder, mCallback);
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CHOOSE_PHOTO) {
            // Takes and clears mChooseCallback first, so a result is used only once. On RESULT_OK,
            // the picked Uri is turned into a file path and uploaded with
            // CompressAndUploadPicTask.
            final CallbackContext chooseCallback = mChooseCallback;
            mChooseCallback = null;
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                String filePath = PathUtils.getPath(mActivity, uri);

                UploadUtils.doUpload(mActivity, new KZUploadTask.Callback() {
                    @Override
                    public void onSuccess(String url) {
                        // A successful upload replies with a one-element JSON array built by Gson;
                        // a URL u becomes the string ["u"]. A failed upload only shows a toast and
                        // sends nothing back.
                        if (chooseCallback != null) {
                            List<String> list = new ArrayList<String>(1);
                            list.add(url);
                            Gson gson = new Gson();
                            String imageJson = gson.toJson(list);
                            chooseCallback.success(imageJson);
                        }
                    }

                    @Override
                    public void onFailure() {
                        ToastUtils.showMessage(mActivity, "图片上传失败!");
                    }
                }, filePath, KZUploadTask.CompressAndUploadPicTask.class);
            }
        }
    }
}
