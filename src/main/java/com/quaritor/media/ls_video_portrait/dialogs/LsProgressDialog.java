/*
 * A loading dialog showing the dialog_ls_progress layout; the back key and touches outside it do
 * not close it, so only code can dismiss it.
 */
package com.quaritor.media.ls_video_portrait.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.quaritor.media.ls_video_portrait.R;

public class LsProgressDialog  extends Dialog {

    public LsProgressDialog(@NonNull Context context) {
        super(context, R.style.ls_loading_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ls_progress);
    }

}
