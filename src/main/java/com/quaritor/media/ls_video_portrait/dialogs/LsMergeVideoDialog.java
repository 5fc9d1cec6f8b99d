/*
 * A dialog that cannot be cancelled, showing two percentages: one for masking and one for merging.
 * The caller updates both through setProgress while the dialog is showing.
 */
package com.quaritor.media.ls_video_portrait.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaritor.media.ls_video_portrait.R;

public class LsMergeVideoDialog extends Dialog {

    private TextView textViewMaskLoading;
    private TextView textViewMergeLoading;

    public LsMergeVideoDialog(@NonNull Context context) {
        super(context, R.style.ls_loading_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Pads after the percent sign so the text keeps four characters up to 100: 5 gives "5%  ", 42
     * gives "42% ", and 100 gives "100%". Values above 100 get no padding.
     */
    public void setProgress(int mask_progress, int merge_progress){
        String mask = "";
        String merge = "";
        if(mask_progress < 10){
            mask = "  ";
        }else if(mask_progress < 100) {
            mask = " ";
        }
        if(merge_progress < 10){
            merge = "  ";
        }else if(merge_progress < 100) {
            merge = " ";
        }
        // Before onCreate runs, the text views are null, so calls made before show are ignored.
        if(textViewMaskLoading != null) {
            String masktext = mask_progress + "%" + mask;
            textViewMaskLoading.setText(masktext);
        }
        if(textViewMergeLoading != null) {
            String mergetext = merge_progress + "%" + merge;
            textViewMergeLoading.setText(mergetext);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_merge_video);
        textViewMaskLoading = findViewById(R.id.textViewMaskLoading);
        textViewMergeLoading = findViewById(R.id.textViewMergeLoading);
    }
}
