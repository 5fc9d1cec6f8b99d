/*
 * Draws one bitmap as a set of movable, resizable, mirrorable copies and handles the touches that
 * edit them. In normal mode (status 0) every item in list is drawn, and the selected one gets a
 * dashed frame and corner icons. Taps on the flip or delete corner act on release, and drags move
 * or scale the selected item. Move mode (status 1) starts with startItemMobile and ends with
 * stopItemMobile or is reset by clearMobileAnim. It pairs selectedItem with animItem, a copy of it
 * that marks the end point, and joins their centres with a dashed line. selectedItem, animItem and
 * startItem are shared by the drawing, touch and mode methods, so those methods depend on each
 * other's assignments.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.quaritor.media.ls_video_portrait.R;

import java.util.LinkedList;
import java.util.List;

public class LsVideoProtrait extends View {
    /**
     * 状态
     */
    private int status;// 0 正常， 1 移动状态


    /**
     * Ends move mode. When cancelling, selectedItem's rect and flip are restored from the
     * startItem snapshot and the copy is detached from it and from this view.
     */
    public void stopItemMobile(boolean isCancel){
        //isCancel 为 true 时还原
        selectedItem.setSelected(true);
        if (isCancel ) {
            if (startItem != null) {
                startItem.copy(selectedItem);
            }
            selectedItem.setAnimItem(null);
            animItem = null;
        }
        // Without cancelling, animItem stays attached to selectedItem, so a later startItemMobile
        // reuses it.
        status = 0;
        invalidate();
    }

    /**
     * Snapshots selectedItem's rect and flip into startItem for a later restore. If a copy is
     * already attached, it becomes animItem, is mirrored like the original and is unselected, and
     * the original is reported to the listener as the target (type 0). selectedItem must already
     * exist, which draw or a touch ensures.
     */
    public void startItemMobile(){
        startItem = selectedItem.copy();
        if(selectedItem.getAnimItem() != null){
            //镜像
            animItem = selectedItem.getAnimItem();
            animItem.setFlip(selectedItem.isFlip());
            //移动首个 取消选中状态
            animItem.setSelected(false);
            onMobileItemSelect(selectedItem);
        }
        status = 1;
        invalidate();
    }

    /**
     * Creates the copy on first use. Index 0 selects the original; any other index selects the
     * copy. The listener is told which one is now active.
     */
    public void chanageSelectItem(int index){
        if(animItem == null){
            animItem = selectedItem.copy();
            selectedItem.setAnimItem(animItem);
        }
        if(index == 0){
            animItem.setSelected(false);
            selectedItem.setSelected(true);
            onMobileItemSelect(selectedItem);
        }else{
            animItem.setSelected(true);
            selectedItem.setSelected(false);
            onMobileItemSelect(animItem);
        }
        invalidate();
    }

    /**
     * Unlike stopItemMobile, this leaves status unchanged, so the view stays in move mode showing
     * only the original. The restore only happens if startItemMobile has taken a snapshot.
     */
    public void clearMobileAnim(){
        if(startItem != null){
            selectedItem.setSelected(true);
            startItem.copy(selectedItem);
        }

        if(animItem != null){
            selectedItem.setAnimItem(null);
            animItem = null;
        }

        invalidate();
    }


    void setAspectRatio(float aspectRatio) {
        aspectHandler.setAspectRatio(aspectRatio);
    }

    /**
     * Hands this view to aspectHandler before every frame, then paints the items above the base
     * view drawing.
     */
    @Override
    public void draw(Canvas canvas) {
        aspectHandler.chanageLayout(this);

        super.draw(canvas);
        // The size is cached the first time it is non-zero, and later size changes keep the cached
        // values.
        if (vWidth == 0) {
            vWidth = this.getWidth();
        }

        if (vHeight == 0) {
            vHeight = this.getHeight();
        }

        if (resBitmap != null) {
            // Seeds the first item once a bitmap exists: half the view width wide, keeping the
            // bitmap's aspect ratio, and centred on the layout-param size.
            if (list.size() <= 0) {
                int width = getLayoutParams().width;
                int height = getLayoutParams().height;
                int w = width / 2;
                int h = height / 2;
                int rw = resBitmap.getWidth();
                int rh = resBitmap.getHeight();
                int nw = vWidth / 2;
                // Integer math. For example, vWidth 600, layout 600x800 and a bitmap of 300x600
                // give nw 300, nh 600 and the rect (150,100,450,700).
                int nh = (rh * nw / rw);
                Item item = new Item();
                item.setRectF(new RectF(w - nw / 2, h - nh / 2, w + nw / 2, h + nh / 2));
                item.setSelected(true);
                selectedItem = item;
                list.add(item);
            }

            if(status == 1){
                //移动
                drawPeople(canvas,selectedItem,true);

                // The connecting line is drawn at width 4, and the frames below go back to width
                // 2.
                mPaintDashed.setStrokeWidth(4);
                float startX = selectedItem.rectF.left + (selectedItem.rectF.right - selectedItem.rectF.left)/2;
                float startY = selectedItem.rectF.top + (selectedItem.rectF.bottom - selectedItem.rectF.top)/2;
                if(animItem != null){
                    float endX = animItem.rectF.left + (animItem.rectF.right - animItem.rectF.left)/2;
                    float endY = animItem.rectF.top + (animItem.rectF.bottom - animItem.rectF.top)/2;
                    canvas.drawLine(startX,startY,endX,endY,mPaintDashed);
                    drawPeople(canvas,animItem,true);
                }

                mPaintDashed.setStrokeWidth(2);
                // Move mode shows only the scale handle because onTouchEvent ignores flip and
                // delete taps unless status is 0.
                if(selectedItem.isSelected()) {
                    canvas.drawRect(selectedItem.rectF, mPaintDashed);
                    drawIcon(canvas, rightBottomIcon, paint, selectedItem.rectF.right, selectedItem.rectF.bottom,
                            rightBottomIconWidth, rightBottomIconHeight);
                }

                if(animItem != null && animItem.isSelected()) {
                    canvas.drawRect(animItem.rectF, mPaintDashed);
                    drawIcon(canvas, rightBottomIcon, paint, animItem.rectF.right, animItem.rectF.bottom,
                            rightBottomIconWidth, rightBottomIconHeight);
                }
            }else{
                // List order is paint order, so the last item ends up on top, matching the
                // top-down hit test in onTouchEvent.
                for (Item item : list) {
                    drawPeople(canvas, item, false);
                    if (item.isSelected()) {
                        mPaintDashed.setStrokeWidth(2);
                        canvas.drawRect(item.rectF, mPaintDashed);
                        // The delete icon appears only while more than one item exists, in line
                        // with onItemDelteLick refusing to remove the last one.
                        if (list.size() > 1) {
                            drawIcon(canvas, rightTopIcon, paint, item.rectF.right, item.rectF.top,
                                    rightTopIconWidth, rightTopIconHeight);
                        }
                        // The left-top icon is only drawn; onTouchDown gives it no touch zone.
                        drawIcon(canvas, leftTopIcon, paint, item.rectF.left, item.rectF.top,
                                leftTopIconWidth, leftTopIconHeight);
                        drawIcon(canvas, leftBottomIcon, paint, item.rectF.left, item.rectF.bottom,
                                leftBottomIconWidth, leftBottomIconHeight);

                        drawIcon(canvas, rightBottomIcon, paint, item.rectF.right, item.rectF.bottom,
                                rightBottomIconWidth, rightBottomIconHeight);
                    }
                }
            }
         }
    }

    /**
     * Scales the bitmap about its own centre to the rect's size, with a negative X scale to mirror
     * it, then shifts it so it fills the rect. Unselected items in move mode are drawn with the
     * translucent paint.
     */
    private void drawPeople(Canvas canvas,Item drawItem,boolean isShowAnim){
        Matrix matrix = new Matrix();
        Paint useP = paint;
        if(isShowAnim && !drawItem.isSelected()){
            useP = paintAlpha;
        }
        float nw = drawItem.rectF.right - drawItem.rectF.left;
        float nh = drawItem.rectF.bottom - drawItem.rectF.top;
        float scaleX = nw / resBitmap.getWidth() ;
        float scaleY = nh / resBitmap.getHeight() ;
        if(drawItem.isFlip()){
            matrix.postScale(-scaleX, scaleY, resBitmap.getWidth() / 2,
                    resBitmap.getHeight() / 2);
        }else{
            matrix.postScale(scaleX, scaleY, resBitmap.getWidth() / 2,
                    resBitmap.getHeight() / 2);
        }
        // Scaling about the centre leaves the image offset by -dw, so adding dw puts its edge on
        // rect.left. For example, a bitmap 300 wide scaled by 0.5 starts at x 75, dw is -75, and
        // left 100 gives a shift of 25, so the image lands at 100.
        float dw = (nw - resBitmap.getWidth()) / 2;
        float dh = (nh - resBitmap.getHeight()) / 2;
        matrix.postTranslate(drawItem.rectF.left + dw, drawItem.rectF.top + dh);
        canvas.drawBitmap(resBitmap, matrix, useP);
    }

    /**
     * Stretches the whole icon bitmap into a width x height box centred on the given corner point;
     * a null icon draws nothing.
     */
    private void drawIcon(Canvas canvas, Bitmap bitmap, Paint paint, float xCenter, float yCenter,
                          float width,float height) {
        if (bitmap == null)
            return;
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int left = (int) (xCenter - (width / 2));
        int top = (int) (yCenter - (height / 2));
        Rect dst = new Rect(left, top, (int)(left + width), (int)(top + height));
        canvas.drawBitmap(bitmap, src, dst, paint);
    }

    /**
     * Hit-tests one item against the current touch point and sets its selection and grab type.
     * Callers run it over candidates from top to bottom, and the first item that claims the touch
     * sets the isSelected field, so every later candidate is unselected.
     */
    private void onTouchDown(Item item) {
        if (item == null) {
            return;
        }
        RectF rectF = item.getRectF();

        // The hit area is the rect grown by hotSize on every side, so each corner zone extends
        // hotSize both inside and outside the corner.
        if (!this.isSelected && touchX > rectF.left - hotSize && touchX < rectF.right + hotSize && touchY > rectF.top - hotSize && touchY < rectF.bottom + hotSize) {
            // The checks run in order: scale, flip, delete, then interior. A zone works only while
            // its icon is set, and a point in two zones takes the first.
            if (rightBottomIcon != null && touchX > rectF.right - hotSize && touchY > rectF.bottom - hotSize) {//缩放按钮触发范围
                item.setType(1);
            } else if (leftBottomIcon != null && touchX < rectF.left + hotSize && touchY > rectF.bottom - hotSize) {//翻转按钮触发范围
                item.setType(2);
            } else if (rightTopIcon != null && touchX > rectF.right - hotSize && touchY < rectF.top + hotSize) {//删除按钮触发范围
                item.setType(3);
            } else if (touchX > rectF.left && touchX < rectF.right && touchY > rectF.top && touchY < rectF.bottom) {//内部
                item.setType(0);
            } else {
                item.setSelected(false);
                return;
            }
            item.setSelected(true);
            // Grab offsets that ACTION_MOVE subtracts so a drag keeps the item at the same place
            // under the finger.
            item.setLeftDistance(touchX - rectF.left);
            item.setTopDistance(touchY - rectF.top);
            if(status == 0){
                selectedItem = item;
            }else{
                onMobileItemSelect(item);
            }

            isSelected = true;
        } else {
            item.setSelected(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();

        int mask = event.getAction();
        if (mask == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            // Clearing the flag lets the hit tests below pick a new owner for this gesture.
            isSelected = false;
            Log.d("dddd", "=========================ontouchDown");
            // In move mode the copy is tested before the original, so it wins where they overlap.
            if(status == 1){
                onTouchDown(animItem);
                onTouchDown(selectedItem);
            }else{
                for (int i = list.size() - 1; i >= 0; i--) {
                    onTouchDown(list.get(i));
                }
            }

            invalidate();
        } else if (mask == MotionEvent.ACTION_UP || mask == MotionEvent.ACTION_CANCEL) {
            Log.d("dddd", "=========================ACTION_UP"
                    + "   " + "ACTION_CANCEL"
                    + "    Math.abs(touchDownX-touchX)："
                    + Math.abs(touchDownX - touchX) + "      " + "Math.abs(touchDownY-touchY):" + Math.abs(touchDownY - touchY));
            // A release counts as a tap only if the finger moved less than clickGestureSize on
            // both axes since the press. With 10, a movement of (6,3) is a tap and (12,0) is not.
            if (status == 0 && (Math.abs(touchDownX - touchX) < clickGestureSize &&
                    Math.abs(touchDownY - touchY) < clickGestureSize)) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    Item item = list.get(i);
                    if (item.isSelected()) {
                        int type = item.getType();
                        switch (type) {
                            case 2:
                                onItemFlipClick(item);
                                break;
                            case 3:
                                onItemDelteLick(item);
                                break;
                        }
                    }
                }
            }
        } else if (MotionEvent.ACTION_MOVE == mask) {
            // In normal mode the target is selectedItem. In move mode it is whichever of the
            // original and the copy is selected, with the original checked first.
            Item item = selectedItem;
            if(status == 1){
                if(selectedItem.isSelected()){
                    item = selectedItem;
                }else if(animItem != null && animItem.isSelected()){
                    item = animItem;
                }
            }
            if (item != null && item.isSelected()) {
                //内部移动触发
                if (item.getType() == 0) {
                    RectF rectF = item.getRectF();
                    float nw = rectF.right - rectF.left;
                    float nh = rectF.bottom - rectF.top;
                    rectF.left = touchX - item.leftDistance;
                    rectF.top = touchY - item.topDistance;
                    rectF.right = rectF.left + nw;
                    rectF.bottom = rectF.top + nh;
                    invalidate();
                } else if (item.getType() == 1) {//缩放操作
                    // Scaling keeps left and top fixed, sets the width to the touch x minus left,
                    // and keeps the aspect ratio. For example, a rect 200x100 at the origin with
                    // touchX 300 becomes 300x150.
                    RectF rectF = item.getRectF();
                    float nw = rectF.right - rectF.left;
                    float nh = rectF.bottom - rectF.top;
                    float pw = (touchX - rectF.left);
                    float right = rectF.left + pw;
                    float bottom = rectF.top + (nh * pw / nw);
                    // Both sides must stay above twice hotSize. With hotSize 50, touchX 180 on
                    // that rect would give a height of 90, so the move is ignored.
                    if (right > rectF.left + hotSize * 2 && bottom > rectF.top + hotSize * 2) {
                        rectF.right = rectF.left + pw;
                        rectF.bottom = rectF.top + (nh * pw / nw);
                        invalidate();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Refuses to delete when only one item remains.
     */
    private void onItemDelteLick(Item item) {
        Log.d("dddd", "点击了删除");
        if (list.size() > 1) {
            list.remove(item);
            // A deleted selected item hands the selection to the topmost one left.
            if (item == selectedItem) selectedItem = list.get(list.size() - 1);
            invalidate();
        }
    }

    private void onItemFlipClick(Item item) {
        Log.d("dddd", "点击了翻转");
        item.setFlip(!item.isFlip());
        invalidate();
    }

    public int count() {
        return list.size();
    }

    /**
     * Adds an unselected copy at a third of the view width, keeping the bitmap aspect ratio. The
     * copy is placed in a three-column grid indexed by count - 1. At the limit it shows the string
     * resource with maxItem - 1 substituted for ${num}, if a controller is set.
     */
    public void newItem() {
        if (resBitmap == null) {
            return;
        }
        int count = count();
        if (count >= maxItem) {
            String tips = getContext().getString(R.string.ls_video_protrait_toast_max_copy_num_1).replace("${num}", (maxItem - 1) + "");
            if(flutterController != null) {
                flutterController.showToast(tips);
            }
            return;
        }
        float width = getWidth() / 3;
        float height = (resBitmap.getHeight() * width / resBitmap.getWidth());
        // With count 1 the copy goes to column 0, row 0; count 2 gives column 1; count 4 wraps to
        // column 0, row 1.
        float l = (count - 1) % 3 * width;
        float t = (count - 1) / 3 * height;
        list.add(Item.createItem(l, t, l + width, t + height));
        invalidate();
    }

    /**
     * One drawn copy of the bitmap: its rect in view pixels, its mirror and selection flags, the
     * touch zone that grabbed it, its grab offsets, and an optional move-mode partner.
     */
    public static class Item {
        private RectF rectF;
        private boolean isSelected;
        private boolean isFlip = false;
        /**
         * 0 内部 1 缩放 2 翻转 3 删除
         */
        private int type = 0;

        /**
         * The move-mode end copy paired with this item; it is set only through setAnimItem.
         */
        private Item animItem;

        /**
         * The new item starts unselected, unflipped and with type 0.
         */
        static Item createItem(float left, float top, float right, float bottom) {
            Item item = new Item();
            item.setRectF(new RectF(left, top, right, bottom));
            return item;
        }

        /**
         * Copies only the rect, into a new RectF so the two stay independent, and the flip flag.
         * Selection, type, offsets and animItem are not carried over.
         */
        public Item copy(){
            Item item = new Item();
            item.setRectF(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom));
            item.isFlip = isFlip;

            return item;
        }

        /**
         * Writes this rect and flip into the target as a fresh RectF, so the target stops sharing
         * its old rect object. Its selection and type stay as they were.
         */
        public void copy(Item targetItem){
            targetItem.setRectF(new RectF(rectF.left, rectF.top, rectF.right, rectF.bottom));
            targetItem.setFlip(isFlip);

       }

       public void setAnimItem(Item animItem){
            this.animItem = animItem;
       }

       public Item getAnimItem(){
            return this.animItem;
       }

        /**
         * Distance from the press point to the rect's left and top, recorded by onTouchDown.
         */
        private float leftDistance,topDistance;

        public void setLeftDistance(float leftDistance) {
            this.leftDistance = leftDistance;
        }

        public void setTopDistance(float topDistance) {
            this.topDistance = topDistance;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public void setFlip(boolean flip) {
            isFlip = flip;
        }

        public boolean isFlip() {
            return isFlip;
        }

        public float getTopDistance() {
            return topDistance;
        }

        public float getLeftDistance() {
            return leftDistance;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setRectF(RectF rectF) {
            this.rectF = rectF;
        }

        /**
         * Returns the live rect, which onTouchEvent edits in place during drags and scaling.
         */
        public RectF getRectF() {
            return rectF;
        }
    }

    /**
     * Exposes the live list, so changes made by callers show on the next draw.
     */
    public List<Item> getList() {
        return list;
    }

    public void setOnMobileItemSelectListener(OnMobileItemSelectListener onMobileItemSelectListener) {
        this.onMobileItemSelectListener = onMobileItemSelectListener;
    }

    /**
     * Item does not override equals, so this is an identity check against animItem: the listener
     * gets type 1 for the copy and 0 otherwise.
     */
    private void onMobileItemSelect(Item item){
        //0 移动目标  1动画对象
        if(onMobileItemSelectListener != null){
            if(item.equals(animItem)){
                onMobileItemSelectListener.onItemSeleter(item,1);
            }else{
                onMobileItemSelectListener.onItemSeleter(item,0);
            }
        }
    }

    private OnMobileItemSelectListener onMobileItemSelectListener;
    public interface OnMobileItemSelectListener {
        /**
         * 选中
         *
         * @param item
         */
        void onItemSeleter(Item item,int type);
    }

    /**
     * Enforced only by newItem; the default is 6.
     */
    public void setMaxItem(int maxItem) {
        this.maxItem = maxItem;
    }

    /**
     * The resource setters decode with BitmapFactory directly, unlike getBitmap, which rasterizes
     * drawables. Nulling an icon hides it and disables its touch zone.
     */
    public void setRightTopIcon(int resId) {
        this.rightTopIcon = BitmapFactory.decodeResource(getResources(), resId);
    }
    public void setRightTopIcon(Bitmap bitmap) {
        this.rightTopIcon = bitmap;
    }

    public void setRightBottomIcon(int resId) {
        this.rightBottomIcon = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setRightBottomIcon(Bitmap bitmap) {
        this.rightBottomIcon = bitmap;
    }

    public void setLeftTopIcon(int resId) {
        this.leftTopIcon = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setLeftTopIcon(Bitmap bitmap) {
        this.leftTopIcon = bitmap;
    }

    public void setLeftBottomIcon(int resId) {
        this.leftBottomIcon = BitmapFactory.decodeResource(getResources(), resId);
    }

    public void setLeftBottomIcon(Bitmap bitmap) {
        this.leftBottomIcon = bitmap;
    }

    /**
     * Existing items are reshaped to the new bitmap's aspect ratio before the redraw.
     */
    public void setResBitmap(Bitmap resBitmap) {
        this.resBitmap = resBitmap;
        this.chanageListItemsSize(resBitmap);
        invalidate();
    }

    /**
     * Keeps each rect's left, top and width and recomputes the height from the new ratio, and does
     * the same for an attached copy. For example, width 200 with a 100x150 bitmap gives a height
     * of 300.
     */
    private void chanageListItemsSize(Bitmap newBitmap) {
        for (Item item : list) {
            RectF rectF = item.getRectF();
            float scale = (float) newBitmap.getHeight() / (float) newBitmap.getWidth();
            float nw = rectF.right - rectF.left;
            float nh = scale * nw;
            Log.d("dddd","======scale:"+scale+"   nw:"+nw+"    nh:"+nh+"     newBitmap.getHeight():"+newBitmap.getHeight()+"     newBitmap.getWidth():"+newBitmap.getWidth());
            item.setRectF(new RectF(rectF.left, rectF.top, rectF.left + nw, rectF.top + nh));

            if(item.getAnimItem() != null){
                RectF animItemRectF = item.getAnimItem().getRectF();
                float nwAnime = animItemRectF.right - animItemRectF.left;
                RectF rectAnme = new RectF(animItemRectF.left, animItemRectF.top, animItemRectF.left + nwAnime, animItemRectF.top + scale * nwAnime);
                item.getAnimItem().setRectF(rectAnme);
            }
        }
    }

    /**
     * Default icon size and hot-zone size in pixels, used when no attribute supplies one.
     */
    private final float defSize = 50;

    private float leftTopIconWidth = defSize, leftTopIconHeight = defSize;
    private float leftBottomIconWidth = defSize, leftBottomIconHeight = defSize;
    private float rightTopIconWidth = defSize, rightTopIconHeight = defSize;
    private float rightBottomIconWidth = defSize, rightBottomIconHeight = defSize;
    /**
     * Half-width of each touch zone; twice this is the smallest side that scaling allows.
     */
    private float hotSize = 50;
    /**
     * Largest movement in pixels that still counts as a tap on release.
     */
    private float clickGestureSize = 10;

    private Bitmap resBitmap;

    private Bitmap rightTopIcon;
    private Bitmap rightBottomIcon;

    private Bitmap leftTopIcon;
    private Bitmap leftBottomIcon;

    Paint paint;
    Paint paintAlpha;
    private Paint mPaintDashed;

    /**
     * Cached view size; only draw assigns it and uses it to size the first item.
     */
    private int vWidth, vHeight;

    private float touchX = 0, touchY = 0;
    private float touchDownX = 0, touchDownY = 0;

    /**
     * True once an item has claimed the current gesture; it is reset on each press.
     */
    boolean isSelected = false;


    private int maxItem = 6;

    /**
     * Items in paint order; the last one is on top and is hit-tested first.
     */
    private final List<Item> list = new LinkedList<>();

    private final AspectHandler aspectHandler = new AspectHandler();

    /**
     * selectedItem is the item being edited; startItem is the rect and flip snapshot taken by
     * startItemMobile.
     */
    private Item selectedItem,startItem;
    /**
     * The move-mode copy of selectedItem, or null when none exists.
     */
    private Item animItem;

    /**
     * Without attributes, the defaults in the field initializers remain and no icons are loaded.
     */
    public LsVideoProtrait(Context context) {
        super(context);
        paint = new Paint();
        paintAlpha = new Paint();

        // The paints must exist before init, since init sets paintAlpha's opacity.
        init();
    }

    public LsVideoProtrait(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paintAlpha = new Paint();
        initAttrs(context, attrs, 0);
        init();
    }

    public LsVideoProtrait(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paintAlpha = new Paint();
        initAttrs(context, attrs, defStyleAttr);
        init();

    }

    /**
     * Reads icon sizes, hot size and tap threshold as dimensions with fallbacks, then loads the
     * icons that were given.
     */
    private void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lsVideoProtrait,
                defStyleAttr, 0);
        leftTopIconWidth = ta.getDimension(R.styleable.lsVideoProtrait_leftTopIconWidth, defSize);
        leftTopIconHeight = ta.getDimension(R.styleable.lsVideoProtrait_leftTopIconHeight, defSize);
        leftBottomIconWidth = ta.getDimension(R.styleable.lsVideoProtrait_leftBottomIconWidth, defSize);
        leftBottomIconHeight = ta.getDimension(R.styleable.lsVideoProtrait_leftBottomIconHeight, defSize);
        rightTopIconWidth = ta.getDimension(R.styleable.lsVideoProtrait_rightTopIconWidth, defSize);
        rightTopIconHeight = ta.getDimension(R.styleable.lsVideoProtrait_rightTopIconHeight, defSize);
        rightBottomIconWidth = ta.getDimension(R.styleable.lsVideoProtrait_rightBottomIconWidth, defSize);
        rightBottomIconHeight = ta.getDimension(R.styleable.lsVideoProtrait_rightBottomIconHeight, defSize);
        hotSize = ta.getDimension(R.styleable.lsVideoProtrait_iconHotSize, defSize);
        clickGestureSize = ta.getDimension(R.styleable.lsVideoProtrait_clickGestureSize, 10);

        // A resource id of 0 means the attribute was not set, so that icon stays null.
        int l_leftTop = ta.getResourceId(R.styleable.lsVideoProtrait_leftTopIcon, 0);
        int l_leftBottom = ta.getResourceId(R.styleable.lsVideoProtrait_leftBottomIcon, 0);
        int l_rightTop = ta.getResourceId(R.styleable.lsVideoProtrait_rightTopIcon, 0);
        int l_rightBottom = ta.getResourceId(R.styleable.lsVideoProtrait_rightBottomIcon, 0);

        if (l_leftTop != 0) {
            leftTopIcon = getBitmap(context, l_leftTop);
        }

        if (l_leftBottom != 0) {
            leftBottomIcon = getBitmap(context, l_leftBottom);
        }

        if (l_rightTop != 0) {
            rightTopIcon = getBitmap(context, l_rightTop);
        }

        if (l_rightBottom != 0) {
            rightBottomIcon = getBitmap(context, l_rightBottom);
        }
        // The TypedArray is returned to the framework once all values are read.
        ta.recycle();
    }


    private VideoProtraitPageView.FlutterController flutterController;
    public void setFlutterController(VideoProtraitPageView.FlutterController flutterController){
        this.flutterController = flutterController;
    }

    /**
     * On API levels above LOLLIPOP, the drawable is rendered at its intrinsic size into an
     * ARGB_8888 bitmap, so non-bitmap drawables such as vectors work; older levels decode the
     * resource directly.
     */
    private static Bitmap getBitmap(Context context, int res) {
        Bitmap bitmap;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable vectorDrawable = context.getDrawable(res);
            bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            vectorDrawable.draw(canvas);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), res);
        }
        return bitmap;
    }


    private void init() {
        // 204 of 255 is about 80% opacity, used for the unselected item in move mode.
        paintAlpha.setAlpha(204);
        mPaintDashed = new Paint();
        mPaintDashed.setStrokeWidth(2);
        mPaintDashed.setStyle(Paint.Style.STROKE);
        mPaintDashed.setColor(Color.parseColor("#FF5959"));
        // Dashes and gaps of 10 pixels each, for the frames and the move-mode connecting line.
        mPaintDashed.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
    }

}
