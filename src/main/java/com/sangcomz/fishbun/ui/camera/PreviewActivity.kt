/*
 * Shows one image full screen and lets the user confirm it or crop it. The starting image comes
 * from the "uri" intent extra and is stored in mUri, which later observer messages can replace.
 * The activity registers a listener with the shared ImagePicker under KEY when created and removes
 * it in onDestroy. Confirming disables the button, shows a loading overlay and passes code 0 with
 * the current mUri to that observer channel. Cropping opens UCrop on mUri with a fresh output
 * file.
 */
package com.sangcomz.fishbun.ui.camera

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.BarUtils
import com.quaritor.ls_album.LsAlbumPlugin
import com.quaritor.ls_album.R
import com.sangcomz.fishbun.BaseActivity
import com.sangcomz.fishbun.Fishton
import com.sangcomz.fishbun.util.UiUtil
import com.wang.avi.AVLoadingIndicatorView
import com.yalantis.ucrop2.UCrop
import com.yalantis.ucrop2.util.ImagePicker
import java.io.File

class PreviewActivity : BaseActivity() {
    private lateinit var contentIv: ImageView
    private  lateinit var titleTv: TextView
    private  lateinit var titleBar: RelativeLayout
    private  lateinit var loadingView:AVLoadingIndicatorView
    private  lateinit var loadingRoot:FrameLayout
    /**
     * The image currently on screen, read by both the commit and crop buttons.
     */
    private var mUri: Uri? = null
    private val KEY = "preview"
    val fishton: Fishton = Fishton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preview)
        initView()
        addListener()
    }

    private fun initView() {
        loadingView = findViewById(R.id.loading)
        loadingRoot = findViewById(R.id.loading_root)
        titleBar = findViewById(R.id.tool_bar)
        contentIv = findViewById(R.id.iv_content)
        titleTv = findViewById(R.id.tv_title)
        // The extra is optional; without it nothing is loaded and mUri stays null, so crop does
        // nothing and commit sends null.
        intent.getParcelableExtra<Uri?>("uri")?.also {
            mUri = it
            fishton.imageAdapter.loadDetailImage(contentIv, it)
        }
        if (!TextUtils.isEmpty(ImagePicker.getInstance().title)) {
            titleTv.text = ImagePicker.getInstance().title
        }
        titleBar.setBackgroundColor(fishton.colorActionBar)
        // The status bar color is only set on Lollipop and newer; light mode below is applied on
        // all versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UiUtil.setStatusBarColor(this, fishton.colorStatusBar)
        }
        BarUtils.setStatusBarLightMode(this@PreviewActivity, fishton.isStatusBarLight)
    }

    private fun addListener() {
        // This registration is paired with removeObservable(KEY) in onDestroy.
        ImagePicker.getInstance().addObservable(
            KEY
        ) { what: Int, uri: Uri? ->
            // 1: show the new image, 2: close the preview
            when (what) {
                1 -> {
                    mUri = uri
                    // A null uri still clears mUri, but the previously loaded image stays visible.
                    uri?.let {
                        fishton.imageAdapter.loadDetailImage(contentIv, it)
                    }
                }
                2 -> {
                    dissmiss()
                    finish()
                }
            }
        }
        findViewById<ImageView>(R.id.img_close).setOnClickListener {
           finish()
        }
        findViewById<ImageView>(R.id.iv_commit).setOnClickListener {
          // The button stays disabled and the overlay visible until a code 2 message hides the
          // overlay and finishes the activity.
          it.isEnabled = false
            show()
            LsAlbumPlugin.invokeMethod("clickSubmitButton", "")
            ImagePicker.getInstance().notifyObservable(
                0,
                mUri
            )
        }
        findViewById<ImageView>(R.id.iv_clip).setOnClickListener {
            LsAlbumPlugin.invokeMethod("clickCutImage", "")
            toCrop()
        }
    }

    /**
     * The output goes to the album folder under the external cache, named by the current time in
     * milliseconds with a .jpg suffix. UCrop opens with free-style cropping and hidden bottom
     * controls.
     */
    private fun toCrop() {
        val cropDir =
            externalCacheDir?.absolutePath + File.separator + "album"
        val folder = File(cropDir)
        if (!folder.exists()) {
            folder.mkdirs()
        }
        val f = File(
            cropDir,
            System.currentTimeMillis().toString() + ".jpg"
        )
        if (!f.exists()) {
            f.createNewFile()
        }
        // The empty output file is created even when no crop screen opens.
        if (mUri != null) {
            val crop = UCrop.of(mUri!!, Uri.fromFile(f))
            crop.withOptions(UCrop.Options().apply {
                this.setFreeStyleCropEnabled(true)
                this.setHideBottomControls(true)
            })
            crop.start(this)
        }
    }
    private fun show() {
        loadingView.show()
        loadingRoot.visibility = View.VISIBLE
    }

    private fun dissmiss() {
        loadingRoot.visibility = View.GONE
        loadingView.hide()
    }

    /**
     * Unregisters before the activity is torn down, so later notifications no longer reach this
     * instance.
     */
    override fun onDestroy() {
        ImagePicker.getInstance().removeObservable(KEY)
        super.onDestroy()
    }

}
