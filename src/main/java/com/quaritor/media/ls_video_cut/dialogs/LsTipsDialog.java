/*
 * Shows a one-button alert with a title, a message and a confirm label. The static showDialog
 * overloads build the dialog, store the texts and the click listener in its fields, and then show
 * it. onCreate runs on that first show: it copies the stored texts into the layout and wires the
 * button. The button dismisses the dialog before it calls the listener.
 */
package com.quaritor.media.ls_video_cut.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaritor.media.ls_video_cut.R;
import com.quaritor.plugin.ls_tools.listeners.OnMultiClickListener;

public class LsTipsDialog extends Dialog {

    public static void showDialog(Context context, String title, String message, View.OnClickListener onSureClickListener) {
        // Uses a fixed default label for the confirm button.
        showDialog(context, title, message, "确认", onSureClickListener);
    }
    public static void showDialog(Context context, int title, int message, int stureText, View.OnClickListener onSureClickListener) {
        // Resolves each string resource id against the given context before delegating.
        showDialog(context,context.getString(title),context.getString(message),context.getString(stureText),onSureClickListener);
    }
    public static void showDialog(Context context, String title, String message, String sureText, View.OnClickListener onSureClickListener) {
        LsTipsDialog epDialog = new LsTipsDialog(context, R.style.ls_tips_alert_dialog);
        // The fields must be assigned before show(), since onCreate reads them when the dialog is
        // first shown.
        epDialog.title = title;
        epDialog.message = message;
        epDialog.sureText = sureText;
        epDialog.onSureClickListener = onSureClickListener;
        epDialog.show();
    }

    private View.OnClickListener onSureClickListener;
    private String title, message, sureText;
    private TextView textMessage;
    private TextView btnSure;
    private TextView textViewTitle;


    public LsTipsDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ls_tips);
        textMessage = findViewById(R.id.textMessage);
        textMessage.setGravity(Gravity.START);
        btnSure = findViewById(R.id.btnSure);
        textViewTitle = findViewById(R.id.textViewTitle);


        /**message**/
        if (message != null) {
            // A null text is skipped, which leaves the text that the layout defines for that view.
            textMessage.setText(message);
        }
        /**sureText**/
        if (sureText != null) {
            btnSure.setText(sureText);
        }

        /**title**/
        if (title != null) {
            textViewTitle.setText(title);
        }


        btnSure.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Dismisses before notifying, so the listener runs after the dialog has been asked
                // to close.
                dismiss();
                if (onSureClickListener != null) {
                    onSureClickListener.onClick(v);
                }
            }
        });
    }

}
