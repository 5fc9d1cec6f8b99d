// Stand-in for PictureSelector v2 (the served v3 has another API): the picker screen's look.
package com.luck.picture.lib.style;

public class PictureSelectorUIStyle {
    /** true: the picker's own title for the kind of media; false: titleText. */
    public boolean isdDefTitle = true;
    public String titleText;
    public int picture_top_titleBarBackgroundColor;
    /** drawable resource behind the title */
    public int picture_top_titleAlbumBackground;
    public int picture_top_titleTextColor;
    /** drawable resource of the back button */
    public int picture_top_leftBack;
    public int picture_container_backgroundColor;

    public static PictureSelectorUIStyle ofNewStyle() {
        PictureSelectorUIStyle style = new PictureSelectorUIStyle();
        style.picture_top_titleBarBackgroundColor = 0xff393a3e;
        style.picture_top_titleTextColor = 0xffffffff;
        style.picture_container_backgroundColor = 0xff000000;
        return style;
    }
}
