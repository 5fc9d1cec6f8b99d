/*
 * Holds two string constants, each equal to its own name.
 */
package com.quaritor.media.ls_video_portrait.comms;

public class Commons {

    public static final String PROTRAIT_FLAG = "PROTRAIT_FLAG";
    public static final String PROTRAIT_RESOUCE = "PROTRAIT_RESOUCE";

}
