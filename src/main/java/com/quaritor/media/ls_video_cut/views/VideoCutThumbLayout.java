/*
 * Composite trimming strip: a horizontal RecyclerView of frame thumbnails, a VideoCutView selector
 * and two mask views. When VideoCutView calls onLoadSuccess with thumb size, count and duration,
 * VideoThumbUtils decodes frames into listThumbs, the list the ThumbAdapter was built with.
 * Scrolling the thumbnails converts the scroll offset into a time in the video and resizes the
 * masks. Selection events from VideoCutView are forwarded to the outer OnVideoCutListener.
 * setDataPath must come before onLoadSuccess, which reads the path, and setVideoTotalTimeStamp
 * feeds every scroll-to-time conversion.
 */
package com.quaritor.media.ls_video_cut.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaritor.media.ls_video_cut.R;
import com.quaritor.media.ls_video_cut.adapters.ThumbAdapter;
import com.quaritor.media.ls_video_cut.utils.VideoThumbUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoCutThumbLayout extends FrameLayout {
    private VideoCutView mVideoCutView;
    private RecyclerView mRecyclerView;
    private String videoFilePath;
    private int minTimeStamp;
    private int videoTotalTimeStamp;

    /**
     * Shared with the adapter and appended to only from main-thread thumb callbacks.
     */
    private final List<Bitmap> listThumbs = new ArrayList<>();
    private VideoCutLeftMask videoCutLeftMask;
    private VideoCutRightMask videoCutRightMask;
    private ThumbAdapter adapter;

    private final RecyclerView.OnScrollListener onRecylerViewScrollerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            float offset = recyclerView.computeHorizontalScrollOffset();
            // range is the largest possible offset, the total scroll width minus the visible
            // width.
            float range = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                Log.d("dddd", "1=============SCROLL_STATE_IDLE:" + offset + "/" + range);
                if (onVideoCutListener != null) {
                    // Example: videoTotalTimeStamp 60000, offset 150, range 600 gives 15000, the
                    // time at the left edge of the strip.
                    int screenTime = (int) (videoTotalTimeStamp * offset / range);
                    onVideoCutListener.chanageScreenTime(screenTime);
                    // When scrolling stops, the final time is sent first and then completion is
                    // signalled.
                    onVideoCutListener.onCutSuccess();
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                Log.d("dddd", "2=============SCROLL_STATE_DRAGGING:" + offset + "/" + range);
                if (onVideoCutListener != null) {
                    // A drag start is reported as a cut start; settling is only logged.
                    onVideoCutListener.onCutStart();
                }
            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                Log.d("dddd", "3=============SCROLL_STATE_SETTLING:" + offset + "/" + range);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            float offset = recyclerView.computeHorizontalScrollOffset();
            float range = recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent();
            if (onVideoCutListener != null) {
                // Runs on every scroll step, so the listener sees the time change continuously
                // during a fling.
                int screenTime = (int) (videoTotalTimeStamp * offset / range);
                onVideoCutListener.chanageScreenTime(screenTime);
            }
            // With range 600 and offset 150, the left mask shades 150 px back from its right edge,
            // and the right mask shades 450 px from its left edge.
            videoCutLeftMask.setLeftMask(offset);
            videoCutRightMask.setRightMask(range - offset);
        }
    };

    private final VideoCutView.OnCutListener onCutListener = new VideoCutView.OnCutListener() {
        @Override
        public void onLoadSuccess(final int imageWidth, final int imageHeight, int count, int duration) {
            // The frame gap is duration / count, so 15000 with count 10 gives 1500 ms. count must
            // be nonzero because integer division by zero throws.
            VideoThumbUtils.createVideoThumbs(getContext(), videoFilePath, duration / count, imageWidth, imageHeight, new VideoThumbUtils.OnThumbListener() {
                @Override
                public void onStart(int count) {
                    // The adapter is sized and given thumb dimensions before any bitmap arrives.
                    adapter.setSize(count);
                    adapter.setThumbWidth(imageWidth);
                    adapter.setThumbHeight(imageHeight);
                }

                @Override
                public void onLoadThumb(Bitmap bitmap) {
                    listThumbs.add(bitmap);
                    // Refreshes only the item at the new bitmap's index.
                    adapter.notifyItemChanged(listThumbs.size() - 1);
                }

                @Override
                public void onLoadSuccess() {
                    // A full refresh after the last frame, even if no frame decoded.
                    adapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onCutStart() {
            // Progress is reset to 0 before the start is forwarded.
            setProgress(0);
            if (onVideoCutListener != null) {
                onVideoCutListener.onCutStart();
            }
        }

        @Override
        public void onCuting(float startTime, float endTime) {
            if (onVideoCutListener != null) {
                onVideoCutListener.onCuting(startTime, endTime);
            }
        }

        @Override
        public void onCutSuccess() {
            if (onVideoCutListener != null) {
                onVideoCutListener.onCutSuccess();
            }
        }
    };

    public VideoCutThumbLayout(Context context) {
        super(context);
        init();
    }

    public VideoCutThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCutThumbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The on-screen span goes to VideoCutView as its total. The whole video length is kept
     * separately for scroll conversion.
     */
    public void setScreenTimeStamp(int ScreenTimeStamp) {
        mVideoCutView.setTotalTimeStamp(ScreenTimeStamp);
    }

    public void setVideoTotalTimeStamp(int videoTotalTimeStamp) {
        this.videoTotalTimeStamp = videoTotalTimeStamp;
    }

    public void setMinTimeStamp(int minTimeStamp) {
        this.minTimeStamp = minTimeStamp;
        mVideoCutView.setMinTimeStamp(minTimeStamp);
    }

    public void setDataPath(final String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    /**
     * The masks are looked up before the scroll listener is attached, because onScrolled writes to
     * them unconditionally.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_ls_video_cut_thumb_layout, this);
        videoCutLeftMask = findViewById(R.id.videoCutLeftMask);
        videoCutRightMask = findViewById(R.id.videoCutRightMask);
        mVideoCutView = findViewById(R.id.mVideoCutView);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        adapter = new ThumbAdapter(getContext(), listThumbs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(onRecylerViewScrollerListener);
        mVideoCutView.setOnCutListener(onCutListener);
    }

    public void setProgress(float progress) {
        mVideoCutView.setProgress(progress);
    }

    /**
     * Optional; every forward checks it for null, so events are dropped while it is unset.
     */
    private OnVideoCutListener onVideoCutListener;

    public void setOnVideoCutListener(OnVideoCutListener onVideoCutListener) {
        this.onVideoCutListener = onVideoCutListener;
    }

    /**
     * chanageScreenTime receives the scroll-derived start time, in the same units as
     * videoTotalTimeStamp.
     */
    public interface OnVideoCutListener {
        void onCutStart();

        void onCuting(float startTime, float endTime);

        void onCutSuccess();

        void chanageScreenTime(int screenTime);
    }

}
