// Stand-in for FishBun's ImageAdapter: loads the image a screen shows.
package com.sangcomz.fishbun.adapter.image;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageAdapter {
    void loadDetailImage(ImageView target, Uri loadUrl);
}
