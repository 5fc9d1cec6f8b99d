// Stand-in for PictureSelector v2 (the served v3 has another API): the picker's window animations.
package com.luck.picture.lib.style;

public class PictureWindowAnimationStyle {
    public int activityEnterAnimation;
    public int activityExitAnimation;

    public static PictureWindowAnimationStyle ofCustomWindowAnimationStyle(int enterAnimation, int exitAnimation) {
        PictureWindowAnimationStyle style = new PictureWindowAnimationStyle();
        style.activityEnterAnimation = enterAnimation;
        style.activityExitAnimation = exitAnimation;
        return style;
    }
}
