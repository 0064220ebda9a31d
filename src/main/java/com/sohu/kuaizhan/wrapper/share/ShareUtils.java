/*
 * Shows a share chooser dialog built from a ShareConfig and carries out the chosen entry. share
 * filters the configured platform keys through labelOf and keeps a parallel list of keys, so the
 * index the dialog reports maps back to a key. shareTo then copies the link to the clipboard,
 * opens the system send chooser, or sends a web-page message through the WeChat SDK using the
 * config's wxAppId.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 分享面板: 按站点分享配置列出平台, 选中后分享
 */
public class ShareUtils {

    public static void share(final Activity activity, final ShareConfig config, final ShareContent content) {
        // A null list falls back to all four supported platforms in this panel order.
        List<String> configured = config.platforms != null ? config.platforms
                : Arrays.asList(ShareConfig.PLATFORM_WECHAT, ShareConfig.PLATFORM_MOMENTS,
                ShareConfig.PLATFORM_LINK, ShareConfig.PLATFORM_MORE);
        final List<String> platforms = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Keys labelOf doesn't know are dropped, so platforms and labels stay the same length and
        // index-aligned.
        for (String platform : configured) {
            int label = labelOf(platform);
            if (label != 0) {
                platforms.add(platform);
                labels.add(activity.getString(label));
            }
        }
        // No dialog when nothing supported remains, e.g. a config that lists only unknown
        // platforms or an empty list.
        if (platforms.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.share_to)
                .setItems(labels.toArray(new String[labels.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the clicked label's index, and it is valid in platforms because
                        // both lists were filled together.
                        shareTo(activity, config, content, platforms.get(which));
                    }
                })
                .show();
    }

    /**
     * 面板中的名称, 0 为本应用不能分享到的平台
     */
    private static int labelOf(String platform) {
        // equals is called on the constant, so a null entry in the list yields 0 instead of
        // throwing.
        if (ShareConfig.PLATFORM_WECHAT.equals(platform)) {
            return R.string.share_wechat;
        } else if (ShareConfig.PLATFORM_MOMENTS.equals(platform)) {
            return R.string.share_moments;
        } else if (ShareConfig.PLATFORM_LINK.equals(platform)) {
            return R.string.share_link;
        } else if (ShareConfig.PLATFORM_MORE.equals(platform)) {
            return R.string.share_more;
        }
        return 0;
    }

    private static void shareTo(Activity activity, ShareConfig config, ShareContent content, String platform) {
        // Null title and url become empty strings, so the clipboard text and the combined
        // EXTRA_TEXT never hold the word null.
        String title = content.title == null ? "" : content.title;
        String url = content.url == null ? "" : content.url;
        if (ShareConfig.PLATFORM_LINK.equals(platform)) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
            ToastUtils.showMessage(activity, activity.getString(R.string.link_copied));
        } else if (ShareConfig.PLATFORM_MORE.equals(platform)) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            // Title and url joined by one space, e.g. title A and url B give "A B".
            send.putExtra(Intent.EXTRA_TEXT, title + " " + url);
            activity.startActivity(Intent.createChooser(send, activity.getString(R.string.share_to)));
        } else {
            // 微信好友 / 朋友圈
            IWXAPI api = WXAPIFactory.createWXAPI(activity, config.wxAppId);
            // A new IWXAPI is created and registered with the app id on every share.
            api.registerApp(config.wxAppId);
            WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
            message.title = title;
            message.description = content.description;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in ms serves as the transaction id, which tells requests apart.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // moments goes to the timeline scene. Any other key reaching this branch, which from
            // labelOf can only be wechat, goes to a chat session.
            req.scene = ShareConfig.PLATFORM_MOMENTS.equals(platform)
                    ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }
}
