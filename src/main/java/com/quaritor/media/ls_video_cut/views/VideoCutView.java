/*
 * A two-thumb trimming bar that draws left and right thumb bitmaps, dims the strips outside the
 * chosen range, frames the range with coloured strips and draws a playback marker inside it.
 * Nothing is drawn until setTotalTimeStamp gives a positive length. The first draw after that puts
 * the thumbs at the view edges and reports frame tile sizes through onLoadSuccess. Touch drags
 * move one thumb at a time. scanBorder keeps the thumbs at least minGap apart and inside the view.
 * Each handled event reports, as rates of the track between the thumbs, how much is cut from the
 * start and from the end.
 */
package com.quaritor.media.ls_video_cut.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quaritor.media.ls_video_cut.R;

/**
 * 功能描述：自定义裁剪控件，用于控制视频裁剪的区间，该控件可由编辑视频时可调节选择幀信息显示
 */
public class VideoCutView extends View {


    /**
     * 画图组件
     **/
    private Paint maskPaint;
    /**
     * Used for the top and bottom border strips and for the playback marker.
     */
    private Paint strokePaint;

    private Bitmap leftBitmap;
    private Bitmap rightBitmap;

    /**
     * 两个选择滑块的尺寸参数
     */
    private Rect leftSrcRect;
    /**
     * Each source rect covers its whole bitmap, so drawBitmap scales the full image into leftRect
     * or rightRect.
     */
    private Rect rightSrcRect;

    /**
     * 监听的回调
     */
    private OnCutListener onCutListener;

    /**
     * 两个滑块的view矩形
     **/
    private Rect leftRect;
    /**
     * View-coordinate rects set on the first draw to full height; touch handling then changes only
     * their left and right.
     */
    private Rect rightRect;
    /**
     * 是否第一次设置
     */
    private boolean isFrist;

    /**
     * 是否选中 左、右游标
     **/
    private boolean isSelectedLeft;
    /**
     * At most one of the two is set per gesture, because the down handler tests the left thumb
     * first with else-if; up and cancel clear both.
     */
    private boolean isSelectedRight;

    /**
     * 左右滑块的尺寸，边环的尺寸
     **/
    private float thumbWidth;
    /**
     * Thickness of the border strips, width of the playback marker and the vertical inset of the
     * dimming masks, in pixels.
     */
    private float thumbStrokeSize;

    /**
     * 按下时的触摸坐标
     **/
    private float downX;
    private float downY;

    /**
     * 用于移动时记录点击的游标
     **/
    private Rect touchDownRect;
    /**
     * touchDownRect aliases leftRect or rightRect, so writing to it moves that thumb. The start
     * copy lets each move apply the total x delta since down, rather than adding up small steps.
     */
    private Rect touchDownStartRect;

    /**
     * 播放进度占比，0-1
     **/
    private float playProgress;

    /**
     * 游标双方能拉近到的最小间距
     **/
    private int minGap;

    /**
     * 视频总长度
     **/
    private int totalTimeStamp;

    /**
     * 视频最小剪辑的长度
     **/
    private int minTimeStamp;

    /**
     * Every constructor runs init, which decodes both thumb bitmaps and reads the thumb sizes from
     * resources.
     */
    public VideoCutView(Context context) {
        super(context);
        init();
    }

