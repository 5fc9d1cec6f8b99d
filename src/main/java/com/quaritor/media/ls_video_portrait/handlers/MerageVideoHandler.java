/*
 * Merges a person video, its mask video and an image or looping video background into one encoded
 * output video. start creates an encoder and two or three decoders, each delivering Bitmap frames
 * on its own thread. Each callback stores its frame in a shared slot under one ReentrantLock; the
 * callback that completes the set runs doMerage, while the others wait on the same object used as
 * a monitor. doMerage cuts the person out with the mask, draws the background to cover the output
 * size, places the person along each item's interpolated rectangle and passes the frame to the
 * encoder.
 */
package com.quaritor.media.ls_video_portrait.handlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.util.Log;
import android.view.SurfaceHolder;

import com.quaritor.media.ls_video_portrait.beans.BgMaterialBean;
import com.quaritor.media.ls_video_portrait.views.LsVideoProtrait;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * describe: 视频合成
 */
public class MerageVideoHandler {
    /**
     * Size of every frame built in merageLists and of the encoded output; the background is scaled
     * to cover it.
     */
    private int outWidth;
    private int outHeight;
    private int bgType;//0视频背景 1图片背景
    private OnMergeListener onMergeListener;
    /**
     * Placement items: each gives a start rectangle and, through an optional animation item, an
     * end rectangle for the person.
     */
    private List<LsVideoProtrait.Item> listItems;
    private LsVideoDecoder bgDecoder = null;//处理动态背景的解码器
    private LsVideoDecoder decoderPeople,decoderPeopleMask;
    /**
     * Used both as a ReentrantLock around the shared frame slots and as a plain Java monitor for
     * wait/notifyAll between decoder threads.
     */
    private final Lock lock = new ReentrantLock();
    /**
     * Person and mask frame slots; doMerage sets them back to null after each merge, so a new pair
     * must arrive before the next frame is built.
     */
    private volatile Bitmap peopleBitmap = null;
    private volatile Bitmap peopleBitmapMask = null;
    private volatile Bitmap bgBitmap = null;//保存背景图
    private volatile boolean isMeraging = true;//是否正在合成视频
    /**
     * Timestamp of the latest person or mask frame; the background decoder never updates it, so
     * background frames are merged at the person timeline's time.
     */
    private long nowTimeUs = 0;//当前渲染时间
    /**
     * Total duration used for progress and for the placement fraction; whichever of the person or
     * mask decoders reports onStart last sets it.
     */
    private long videoTimeUs = 0;
    private int localBitmapRotation = 0;//背景bitmap旋转角度
    private LsVideoEncoder outEncoder = null;//输出视频编码器
    private final Paint paintClean = new Paint();
    private final Paint paintMask = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint srcPaint = new Paint();
    /**
     * When set, every merged frame is also drawn to this surface as a preview; encoding runs the
     * same either way.
     */
    public static SurfaceHolder testSurfaceHolder;
    public static void startMerageVideo(Context context,List<LsVideoProtrait.Item> listItems
            ,int outWidth
            ,int outHeight
            ,String peopleVideoPath
            ,String peopleVideoMaskPath
            ,String outVideoPath
            ,int bgType, Bitmap bitmap
            ,String bgVideoPath
            , OnMergeListener listener){
        // A new handler per call, so each merge has its own lock, frame slots, decoders and
        // encoder.
        new MerageVideoHandler().start(context,listItems,outWidth,outHeight,peopleVideoPath,peopleVideoMaskPath,outVideoPath,bgType, bitmap,bgVideoPath,listener);
    }

