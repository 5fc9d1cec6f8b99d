/*
 * A selectable list tile built only through its nested Builder. build passes the Builder to the
 * private constructor. init inflates item_select_bg into the tile, finds its child views and
 * copies the Builder's label, colours, selection state and icon onto them. After that, the setters
 * change the label, image, bottom colour, progress spinner and selection on the live views.
 * onMeasure keeps the tile at the size its first layout gave it.
 */
package com.quaritor.media.ls_video_portrait.views;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quaritor.media.ls_video_portrait.R;

public class BgItem extends LinearLayout {

    private String lable ;
    private int botomColor ;
    private int bgColor;
    private String imageUrl;
    private ImageView imageView;
    private ImageView imageIcon; //背景遮罩图标
    private View contentView ;
    private View bottomBg;
    private View layoutBg;
    private TextView textView;
    private ProgressBar progressBar;
    private boolean isSelected = false;
    private int iconResId;


    /**
     * Collects the tile's settings; each setter returns the Builder for chaining. Unset fields
     * keep Java defaults: null label and URL, colour 0 (fully transparent), unselected, icon 0.
     */
    public static class Builder {

        private String lable ;
        private int botomColor ;
        private int bgColor;
        private String imageUrl;
        private Context context;
        private boolean isSelected = false;
        private int iconResId;

        public Builder(Context context){
            this.context = context;
        }

        public BgItem build(){
            return new BgItem(context,this);
        }

        public String getLable() {
            return lable;
        }

        public Builder setLable(String lable) {
            this.lable = lable;
            return this;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public int getBotomColor() {
            return botomColor;
        }

        public Builder setBotomColor(int botomColor) {
            this.botomColor = botomColor;
            return this;
        }

        public int getBgColor() {
            return bgColor;
        }

        public Builder setBgColor(int bgColor) {
            this.bgColor = bgColor;
            return this;
        }


        public Builder setSelected(boolean isSelected) {
            this.isSelected = isSelected;
            return this;
        }

        public boolean isSelected(){
            return isSelected;
        }

        public Builder setIconResId(int iconResId){
            this.iconResId = iconResId;
            return this;
        }

        public int getIconResId(){
            return iconResId;
        }
    }



    private BgItem(Context context,Builder builder){
        super(context);
        init(builder);
    }


    void init(Builder builder ){
        // With a non-null root, inflate attaches the layout to this tile and returns the root, so
        // contentView is this tile and the lookups search its new children.
        contentView =  LayoutInflater.from(getContext()).inflate(R.layout.item_select_bg,this);
        layoutBg = contentView.findViewById(R.id.layoutBg);
        imageView = contentView.findViewById(R.id.imageView);
        imageIcon = contentView.findViewById(R.id.imageIcon);
        bottomBg = contentView.findViewById(R.id.bottomBg);
        textView = contentView.findViewById(R.id.textView);
        progressBar = contentView.findViewById(R.id.progressBar);
        // The spinner starts hidden; showProgress and disShowProgress toggle it.
        progressBar.setVisibility(View.GONE);
        lable = builder.getLable();
        imageUrl = builder.getImageUrl();
        botomColor = builder.getBotomColor();
        bgColor = builder.getBgColor();
        isSelected = builder.isSelected();
        iconResId = builder.getIconResId();
        // A null label leaves the layout's own text in place.
        if (lable != null)
            textView.setText(lable);
        bottomBg.setBackgroundColor(botomColor);
        imageView.setBackgroundColor(bgColor);
        if (isSelected){
            layoutBg.setBackgroundResource(R.drawable.bg_item_selected);
        }else {
            // Transparent replaces the selected drawable.
            layoutBg.setBackgroundColor(Color.TRANSPARENT);
        }
        // The default 0 means no icon, and imageIcon keeps what the layout gave it.
        if (iconResId > 0){
            imageIcon.setImageResource(iconResId);
        }

    }

    public void setLable(String lable){
        this.lable = lable;
        if (this.lable != null)
            textView.setText(this.lable);
    }

    public void setImage(String image){
        // Glide.with(this) ties the load to the lifecycle of the screen holding this view; the
        // image arrives asynchronously.
        Glide.with(this).load(image).into(imageView);
    }

    public void setbottomColor(int color){
        botomColor = color;
        bottomBg.setBackgroundColor(botomColor);
    }

    public void showProgress(){
        progressBar.setVisibility(View.VISIBLE);
    }

    public void disShowProgress(){
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        // The background is swapped only on a real change; super still runs each time to keep
        // View's selected and drawable state in step.
        if (isSelected != selected){
            if (selected){
                layoutBg.setBackgroundResource(R.drawable.bg_item_selected);
            }else {
                layoutBg.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        isSelected = selected;
        super.setSelected(selected);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // contentView is this tile, so these are its laid-out size. Before the first layout both
        // are 0 and the parent's specs apply. After it, for example at 200x240, the tile measures
        // exactly 200x240 whatever the parent offers.
        int width = contentView.getWidth();
        int height = contentView.getHeight();
        if (width > 0 && height > 0){
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        }else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
