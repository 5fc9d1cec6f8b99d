/*
 * Builds the portrait page and drives it end to end. The constructor inflates the layers, wires
 * the buttons and the background list, applies the preselected background, and mattes the video's
 * first frame behind a progress dialog. Choosing a background loads it with Glide and refits every
 * layer to its aspect ratio; bgType, bgBitmap and bgVideoPath keep that choice for the merge.
 * Submit asks the Dart side through FlutterController whether to go on, then uploads the video,
 * has it matted into a mask video, and merges everything into a new file, reporting progress and
 * the outcome back through the controller.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.quaritor.media.ls_video_portrait.R;
import com.quaritor.media.ls_video_portrait.adapters.VideoProtraitBgAdapter;
import com.quaritor.media.ls_video_portrait.beans.BgMaterialBean;
import com.quaritor.media.ls_video_portrait.dialogs.LsAlertDialog;
import com.quaritor.media.ls_video_portrait.dialogs.LsMergeVideoDialog;
import com.quaritor.media.ls_video_portrait.dialogs.LsProgressDialog;
import com.quaritor.media.ls_video_portrait.handlers.MattingHandler;
import com.quaritor.media.ls_video_portrait.handlers.MerageVideoHandler;

import java.io.File;
import java.util.List;

/**
 * The portrait editor: the matted person of the video's first frame over a chosen background,
 * copied and moved with LsVideoProtrait, then merged into a video on submit.
 */
public class VideoProtraitPageView extends FrameLayout {

    /**
     * The page's single link to the Dart side: uploads, matting requests, toasts, button events
     * and merge results all pass through this object.
     */
    public interface FlutterController {
        void uploadVideo(Context context, String videoPath, OnUploadVideoListener onUploadVideoListener);

        void startVideoPortrait(String videoPath, OnStartVideoPortraitListener onStartVideoPortraitListener);

        void startPicPortrait(String imagePath, OnOnePicPortraitCallBack onOnePicPortraitCallBack);

        void onClickCallBack();

        void isCanSubmit(OnSubmitCallBack onSubmitCallBack);

        void showToast(String tips);

        void onClick(String method);

        void onClick(String method, String path);

        void onSubmit(String path);

        void onVideoMergeSuccess(String path);

        void onVideoMergeError(String path, String error);
    }

    public interface OnUploadVideoListener {
        void onSuccess(String url);
    }

    public interface OnStartVideoPortraitListener {
        void onSuccess(String maskVideoUrl);
    }

    public interface OnOnePicPortraitCallBack {
        void onSuccess(String url);
    }

    /**
     * submit goes on only when result equals Boolean.TRUE; null or any other value stops it.
     */
    public interface OnSubmitCallBack {
        void onSuccess(Object result);
    }

    /** bgType of no background yet; the merge takes BgMaterialBean.TYPE_VIDEO or TYPE_IMAGE. */
    private static final int BG_NONE = -1;

    private final Activity activity;
    private final FlutterController flutterController;
    private final List<BgMaterialBean> listMaterial;
    private final String videoFilePath;
    private final MattingHandler mattingHandler;
    /**
     * The merge listener's callbacks are posted through this handler, so dialog updates and
     * controller calls run on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final BgImageView bgImageView;
    private final VideoSufaceView videoSufaceView;
    private final LsVideoProtrait lsVideoProtrait;
    private final View layoutMove;
    private final VideoProtraitBgAdapter adapter;

    /**
     * Shown while the first frame is matted; dismissed when no frame is got or when matting
     * reports flag 1.
     */
    private LsProgressDialog progressDialog;
    private LsMergeVideoDialog mergeVideoDialog;
    /**
     * Percentages shown together in the merge dialog: maskProgress comes from
     * setUploadVideoProgress and mergeProgress from the merge listener, and mergeVideo resets both
     * to 0.
     */
    private int maskProgress = 0;
    private int mergeProgress = 0;

