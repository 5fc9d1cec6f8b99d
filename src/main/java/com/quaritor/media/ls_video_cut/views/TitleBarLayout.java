/*
 * Title bar that inflates its layout into itself. It makes a tips area open a fixed hint dialog
 * and forwards back-icon and next-button taps to an optional OnTitleBarClickListener. init runs
 * from every constructor, so the child views and click handlers exist before a caller can set the
 * listener.
 */
package com.quaritor.media.ls_video_cut.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaritor.media.ls_video_cut.R;
import com.quaritor.media.ls_video_cut.dialogs.LsTipsDialog;
import com.quaritor.plugin.ls_tools.listeners.OnMultiClickListener;

public class TitleBarLayout extends LinearLayout {
    private ImageView mLeftIcon;
    private TextView mCenterTitle;
    private TextView mLeftTitle;
    private LinearLayout mLeftGroup;
    private TextView mRightButton;
    private RelativeLayout layoutTips;

    /**
     * May be null; taps on the back icon or next button are then ignored.
     */
    private OnTitleBarClickListener onTitleBarClickListener;

    public TitleBarLayout(Context context) {
        super(context);
        init();
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TitleBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnTitleBarClickListener(OnTitleBarClickListener onTitleBarClickListener) {
        this.onTitleBarClickListener = onTitleBarClickListener;
    }

    private void init() {
        // The layout is inflated with this view as parent, so the findViewById calls below search
        // the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.view_ls_video_cut_title, this);
        mLeftGroup = findViewById(R.id.page_title_left_group);
        mLeftTitle = findViewById(R.id.page_title_left_text);
        mCenterTitle = findViewById(R.id.page_title);
        mLeftIcon = findViewById(R.id.page_title_left_icon);
        mRightButton = findViewById(R.id.btn_next);
        layoutTips = findViewById(R.id.layoutTips);

        // The tips area is handled here and never reaches onTitleBarClickListener.
        layoutTips.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Shows a dialog with a title, four numbered usage hints about choosing a short,
                // unobstructed local video and waiting for processing, and a confirm label; the
                // last argument is passed as null.
                LsTipsDialog.showDialog(getContext(), "抠抠小Tip", "1.确保本地有视频可选\n2.尽量选择短视频，15S以内\n3.人物动作不能被遮挡\n4.视频抠像比较耗时，需要耐心等待",
                        "我已知晓", null);
            }
        });

        // Only the icon is wired for the back action, not the surrounding left group.
        mLeftIcon.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (onTitleBarClickListener != null) {
                    onTitleBarClickListener.onClickBack();
                }
            }
        });
        // The null check runs at tap time, so a listener set after construction still receives the
        // event.
        mRightButton.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (onTitleBarClickListener != null) {
                    onTitleBarClickListener.onClickNext();
                }
            }
        });
    }

    /**
     * Receives back and next taps from the title bar.
     */
    public interface OnTitleBarClickListener {
        void onClickBack();

        void onClickNext();
    }
}
