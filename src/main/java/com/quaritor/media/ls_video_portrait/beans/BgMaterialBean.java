package com.quaritor.media.ls_video_portrait.beans;

/**
 * One background of the portrait editor, as the Dart side lists it in "jsonListBg".
 */
public class BgMaterialBean {
    /** type of a video background; its url is a video to play behind the person. */
    public static final int TYPE_VIDEO = 0;
    /** type of an image background; its url is an image. */
    public static final int TYPE_IMAGE = 1;

    private String name;
    private String thumbImgUrl;
    private String colorValue;
    private boolean selected;
    private int type;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbImgUrl() {
        return thumbImgUrl;
    }

    public void setThumbImgUrl(String thumbImgUrl) {
        this.thumbImgUrl = thumbImgUrl;
    }

    public String getColorValue() {
        return colorValue;
    }

    public void setColorValue(String colorValue) {
        this.colorValue = colorValue;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