    /**
     * Stays BG_NONE until a background finishes loading; after that exactly one of bgBitmap and
     * bgVideoPath is non-null, matching bgType.
     */
    private int bgType = BG_NONE;
    private Bitmap bgBitmap;
    private String bgVideoPath;

    /**
     * listMaterial is used in place: selectBg rewrites its selected flags, and the adapter shows
     * the same list object.
     */
    public VideoProtraitPageView(Activity activity, FlutterController flutterController, List<BgMaterialBean> listMaterial, String videoFilePath) {
        super(activity);
        this.activity = activity;
        this.flutterController = flutterController;
        this.listMaterial = listMaterial;
        this.videoFilePath = videoFilePath;
        mattingHandler = new MattingHandler(activity);

        LayoutInflater.from(activity).inflate(R.layout.view_video_protrait_page, this);
        bgImageView = findViewById(R.id.bgImageView);
        videoSufaceView = findViewById(R.id.videoSufaceView);
        lsVideoProtrait = findViewById(R.id.lsVideoProtrait);
        layoutMove = findViewById(R.id.layoutMove);
        lsVideoProtrait.setFlutterController(flutterController);

        RecyclerView recyclerView = findViewById(R.id.bgRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new VideoProtraitBgAdapter(activity, listMaterial);
        // The clicked view is cast to BgItem so its spinner can be shown while that background
        // loads.
        adapter.setOnItemClickListener((v, position) -> selectBg(position, (BgItem) v));
        recyclerView.setAdapter(adapter);

        // Leaving needs confirmation; onClickCallBack runs only from the dialog's confirming
        // action.
        findViewById(R.id.btnBack).setOnClickListener(v -> LsAlertDialog.showAlert(activity, "确定要离开吗？",
                sure -> flutterController.onClickCallBack(), null));
        findViewById(R.id.btnSubmit).setOnClickListener(v -> submit());
        findViewById(R.id.btnCopy).setOnClickListener(v -> lsVideoProtrait.newItem());
        // Move mode shows the layoutMove bar; its confirm and cancel buttons hide it again.
        findViewById(R.id.btnMove).setOnClickListener(v -> {
            lsVideoProtrait.startItemMobile();
            layoutMove.setVisibility(VISIBLE);
        });
        findViewById(R.id.btnMoveStart).setOnClickListener(v -> lsVideoProtrait.chanageSelectItem(0));
        findViewById(R.id.btnMoveEnd).setOnClickListener(v -> lsVideoProtrait.chanageSelectItem(1));
        findViewById(R.id.btnMoveConfirm).setOnClickListener(v -> {
            lsVideoProtrait.stopItemMobile(false);
            layoutMove.setVisibility(GONE);
        });
        findViewById(R.id.btnMoveCancel).setOnClickListener(v -> {
            // Cancel passes true and also clears the move animation, while confirm passes false
            // and keeps it.
            lsVideoProtrait.stopItemMobile(true);
            lsVideoProtrait.clearMobileAnim();
            layoutMove.setVisibility(GONE);
        });

        // Must come after the adapter is assigned, because selectBg calls notifyDataSetChanged on
        // it.
        applyFirstBg();
        mattingFirstPicture();
    }

    /**
     * Each non-null bitmap is handed to the overlay, but the dialog stays up until mattingFlag is
     * 1; a null bitmap shows a toast and closes the dialog at once.
     */
    private void mattingFirstPicture() {
        progressDialog = new LsProgressDialog(activity);
        progressDialog.show();
        mattingHandler.mattingFristPictureByVideo(flutterController, videoFilePath, (bitmap, mattingFlag) -> {
            if (bitmap == null) {
                flutterController.showToast("获取视频首帧失败");
                progressDialog.dismiss();
                return;
            }
            lsVideoProtrait.setResBitmap(bitmap);
            if (mattingFlag == 1) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Uses the first bean flagged selected, or index 0 if none is; for example, flags false, true,
     * true give position 1. A null or empty list leaves bgType at BG_NONE.
     */
    private void applyFirstBg() {
        if (listMaterial == null || listMaterial.isEmpty()) {
            return;
        }
        int position = 0;
        for (int i = 0; i < listMaterial.size(); i++) {
            if (listMaterial.get(i).isSelected()) {
                position = i;
                break;
            }
        }
        // A null BgItem means no list cell shows a spinner for this first load.
        selectBg(position, null);
    }

    /**
     * Marks only the given position as selected and refreshes the list, then loads that bean's
     * url. TYPE_VIDEO is downloaded to a local file, and every other type is decoded as a bitmap.
     */
    private void selectBg(int position, @Nullable BgItem bgItem) {
        for (int i = 0; i < listMaterial.size(); i++) {
            listMaterial.get(i).setSelected(i == position);
        }
        adapter.notifyDataSetChanged();
        BgMaterialBean bean = listMaterial.get(position);
        if (bgItem != null) bgItem.showProgress();
        if (bean.getType() == BgMaterialBean.TYPE_VIDEO) {
            // downloadOnly with preload fetches the file without a view; onResourceReady hands
            // over the local File, whose path the player and the merge then use.
            Glide.with(activity).downloadOnly().load(bean.getUrl()).listener(new RequestListener<File>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                    if (bgItem != null) bgItem.disShowProgress();
                    flutterController.showToast("net error");
                    // Returning false lets Glide continue with its normal handling instead of
                    // marking the event consumed.
                    return false;
                }

                @Override
                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                    if (bgItem != null) bgItem.disShowProgress();
                    showVideoBg(resource.getAbsolutePath());
                    return false;
                }
            }).preload();
        } else {
            // A CustomTarget built with no size asks for the original dimensions, so the ratio
            // computed later is the image's own.
            Glide.with(activity).asBitmap().load(bean.getUrl()).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (bgItem != null) bgItem.disShowProgress();
                    showImageBg(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    if (bgItem != null) bgItem.disShowProgress();
                    flutterController.showToast("net error");
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    /**
     * Switches to an image background: stops and hides the video layer, then fits every layer to
     * the bitmap's shape; for example, 1080x1920 gives 0.5625.
     */
    private void showImageBg(Bitmap bitmap) {
        bgType = BgMaterialBean.TYPE_IMAGE;
        bgBitmap = bitmap;
        bgVideoPath = null;
        videoSufaceView.stopPlay();
        videoSufaceView.setVisibility(GONE);
        bgImageView.setVisibility(VISIBLE);
        bgImageView.setImageBitmap(bitmap);
        setAspectRatio((float) bitmap.getWidth() / bitmap.getHeight());
    }

    private void showVideoBg(String path) {
        // Runs in Glide's callback on the main thread; the file is local by then.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Stays 0 when width or height metadata is missing, the height is 0, or reading throws;
        // the layers then receive ratio 0.
        float ratio = 0;
        try {
            retriever.setDataSource(path);
            String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Metadata comes back as text; for example, "1920" and "1080" give about 1.78.
            if (w != null && h != null && Float.parseFloat(h) > 0) ratio = Float.parseFloat(w) / Float.parseFloat(h);
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The video background is applied even when no ratio could be read.
        bgType = BgMaterialBean.TYPE_VIDEO;
        bgVideoPath = path;
        bgBitmap = null;
        bgImageView.setVisibility(GONE);
        videoSufaceView.setVisibility(VISIBLE);
        videoSufaceView.setDataPath(path);
        setAspectRatio(ratio);
    }

    private void setAspectRatio(float ratio) {
        // Each ratio is fitted into the page's full area, not into what the previous one left.
        for (View layer : new View[]{bgImageView, videoSufaceView, lsVideoProtrait}) {
            ViewGroup.LayoutParams layoutParams = layer.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layer.setLayoutParams(layoutParams);
        }
        bgImageView.setAspectRatio(ratio);
        videoSufaceView.setAspectRatio(ratio);
        lsVideoProtrait.setAspectRatio(ratio);
    }

    /**
     * onSubmit is sent on every tap, before the check. The merge starts only if isCanSubmit
     * answers TRUE and a background has loaded.
     */
    private void submit() {
        flutterController.onSubmit(videoFilePath);
        flutterController.isCanSubmit(result -> {
            if (!Boolean.TRUE.equals(result)) {
                return;
            }
            // Until some background has loaded, the user is asked to pick one instead.
            if (bgType == BG_NONE) {
                flutterController.showToast("请选择背景");
                return;
            }
            mergeVideo();
        });
    }

    /**
     * Chains three asynchronous steps: upload the source video for a url, matte that url into a
     * mask video, then merge into a new mp4 under the app's external files directory.
     */
    private void mergeVideo() {
        maskProgress = 0;
        mergeProgress = 0;
        mergeVideoDialog = new LsMergeVideoDialog(activity);
        mergeVideoDialog.show();
        mergeVideoDialog.setProgress(maskProgress, mergeProgress);
        // The millisecond timestamp gives each merge its own name, such as
        // mergeVideo_<millis>.mp4.
        final String outPath = activity.getExternalFilesDir(null).getAbsolutePath() + "/mergeVideo_" + System.currentTimeMillis() + ".mp4";
        flutterController.uploadVideo(activity, videoFilePath, url -> mattingHandler.doVideoMatting(activity, flutterController, url, maskVideoPath -> {
            // A null or empty mask path ends the merge, and outPath is reported with the error
            // text.
            if (maskVideoPath == null || maskVideoPath.isEmpty()) {
                mergeVideoDialog.dismiss();
                flutterController.onVideoMergeError(outPath, "mask video is empty");
                return;
            }
            // The overlay's item list and current pixel size go along with both background fields;
            // only the field matching bgType is non-null.
            mattingHandler.mergeVideo(lsVideoProtrait.getList(), lsVideoProtrait.getWidth(), lsVideoProtrait.getHeight(), outPath,
                    videoFilePath, maskVideoPath, bgType, bgVideoPath, bgBitmap, new MerageVideoHandler.OnMergeListener() {
                        @Override
                        public void onProgress(long nowTimeUs, long allTimeUs) {
                            // A total of 0 or less would divide by zero, so such updates are
                            // dropped.
                            if (allTimeUs <= 0) return;
                            mainHandler.post(() -> {
                                // The product is a long, so it cannot overflow before the cast;
                                // for example, 3,000,000 of 12,000,000 µs gives 25.
                                mergeProgress = (int) (nowTimeUs * 100 / allTimeUs);
                                mergeVideoDialog.setProgress(maskProgress, mergeProgress);
                            });
                        }

                        @Override
                        public void onSuccess(String videoPath) {
                            mainHandler.post(() -> {
                                mergeVideoDialog.dismiss();
                                flutterController.onVideoMergeSuccess(videoPath);
                            });
                        }

                        @Override
                        public void onError() {
                            mainHandler.post(() -> {
                                mergeVideoDialog.dismiss();
                                // The error names the planned outPath, with a fixed message.
                                flutterController.onVideoMergeError(outPath, "merge failed");
                            });
                        }
                    });
        }));
    }

    /**
     * Sets maskProgress as a percentage, for example 512 of 2048 gives 25. Before any merge dialog
     * exists, the value is only stored, and mergeVideo later resets it to 0.
     */
    public void setUploadVideoProgress(int progress, int total) {
        if (total <= 0) return;
        maskProgress = progress * 100 / total;
        if (mergeVideoDialog != null) {
            mergeVideoDialog.setProgress(maskProgress, mergeProgress);
        }
    }

    /**
     * Stops background playback and closes any progress or merge dialog still showing; nothing in
     * the page calls it itself.
     */
    public void onDestroy() {
        videoSufaceView.stopPlay();
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        if (mergeVideoDialog != null && mergeVideoDialog.isShowing()) mergeVideoDialog.dismiss();
    }
}
