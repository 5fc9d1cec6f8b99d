// Stand-in for FishBun's Fishton: the album screens' shared settings, loading images through Glide
// by default.
package com.sangcomz.fishbun

import android.graphics.Color
import com.bumptech.glide.Glide
import com.sangcomz.fishbun.adapter.image.ImageAdapter

object Fishton {
    var colorActionBar: Int = Color.parseColor("#3F51B5")
    var colorStatusBar: Int = Color.parseColor("#303F9F")
    var isStatusBarLight: Boolean = false
    var imageAdapter: ImageAdapter = ImageAdapter { target, loadUrl ->
        Glide.with(target.context).load(loadUrl).into(target)
    }
}