    private void start(Context context,List<LsVideoProtrait.Item> listItems
            ,int outWidth
            ,int outHeight
            ,String peopleVideoPath
            ,String peopleVideoMaskPath
            ,String outVideoPath
            ,int bgType, Bitmap bitmap
            ,String bgVideoPath
            , OnMergeListener listener){
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.bgType = bgType;
        this.onMergeListener = listener;
        // Paints get their color filter and transfer modes here, before any decoder can call
        // doMerage.
        init();
        this.listItems = listItems;
        // An image background is set before the decoders start, so only person and mask frames are
        // needed. A video background is filled by bgDecoder frames instead.
        if (bgType == BgMaterialBean.TYPE_IMAGE){
            this.bgBitmap = bitmap;
        }

        // The encoder is created and started before any decoder, so the first merged frame already
        // has an encoder to go to; the person video path is also passed in.
        outEncoder = new LsVideoEncoder(context, peopleVideoPath, outVideoPath, outWidth, outHeight, onEncodeListener);
        outEncoder.start();

        decoderPeople = new LsVideoDecoder(context,peopleVideoPath, LsVideoDecoder.DecodeType.VIDEO);
        decoderPeople.setName("人像解码器");
        decoderPeopleMask = new LsVideoDecoder(context,peopleVideoMaskPath, LsVideoDecoder.DecodeType.VIDEO);
        decoderPeopleMask.setName("mask解码器");
        // Listeners are attached before the decoders start, so no frame arrives without a handler.
        decoderPeople.setOnVideoDecodeBitmapListener(new LsVideoDecoder.OnVideoDecodeListener<Bitmap>() {
            @Override
            public void onStart(MediaFormat format, int width, int height,long videoDuration) {
                videoTimeUs = videoDuration;
            }

            @Override
            public void onDecode(Bitmap image, int width, int height, long timeUs) {
                // Frames that arrive after onVideoMerageSuccess has run are dropped before the
                // lock is taken.
                if (!isMeraging)return;
                Log.d("dddd","解析器1获取到image=========peopleBitmapMask:"+peopleBitmapMask+"     bgBitmap:"+bgBitmap);
                lock.lock();
                nowTimeUs = timeUs;
                peopleBitmap = image;
                if (peopleBitmapMask != null && bgBitmap != null){
                    try {
                        // Runs on this decoder's thread while holding the lock, so the other
                        // callbacks block until the frame is encoded and the slots are cleared.
                        doMerage(nowTimeUs,videoTimeUs);
                    } finally {
                        lock.unlock();
                    }
                    // Each decoder thread waits on this monitor until another decoder (or a
                    // finishing merge) calls notifyAll. The ReentrantLock is released inside the
                    // monitor, so the thread that completes the frame set can take it and merge,
                    // but cannot notify before this thread waits.
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }else {
                    synchronized (lock){
                        lock.unlock();
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onSuccess(long nanoTime) {
                // The person stream ending is treated as the end of the whole merge.
                onVideoMerageSuccess();
                Log.d("dddd","-------------src解码器停止:"+nanoTime);
            }

        });

        decoderPeopleMask.setOnVideoDecodeBitmapListener(new LsVideoDecoder.OnVideoDecodeListener<Bitmap>() {
            @Override
            public void onStart(MediaFormat format, int width, int height,long videoDuration) {
                // Mask and person are expected to have the same length; this overwrites the value
                // the person decoder set.
                videoTimeUs = videoDuration;
            }

            @Override
            public void onDecode(Bitmap image, int width, int height, long timeUs) {
                if (!isMeraging)return;
                Log.d("dddd","解析器2获取到image=========peopleBitmap:"+peopleBitmap+"     bgBitmap:"+bgBitmap);
                lock.lock();
                nowTimeUs = timeUs;
                peopleBitmapMask = image;
                // Same hand-off as the person callback, with the roles of the two slots swapped.
                if (peopleBitmap != null && bgBitmap != null){
                    try {
                        doMerage(nowTimeUs,videoTimeUs);
                    } finally {
                        lock.unlock();
                    }
                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }else {
                    synchronized (lock){
                        lock.unlock();
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

            @Override
            public void onSuccess(long nanoTime) {
                onVideoMerageSuccess();
                Log.d("dddd","-------------mask解码器停止:"+nanoTime);
            }

        });

        if (bgType != BgMaterialBean.TYPE_IMAGE){
            bgDecoder = new LsVideoDecoder(context,bgVideoPath, LsVideoDecoder.DecodeType.VIDEO);
            bgDecoder.setName("背景解码器");
            // Looping keeps background frames coming for as long as the person video runs, even if
            // the background is shorter.
            bgDecoder.setLoop(true);//设置背景循环
            bgDecoder.setOnVideoDecodeBitmapListener(new LsVideoDecoder.OnVideoDecodeListener<Bitmap>() {
                @Override
                public void onStart(MediaFormat format, int width, int height,long videoDuration) {

                }

                @Override
                public void onDecode(Bitmap image, int width, int height, long timeUs) {
                    if (!isMeraging)return;
                    Log.d("dddd","解析器背景获取到image=========peopleBitmap："+peopleBitmap+"      peopleBitmapMask:"+peopleBitmapMask);
                    lock.lock();
                    bgBitmap = image;
                    // For a video background this frame may complete the set; the merge then uses
                    // the timestamp of the last person or mask frame.
                    if (peopleBitmapMask != null && peopleBitmap != null){
                        try {
                            doMerage(nowTimeUs,videoTimeUs);
                        } finally {
                            lock.unlock();
                        }
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }else {
                        synchronized (lock){
                            lock.unlock();
                            try {
                                lock.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(long nanoTime) {
                    Log.d("dddd","-------------背景解码器停止:"+nanoTime);
                    onVideoMerageSuccess();
                }

            });
            // The background decoder starts first, which gives it a head start on delivering its
            // first frame before the person and mask frames arrive.
            bgDecoder.start();//开始解析背景
        }
        decoderPeople.start();
        decoderPeopleMask.start();
    }


    /**
     * 合成成功
     */
    private void onVideoMerageSuccess(){
        // This is cleared first so callbacks still in flight return early instead of merging into
        // a released encoder, and the lock waits out a merge under way. Any one decoder finishing
        // ends the whole merge.
        isMeraging = false;
        lock.lock();
        if (outEncoder != null){
            outEncoder.release();
            outEncoder = null;
        }
        // The background decoder is always created with looping on, so this stops it whenever a
        // video background is in use.
        if (bgDecoder != null && bgDecoder.isLoop()){
            bgDecoder.stop();
            bgDecoder = null;
        }
        if (decoderPeople != null){
            decoderPeople.stop();
            decoderPeople = null;
        }
        if (decoderPeopleMask != null){
            decoderPeopleMask.stop();
            decoderPeopleMask = null;
        }
        lock.unlock();
        // Wakes every callback still waiting on the monitor; they return into their decoders,
        // which have been stopped.
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Bridges encoder events to the caller; progress reports the encoder's time against the
     * decoded duration.
     */
    private LsVideoEncoder.OnEncodeListener onEncodeListener = new LsVideoEncoder.OnEncodeListener() {

        @Override
        public void onProgress(long currentTimeUs) {
            if (onMergeListener != null)
                onMergeListener.onProgress(currentTimeUs,videoTimeUs);
        }

        @Override
        public void onSuccess(String filePath) {
            Log.d("dddd","-------------编码器停止输出文件:"+filePath);
            if (onMergeListener != null){
                // A null or empty path is reported as failure: any decoders still held are stopped
                // before onError is called.
                if (filePath == null || "".equals(filePath)){
                    if (decoderPeople != null)
                        decoderPeople.stop();
                    if (decoderPeopleMask != null)
                        decoderPeopleMask.stop();
                    if (bgDecoder != null)
                        bgDecoder.stop();
                    onMergeListener.onError();
                }else {
                    onMergeListener.onSuccess(filePath);
                }
                // The person decoders are cleared only when a listener is set, so doMerage's
                // decoder check then fails for any late frame.
                decoderPeople = null;
                decoderPeopleMask = null;
            }
        }
    };

    private void doMerage(long nowTimeUs,long allTimeUs){
        // Skips the frame if onVideoMerageSuccess has already cleared the decoders, or if any
        // input has been recycled; the slots are still cleared below.
        if (!bgBitmap.isRecycled() && !peopleBitmap.isRecycled() && !peopleBitmapMask.isRecycled() && decoderPeople != null && decoderPeopleMask != null){
            // maskingImage recycles the person and mask frames it was given (or their rotated
            // copies), so from here on only maskingImage's result holds the pixels.
            Bitmap maskingImage = maskingImage(peopleBitmap,peopleBitmapMask,decoderPeople.getVideoRotation(),decoderPeopleMask.getVideoRotation());
            Bitmap resultBitmap = merageLists(listItems, maskingImage,bgBitmap,nowTimeUs,allTimeUs);
            if (testSurfaceHolder != null){//显示渲染结果
                Log.d("dddd","----------------------------------testSurfaceHolder1");
                final Canvas canvas = testSurfaceHolder.lockCanvas();
                Log.d("dddd","----------------------------------testSurfaceHolder2");
                if (canvas != null) {
                    Matrix matrix = new Matrix();
                    // The preview is shifted 100 pixels down and drawn on a red fill; the CLEAR
                    // paint first wipes what the surface held before.
                    matrix.postTranslate(0,100);
                    canvas.setMatrix(matrix);
                    canvas.drawPaint(paintClean);
                    canvas.drawColor(Color.RED);
                    canvas.drawBitmap(resultBitmap, 0, 0, null);
                }
                Log.d("dddd","----------------------------------testSurfaceHolder3");
                if (canvas != null) testSurfaceHolder.unlockCanvasAndPost(canvas);
                Log.d("dddd","----------------------------------testSurfaceHolder4");
            }

            if (outEncoder != null){
                // Passes the field, which is the same value doMerage was called with.
                outEncoder.putImage(resultBitmap,this.nowTimeUs);
            }

            peopleBitmap.recycle();
            peopleBitmapMask.recycle();
            peopleBitmap = null;
            peopleBitmapMask = null;
            // An image background is kept and reused for every frame; a video background frame is
            // used once, so it is freed and the background decoder must supply a new one.
            if (bgType == BgMaterialBean.TYPE_VIDEO){
                bgBitmap.recycle();
                bgBitmap = null;
            }
        }

        peopleBitmap = null;
        peopleBitmapMask = null;
        Log.d("dddd","------------------------------------merge完成-----------------------peopleBitmap:"+peopleBitmap+"      peopleBitmapMask:"+peopleBitmapMask+"       bgBitmap:"+bgBitmap);
    }
    /**
     * Color matrix for the mask paint: RGB pass through, and output alpha = R+G+B−48, clamped to
     * 0..255. A white mask pixel gives 765−48, clamped to 255 (kept); a black one gives −48,
     * clamped to 0 (removed).
     */
    private final float[] maskAlphaMatrix = {
            1F, 0F, 0F, 0F, 0F,
            0F, 1F, 0F, 0F, 0F,
            0F, 0F, 1F, 0F, 0F,
            1, 1, 1, 0F, -48F
    };
    private final ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(maskAlphaMatrix);

    private void init(){
        // CLEAR wipes the preview canvas. The mask paint turns brightness into alpha, then DST_IN
        // keeps the destination (person) pixels scaled by that alpha.
        paintClean.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paintMask.setColorFilter(colorMatrixColorFilter);
        paintMask.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * 合成人像和背景图
     * @param listItems 人像移动路径
     * @param personBitmap 人bitmap
     * @param backgroundBitmap 背景bitmap
     * @param nowTime 用于获取矩形（人像移动路径）的当前的位置
     * @param allTime 当前的绘制的整个矩形轨迹的总时间
     * @return 返回合并后的bitmap
     */
    private Bitmap merageLists(List<LsVideoProtrait.Item> listItems,Bitmap personBitmap,Bitmap backgroundBitmap,long nowTime,long allTime){
        //处理bitmap方向，保证显示正常
        Bitmap preMerageBitmap;
        if (bgType == BgMaterialBean.TYPE_VIDEO){
            // The rotation is read from bgDecoder, which exists only for a video background; an
            // image bitmap is used as given.
            preMerageBitmap = adjustPhotoRotation(backgroundBitmap, bgDecoder.getVideoRotation());
        }else {
            preMerageBitmap = backgroundBitmap;
        }
        Rect src = new Rect(0,0, preMerageBitmap.getWidth(), preMerageBitmap.getHeight());
        final Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // 背景缩放算法
        final int bgBitmapWidth = preMerageBitmap.getWidth();
        final int bgBitmapHeight = preMerageBitmap.getHeight();
        //根据缩放比例，得到背景图缩放后的大小
        final float scale = Math.max((float) outWidth / (float) bgBitmapWidth, (float) outHeight / (float) bgBitmapHeight);
        // 对缩放后的背景图居中裁剪
        final int left = (int) (bgBitmapWidth * scale);
        final int top = (int) (bgBitmapHeight * scale);

        int bl = 0;
        int bt = 0;
        int br = left;
        int bb = top;
        //得到最终视频中显示的背景图区域
        if (left > outWidth) {
            int offset = left - outWidth;
            bl -= (offset / 2);
            br -= (offset / 2);
        } else {
            int offset = top - outHeight;
            bt -= (offset / 2);
            bb -= (offset / 2);
        }

        // 填充背景为黑色
        canvas.drawColor(0xff000000);
        //保证视频显示全
        canvas.drawBitmap(preMerageBitmap,src,new RectF(0,0, outWidth, outHeight), srcPaint);
        // 画缩放过后的背景图
        canvas.drawBitmap(preMerageBitmap, src,new RectF(bl, bt, br, bb), srcPaint);
        // One masked person frame is drawn once per item, so several items show the same person at
        // different places.
        for (LsVideoProtrait.Item item:listItems){
            RectF rectF;
            // An item with an animation item moves from its own rectangle toward the animation
            // item's rectangle; otherwise both rectangles are the same and the fraction has no
            // effect.
            if (null != item.getAnimItem()){
                rectF = item.getAnimItem().getRectF();
            }else {
                rectF = item.getRectF();
            }
            RectF orgRectf = item.getRectF();

            if (null != rectF){

                // Progress through the video, 0 at start and 1 at the total duration. Example:
                // start left 100, end left 300, fraction 0.5 gives offsetLeft 100; width 200
                // growing to 400 gives scaleX 300/200 = 1.5.
                final float fraction = (float) nowTime / (float) allTime;

                //绝对位置怎么走，即是视图的改变
                final float newLeft = orgRectf.left + ((rectF.left - orgRectf.left) * fraction);
                final float newRight = orgRectf.right + ((rectF.right- orgRectf.right) * fraction);
                final float newTop = orgRectf.top+ ((rectF.top - orgRectf.top) * fraction);
                final float newBottom = orgRectf.bottom + ((rectF.bottom- orgRectf.bottom) * fraction);
                //偏移是可变的
                final float offsetLeft = (rectF.left - orgRectf.left) * fraction;
                final float offsetTop = (rectF.top - orgRectf.top) * fraction;
                //绝对位置怎么走，即视图的宽高的改变是多少，和绝对位置的改变无关
                final float width = orgRectf.right - orgRectf.left;
                final float height = orgRectf.bottom - orgRectf.top;
                float scaleX = (newRight - newLeft) / width;
                float scaleY = (newBottom - newTop) / height;

                //只处理了位置和缩放大小，旋转和透明度的处理还没有
                drawPeople(canvas,personBitmap,srcPaint,item,offsetLeft,offsetTop,scaleX,scaleY);
            }else {
                drawPeople(canvas,personBitmap,srcPaint,item,0,0,1,1);
            }
        }
        canvas.save();
        // The masked person is freed only after every item has been drawn, since all items share
        // it.
        personBitmap.recycle();
        return bitmap;
    }


    private void drawPeople(Canvas canvas, Bitmap image, Paint paintSrc, LsVideoProtrait.Item item, float offsetX, float offsetY, float scaleX, float scaleY){
        //画人像（旋转缩放平移）
        Matrix matrix = new Matrix();
        // The target size is the item's start rectangle times the interpolated scale; preScale
        // maps the frame's pixels onto that size.
        float newWidth = (item.getRectF().right - item.getRectF().left) * scaleX;
        float newHeight = (item.getRectF().bottom - item.getRectF().top) * scaleY;
        float preScaleX = newWidth / image.getWidth();
        float preScaleY =newHeight / image.getHeight();
        if (item.isFlip()){//人像翻转
            // Scaling about the image center, with a negative x scale, mirrors the person
            // horizontally while keeping the same bounds as the plain scale.
            matrix.postScale(-preScaleX, preScaleY, (float)image.getWidth() / 2, (float)image.getHeight() / 2);
        }else {
            matrix.postScale(preScaleX, preScaleY, (float)image.getWidth() / 2, (float)image.getHeight() / 2);
        }

        //位移（非图片中心，图片和tag中心设置偏移）
        float postTranslateX = (newWidth - image.getWidth())/2.0f;
        float postTranslateY = (newHeight - image.getHeight())/2.0f;
        matrix.postTranslate(item.getRectF().left + postTranslateX+offsetX, item.getRectF().top + postTranslateY+offsetY);

        canvas.drawBitmap(image, matrix, paintSrc);
    }

    //人像图片合成
    private Bitmap maskingImage(Bitmap originImg,Bitmap maskImage,int originRotation,int maskRotation){
        Bitmap originTempBitmap = adjustPhotoRotation(originImg,originRotation);
        Bitmap maskTempBitmap = adjustPhotoRotation(maskImage,maskRotation);
        //合成
        Bitmap resultBitmap = Bitmap.createBitmap(originTempBitmap.getWidth(),originTempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        Rect src = new Rect(0, 0, maskTempBitmap.getWidth(), maskTempBitmap.getHeight());
        Rect dst = new Rect(0, 0, resultBitmap.getWidth(), resultBitmap.getHeight());
        canvas.drawBitmap(originTempBitmap, 0, 0, srcPaint);//原画
        canvas.drawBitmap(maskTempBitmap, src, dst, paintMask);//蒙版画在原画上合成镂空
        canvas.save();
        // Both inputs are freed here, including the unrotated originals when no rotation was
        // needed, because adjustPhotoRotation then returns the same object.
        originTempBitmap.recycle();
        maskTempBitmap.recycle();
        return resultBitmap;
    }
    /**
     * 处理图片方向
     * @param source 原图
     * @param rotation 旋转角度
     * @return 调整好的图片
     */
    Bitmap adjustPhotoRotation(Bitmap source, int rotation) {
        // With rotation 0 the same object is returned, so the caller owns and later frees the
        // original bitmap.
        if (rotation == 0){
            return source;
        }
        Bitmap result = null;
        Matrix matrix = new Matrix();
        //注意！！！！！！第一个旋转参数应该传递角度，第二第三是以哪个轴旋转
        matrix.setRotate(rotation, (float) source.getWidth() / 2, (float) source.getHeight() / 2);

        try {
            // On success the source is recycled and only the rotated copy stays valid; callers
            // must not touch source afterwards.
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                    source.getHeight(), matrix, true);
            source.recycle();
            return result;
        } catch (OutOfMemoryError e) {
            return source;
        }
    }


    /**
     * onProgress gets the encoder's current time with the decoded duration; onSuccess gets the
     * output path; onError is called when the encoder finishes with a null or empty path.
     */
    public interface OnMergeListener {
        void onProgress(long nowTimeUs, long allTimeUs);
        void onSuccess(String videoPath);
        void onError();
    }

    /**
     * 以图片中心旋转绘制图片
     */
    private void drawRotateBitmap(Canvas canvas, Paint paint, Bitmap image, float rotation, float offsetX, float offsetY) {
        // The matrix holds only a rotation about the bitmap's own center, so the image is drawn
        // turned in place at the canvas origin.
        Matrix matrix = new Matrix();
        int offsetX2 = image.getWidth() / 2;
        int offsetY2 = image.getHeight() / 2;
        Log.d("dddd", "width:" + image.getWidth() + "    height:" + image.getHeight() + "=====offsetX:" + offsetX2 + "   offsetY:" + offsetY2 + "=========rotation:" + rotation);
        matrix.postRotate(rotation, offsetX2, offsetY2);
        canvas.drawBitmap(image, matrix, paint);
    }

}
