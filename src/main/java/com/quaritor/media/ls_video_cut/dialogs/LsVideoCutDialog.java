/*
 * A progress dialog that the user cannot cancel, which shows an import percentage while a video is
 * cut.
 */
package com.quaritor.media.ls_video_cut.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaritor.media.ls_video_cut.R;

public class LsVideoCutDialog extends Dialog {
    public static LsVideoCutDialog create(Context context) {
        return new LsVideoCutDialog(context, R.style.ls_tips_alert_dialog);
    }

    private TextView textView;

    private LsVideoCutDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    private void init() {
        // Neither the back key nor a tap outside closes it; only dismiss() does.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setProgress(int progress, int maxValue) {
        // textView is null until onCreate runs on the first show, so earlier calls are ignored.
        if (textView != null) {
            // Integer percent, capped at 99: progress 45 of 100 shows 45, and 100 of 100 shows 99
            // until the dialog is dismissed.
            int targetValue = (progress * 100 / maxValue);
            if (targetValue > 99) {
                targetValue = 99;
            }
            textView.setText("视频导入中：" + targetValue + "%");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ls_video_cuting);
        textView = findViewById(R.id.textView);

    }
}
