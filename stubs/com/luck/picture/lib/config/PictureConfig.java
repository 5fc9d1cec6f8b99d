// Stand-in for PictureSelector v2 (io.github.lucksiege; the served v3 has another API): selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int SINGLE = 1;
}
