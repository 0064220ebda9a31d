/*
 * Builds and shows the app's common dialogs: a two-button and a one-button AlertDialog, a plain
 * item list, and a notice dialog hosting a view the caller inflated. Each method creates and shows
 * its dialog at once and returns nothing, so callers hold no reference to dismiss it later.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.sdk.model.Notice;

/**
 * 公用对话框
 */
public class DialogUtils {

    /**
     * @param title   为null时不显示标题
     * @param negListener 可为null, 只关闭对话框
     */
    public static void showDoubleButtonDialog(Context context, String title, String message,
                                              String positive, String negative,
                                              DialogInterface.OnClickListener posListener,
                                              DialogInterface.OnClickListener negListener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, posListener)
                .setNegativeButton(negative, negListener)
                .show();
    }

    /**
     * Same as the two-button form but with only a positive button.
     */
    public static void showSingleButtonDialog(Context context, String title, String message,
                                              String button, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .show();
    }

    /**
     * 选项列表, listener的which为选项下标
     */
    public static void showDoubleSelectButtonDialog(Context context, String[] items,
                                                    DialogInterface.OnClickListener listener) {
        // No title or buttons. Tapping an item dismisses the list and passes its index to
        // listener.
        new AlertDialog.Builder(context)
                .setItems(items, listener)
                .show();
    }

    /**
     * 公告对话框: 点击图片执行onImageClick并关闭, 点击关闭按钮只关闭
     *
     * @param dialogNoticeView R.layout.dialog_notice
     */
    public static void showNoticeDialog(Context context, View dialogNoticeView, Bitmap bitmap,
                                        Notice notice, final View.OnClickListener onImageClick) {
        // final so the click listeners below can dismiss it.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        // Views are looked up in the passed view, which must contain iv_notice and
        // btn_close_notice.
        ImageView imageView = (ImageView) dialogNoticeView.findViewById(R.id.iv_notice);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onImageClick runs.
                dialog.dismiss();
                onImageClick.onClick(v);
            }
        });
        dialogNoticeView.findViewById(R.id.btn_close_notice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The passed view becomes the dialog's content, so it must not already have a parent.
        dialog.setContentView(dialogNoticeView);
        dialog.show();
    }
}