    public VideoCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        playProgress = 0;
        minGap = 0;
        totalTimeStamp = 0;
        minTimeStamp = 0;
        thumbWidth = 0;
        thumbStrokeSize = 0;
        isSelectedLeft = false;
        isSelectedRight = false;
        leftRect = new Rect();
        rightRect = new Rect();
        isFrist = true;
        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#99000000"));
        leftBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_thumbnail_btn_left);
        rightBitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.icon_thumbnail_btn_right);
        leftSrcRect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());
        rightSrcRect = new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
        // getDimension returns the dimension already converted to pixels for the current display.
        thumbWidth = this.getResources().getDimension(R.dimen.video_cut_thumb_width);
        thumbStrokeSize = this.getResources().getDimension(R.dimen.video_cut_thumb_stroke_size);
        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#FF5959"));
    }

    @Override

    public boolean onTouchEvent(MotionEvent event) {

        if (minTimeStamp > 0 && minGap == 0) {
            // minGap is computed on the first touch because getWidth() is only valid after layout.
            // It converts the minimum clip length into pixels of the track between the thumbs,
            // the length the rates below are measured on, plus 1 to make up for truncation. For
            // example, 3000 of 30000 ms on a 1000 px view with 50 px thumbs gives 90 + 1 = 91 px.
            // The setters reset it to 0 so it is worked out again.
            minGap = (int) ((minTimeStamp / (float) totalTimeStamp * (getWidth() - thumbWidth * 2))) + 1;
        }
        float moveX = event.getX();
        float moveY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = moveX;
            downY = moveY;
            touchDownRect = null;
            // The hit zones extend sideways, so they can overlap when the thumbs are close; the
            // left thumb then wins.
            if (isInRect(moveX, moveY, leftRect)) {
                isSelectedLeft = true;
                touchDownRect = leftRect;
                if (onCutListener != null) {
                    onCutListener.onCutStart();
                }
            } else if (isInRect(moveX, moveY, rightRect)) {
                isSelectedRight = true;
                touchDownRect = rightRect;
                if (onCutListener != null) {
                    onCutListener.onCutStart();
                }
            }
            if (touchDownRect != null) {
                touchDownStartRect = new Rect(touchDownRect.left, touchDownRect.top, touchDownRect.right, touchDownRect.bottom);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The grabbed thumb keeps its width and moves by moveX - downX from where it was at
            // down; scanBorder then clamps it.
            if (touchDownRect != null) {
                touchDownRect.left = (int) (touchDownStartRect.left + (moveX - downX));
                touchDownRect.right = (int) (touchDownStartRect.right + (moveX - downX));
                scanBorder();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if ((isSelectedLeft || isSelectedRight) && onCutListener != null) {
                onCutListener.onCutSuccess();
            }
            isSelectedLeft = false;
            isSelectedRight = false;
            touchDownRect = null;
            touchDownStartRect = null;
        }
        // When a down lands on neither thumb, returning false means the view gets no further
        // events of that gesture.
        if (!isSelectedLeft && !isSelectedRight) {
            return false;
        }
        if (onCutListener != null) {
            // startLen is the track between the thumbs' start positions. With width 1000 and
            // thumbWidth 50, startLen is 900. A left thumb whose right edge is 230 gives
            // (230-50)/900 = 0.2. A right thumb whose left edge is 770 gives (900-720)/900 = 0.2.
            // Both rates are 0 at the edges.
            float startLen = getWidth() - thumbWidth * 2;
            float leftRate = (leftRect.right - thumbWidth) / (startLen);
            float rightRate = (startLen - (rightRect.left - thumbWidth)) / startLen;
            onCutListener.onCuting(leftRate, rightRate);
        }
        invalidate();
        return true;
    }


    /**
     * 游标靠拢限制幅度，因为设置了最小游标距离
     */
    private void scanBorder() {
        // The gap to the other thumb is enforced first and the view edge second, so the edge bound
        // wins when both apply. With minGap 91 and the right thumb's left edge at 770, a left
        // thumb dragged to right = 700 is pulled back to 679.
        if (isSelectedLeft) {
            int leftWidht = leftRect.right - leftRect.left;
            Log.d("dddd", "=============leftRect:left:" + leftRect.left + "   top:" + leftRect.top + "   right:" + leftRect.right + "   bottom:" + leftRect.bottom);
            if (leftRect.right > rightRect.left - minGap) {// 限制靠拢幅度
                leftRect.left = rightRect.left - minGap - leftWidht;
                leftRect.right = rightRect.left - minGap;
                Log.d("dddd", "------------1" + "rightRect.left:" + rightRect.left + "  minGap：" + minGap + "    leftWidht:" + leftWidht);
            }
            if (leftRect.left < 0) {
                Log.d("dddd", "------------1");
                leftRect.left = 0;
                leftRect.right = leftWidht;
            }
            Log.d("dddd", "=============leftRect:left:" + leftRect.left + "   top:" + leftRect.top + "   right:" + leftRect.right + "   bottom:" + leftRect.bottom);
        }
        if (isSelectedRight) {
            int rightWidth = rightRect.right - rightRect.left;
            // The right thumb gets the same two checks, mirrored: first at least minGap past the
            // left thumb's right edge, then no further than getWidth().
            if (rightRect.left < leftRect.right + minGap) {
                rightRect.left = leftRect.right + minGap;
                rightRect.right = leftRect.right + minGap + rightWidth;
            }
            if (rightRect.right > getWidth()) {
                rightRect.left = getWidth() - rightWidth;
                rightRect.right = getWidth();
            }
        }
    }

    /**
     * 用户点击点是否在矩形内
     *
     * @param x
     * @param y
     * @param rect
     * @return
     */
    private boolean isInRect(float x, float y, Rect rect) {
        // The horizontal zone reaches twice the rect's width beyond each side. For a thumb
        // spanning 0..50, x counts within (-100, 150), while y must lie strictly between top and
        // bottom.
        int touChLen = (rect.right - rect.left) * 2;
        if (x > rect.left - touChLen && x < rect.right + touChLen && y > rect.top && y < rect.bottom) {
            return true;
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        // The parent draws first, so the masks, thumbs and marker are painted over the view's
        // background.
        super.draw(canvas);
        if (totalTimeStamp <= 0) {
            return;
        }
        // isFrist is never set back to true, so thumbs are placed and onLoadSuccess fires once per
        // view.
        if (isFrist) {
            leftRect.left = 0;
            leftRect.right = (int) (thumbWidth);
            leftRect.top = 0;
            leftRect.bottom = getHeight();
            rightRect.right = getWidth();
            rightRect.left = (int) (getWidth() - thumbWidth);
            rightRect.top = 0;
            rightRect.bottom = getHeight();
            isFrist = false;
            if (onCutListener != null) {
                // Tiles are as tall as the area inside the border. The count is how many squares
                // of that height fit in the track, and the width then spreads the track evenly
                // over them. For example, height 100, stroke 4, width 1000 and thumb 50 give
                // height 92, count 900/92 = 9 and width 100.
                int frameHeight = (int) (getHeight() - thumbStrokeSize * 2);
                int frameWidth = (int) (getWidth() - thumbWidth - thumbWidth);
                int frameCount = frameWidth / frameHeight;
                frameWidth = frameWidth / frameCount;
                onCutListener.onLoadSuccess(frameWidth, frameHeight, frameCount, totalTimeStamp);
            }
        }
        // The masks run from each track end to the centre of the nearer thumb, inset vertically by
        // the stroke size.
        canvas.drawRect(thumbWidth, thumbStrokeSize, leftRect.left + thumbWidth / 2, getHeight() - thumbStrokeSize, maskPaint);
        canvas.drawRect(rightRect.right - thumbWidth / 2, thumbStrokeSize, getWidth() - thumbWidth, getHeight() - thumbStrokeSize, maskPaint);
        canvas.drawBitmap(leftBitmap, leftSrcRect, leftRect, null);
        canvas.drawBitmap(rightBitmap, rightSrcRect, rightRect, null);
        // Top and bottom border strips span from the centre of the left thumb to the centre of the
        // right thumb.
        canvas.drawRect((int) (leftRect.left + thumbWidth / 2), 0, (int) (rightRect.right - thumbWidth / 2), thumbStrokeSize, strokePaint);
        canvas.drawRect((int) (leftRect.left + thumbWidth / 2), getHeight() - thumbStrokeSize, (int) (rightRect.right - thumbWidth / 2), getHeight(), strokePaint);

        // The marker's x lies between the thumbs' inner edges in proportion to playProgress. With
        // edges at 230 and 770 and progress 0.5, it lands at 500.
        float playY = (int) (leftRect.right + (rightRect.left - leftRect.right) * playProgress);
        canvas.drawRect(playY, thumbStrokeSize, playY + thumbStrokeSize, getHeight() - thumbStrokeSize, strokePaint);



    }

    /**
     * 用于外部调用设置进度
     *
     * @param progress
     */
    public void setProgress(float progress) {
        // The value is stored as given and only affects where the marker is drawn.
        this.playProgress = progress;
        this.invalidate();
    }

    /**
     * 用于外部调用设置视频总长，单位毫秒
     *
     * @param totalDuration
     */
    public void setTotalTimeStamp(int totalDuration) {
        // A positive value is what allows draw to place the thumbs and report onLoadSuccess.
        this.totalTimeStamp = totalDuration;
        this.minGap = 0;
        this.invalidate();
    }

    /**
     * 用于外部调用设置视频需剪切的最小长度，单位毫秒
     *
     * @param minTimeStamp
     */
    public void setMinTimeStamp(int minTimeStamp) {
        this.minTimeStamp = minTimeStamp;
        this.minGap = 0;
        this.invalidate();
    }

    /**
     * 设置监听
     */
    public void setOnCutListener(OnCutListener listener) {
        // May be null; every callback site checks for that.
        this.onCutListener = listener;
    }

    /**
     * 自定义的监听事件类
     */
    public static interface OnCutListener {
        /**
         * leftRate is the share cut from the start of the track and rightRate the share cut from
         * the end.
         */
        public void onCuting(float leftRate, float rightRate);//左边，右边滑动的占比，用于external计算出剪切的信息

        public void onCutStart();//游标按时准备拖动时调用

        public void onCutSuccess();//游标放开拖动时调用

        /**
         * totalTimeStamp is passed on unchanged from setTotalTimeStamp.
         */
        public void onLoadSuccess(int frameWidth, int frameHeight, int frameCount, int totalTimeStamp);//首次绘制时调用，告诉external帧的信息
    }
}
