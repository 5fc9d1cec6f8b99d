/*
 * Shows a confirmation dialog with one message, a sure button and an optional cancel button. The
 * static showDialog overloads create an instance, set its fields and then call show. onCreate
 * reads those fields while inflating dialog_ls_alert, so they must be set before show runs. Each
 * button dismisses the dialog before calling its listener, if one was given.
 */
package com.quaritor.media.ls_video_portrait.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quaritor.media.ls_video_portrait.R;
import com.quaritor.plugin.ls_tools.listeners.OnMultiClickListener;

public class LsAlertDialog extends Dialog {
    private String message;
    private String sureText;
    private String cancelText;
    private TextView textMessage;
    private TextView btnSure;
    private TextView btnCancel;
    private View.OnClickListener onSureClickListener;
    private View.OnClickListener onCancelClickListener;
    private boolean isShowCancle;


    /**
     * 弹出确认对话框
     *
     * @param context
     * @param message
     * @param onSureClickListener
     * @param onCancelClickListener
     */
    public static void showAlert(Context context, String message, View.OnClickListener onSureClickListener, View.OnClickListener onCancelClickListener) {
        // Always shows the cancel button and uses the default texts from string resources.
        showDialog(context, message, context.getString(R.string.ls_video_protrait_dialog_sure_button_base), context.getString(R.string.ls_video_protrait_dialog_cancle_button_base), true, onSureClickListener, onCancelClickListener);
    }


    /**
     * 弹出确认对话框
     *
     * @param context
     * @param message
     * @param isShowCancle
     * @param onSureClickListener
     * @param onCancelClickListener
     */
    public static void showDialog(Context context, String message, boolean isShowCancle, View.OnClickListener onSureClickListener, View.OnClickListener onCancelClickListener) {
        // Same as showAlert, except the caller decides whether cancel is shown.
        showDialog(context, message, context.getString(R.string.ls_video_protrait_dialog_sure_button_base), context.getString(R.string.ls_video_protrait_dialog_cancle_button_base), isShowCancle, onSureClickListener, onCancelClickListener);
    }

    /**
     * 弹出确认对话框
     *
     * @param context
     * @param message
     * @param sureText
     * @param cancleText
     * @param isShowCancle
     * @param onSureClickListener
     * @param onCancelClickListener
     */
    public static void showDialog(Context context, String message, String sureText, String cancleText, boolean isShowCancle, View.OnClickListener onSureClickListener, View.OnClickListener onCancelClickListener) {
        LsAlertDialog lsAlertDialog = new LsAlertDialog(context, R.style.ls_alert_dialog);
        lsAlertDialog.message = message;
        lsAlertDialog.sureText = sureText;
        lsAlertDialog.cancelText = cancleText;
        lsAlertDialog.onSureClickListener = onSureClickListener;
        lsAlertDialog.onCancelClickListener = onCancelClickListener;
        lsAlertDialog.isShowCancle = isShowCancle;
        // The fields must already be set here, because show triggers onCreate, which reads them.
        lsAlertDialog.show();
    }

    public LsAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ls_alert);
        textMessage = findViewById(R.id.textMessage);
        btnSure = findViewById(R.id.btnSure);
        btnCancel = findViewById(R.id.btnCancel);

        // When hidden with GONE, the cancel button takes up no space, so the sure button can fill
        // the row.
        if (!isShowCancle) {
            btnCancel.setVisibility(View.GONE);
        }

        // A null message, sure text or cancel text keeps what the layout defines.
        if (message != null) {
            textMessage.setGravity(Gravity.CENTER);
            textMessage.setText(message);
        }
        if (sureText != null) {
            btnSure.setText(sureText);
        }

        if (cancelText != null) {
            btnCancel.setText(cancelText);
        }

        btnSure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The dialog is dismissed before the listener runs, so it closes even if the
                // listener is null or throws.
                LsAlertDialog.this.dismiss();
                if (onSureClickListener != null) {
                    onSureClickListener.onClick(v);
                }
            }
        });

        btnCancel.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onSingleClick(View v) {
                LsAlertDialog.this.dismiss();
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(v);
                }
            }
        });
    }
}
