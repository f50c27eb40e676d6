/*
 * Builds a custom dialog from a layout with a title, a message and up to two buttons. Each button
 * sends its click to a caller's callback along with the dialog and a DialogInterface button
 * constant. The five-argument form shows only the confirm button. Clicks do not close the dialog,
 * and the dialog cannot be cancelled, so callbacks must dismiss it.
 */
package com.norlavex.manager.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * 提示对话框(egls_agm_dialog_layout)，按钮文字为空时使用"确定"/"取消"
 */
public class AGMDialogUtil {
    public interface AGMDialogCallBack {
        void dialogCallBack(DialogInterface dialog, int which);
    }

    public static void showDialog(Activity activity, String title, String message, String okText, AGMDialogCallBack okCallBack) {
        showDialog(activity, title, message, okText, okCallBack, null, null);
    }

    /**
     * cancelCallBack 为空时不显示取消按钮
     */
    public static void showDialog(Activity activity, String title, String message, String okText, AGMDialogCallBack okCallBack, String cancelText, AGMDialogCallBack cancelCallBack) {
        Dialog dialog = new Dialog(activity, AGMResUtil.getStyleId(activity, "EGLSDialog"));
        View view = LayoutInflater.from(activity).inflate(AGMResUtil.getLayoutId(activity, "egls_agm_dialog_layout"), null);
        ((TextView) view.findViewById(AGMResUtil.getId(activity, "title"))).setText(title);
        ((TextView) view.findViewById(AGMResUtil.getId(activity, "message"))).setText(message);
        // A null okText falls back to the string resource egls_agm_text_sure.
        setButton(dialog, view, "positiveButton", okText != null ? okText : activity.getString(AGMResUtil.getStringId(activity, "egls_agm_text_sure")), okCallBack, DialogInterface.BUTTON_POSITIVE);
        if (cancelCallBack != null) {
            setButton(dialog, view, "negativeButton", cancelText != null ? cancelText : activity.getString(AGMResUtil.getStringId(activity, "egls_agm_text_cancle")), cancelCallBack, DialogInterface.BUTTON_NEGATIVE);
        } else {
            // Without a cancel callback the negative button is hidden, and cancelText is ignored.
            view.findViewById(AGMResUtil.getId(activity, "negativeButton")).setVisibility(View.GONE);
        }
        dialog.setContentView(view);
        // Back presses and outside touches do not close the dialog, so only a button callback that
        // calls dismiss can close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private static void setButton(final Dialog dialog, View view, String name, String text, final AGMDialogCallBack callBack, final int which) {
        TextView button = (TextView) view.findViewById(AGMResUtil.getId(view.getContext(), name));
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one callback can tell the two
                // buttons apart.
                callBack.dialogCallBack(dialog, which);
            }
        });
    }
}
