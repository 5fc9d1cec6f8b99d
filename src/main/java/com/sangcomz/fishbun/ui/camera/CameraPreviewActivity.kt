/*
 * Shows a CameraX preview under a title bar and lets the user switch between the back and front
 * cameras. A shot is saved as a JPEG in the app's external cache, and its file URI is then passed
 * to PreviewActivity. onCreate lays out the views, binds the camera controller once the required
 * permissions are held, and wires the buttons. If permissions are missing, it requests them and
 * sets up the camera again from the result callback. It also registers with the shared ImagePicker
 * under a fixed key, and it unregisters and unbinds in onDestroy.
 */
package com.sangcomz.fishbun.ui.camera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.blankj.utilcode.util.BarUtils
import com.quaritor.ls_album.R
import com.sangcomz.fishbun.BaseActivity
import com.sangcomz.fishbun.Fishton
import com.sangcomz.fishbun.util.UiUtil
import com.yalantis.ucrop2.util.ImagePicker

import java.io.File
import java.util.concurrent.Executors

class CameraPreviewActivity : BaseActivity() {
    /**
     * Key under which this screen registers with ImagePicker in addListener and unregisters in
     * onDestroy.
     */
    private val KEY = "camera"

    private lateinit var previewView: PreviewView
    private lateinit var titleBar: RelativeLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_camera_preview)

        initView()

        addListener()
    }

    private fun initView() {
        titleBar = findViewById(R.id.tool_bar)
        titleBar.setBackgroundColor(Fishton.colorActionBar)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) UiUtil.setStatusBarColor(
            this@CameraPreviewActivity,
            Fishton.colorStatusBar
        )
        if (!TextUtils.isEmpty(ImagePicker.getInstance().title)) {
            val tvTitle = findViewById<TextView>(R.id.tv_title)
            tvTitle.text = ImagePicker.getInstance().title
        }
        BarUtils.setStatusBarLightMode(this@CameraPreviewActivity, Fishton.isStatusBarLight)

        initCamera()
    }

    /**
     * Created on every initCamera run, even before permissions are granted, but bound to the
     * lifecycle and attached to the preview only once they are.
     */
    var controller: LifecycleCameraController? = null
    private fun initCamera() {
        controller = LifecycleCameraController(this@CameraPreviewActivity)
        previewView = findViewById(R.id.preview_view)
        if (hasPermissions(this@CameraPreviewActivity)) {
            // Returns without binding when CAMERA itself is not granted, so the preview stays
            // empty.
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            controller?.bindToLifecycle(this@CameraPreviewActivity)
            previewView.setController(controller)
        } else {
            // Asks for the permissions with request code 10; binding happens only in initCamera,
            // which runs again once they are granted.
            ActivityCompat.requestPermissions(this, PERMISSIONS_REQUIRED, 10)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 10 from initCamera is handled, and the camera is set up again only if
        // every required permission is now granted; a denial leaves the preview unbound.
        if (requestCode == 10 && hasPermissions(this@CameraPreviewActivity)) initCamera()
    }

    private fun addListener() {
        val activity = this
        // Finishes this screen when ImagePicker notifies status 2; other statuses are ignored.
        ImagePicker.getInstance().addObservable(KEY) { notifyStatus, _ ->
            if (notifyStatus == 2)
                activity.finish()
        }

        findViewById<ImageView>(R.id.img_close).setOnClickListener {
            activity.finish()
        }

        findViewById<ImageView>(R.id.iv_first).setOnClickListener {
            activity.finish()
        }

        // Disables the shutter button until the capture succeeds or fails, so repeated taps cannot
        // start overlapping captures.
        findViewById<ImageView>(R.id.iv_take).setOnClickListener { v ->
            v.isEnabled = false
            val dirPath =
                "${activity.externalCacheDir?.absolutePath}${File.separator}album"
            val dirFile = File(dirPath)
            if (!dirFile.exists()) dirFile.mkdirs()
            // The file is named after the current time in milliseconds, so a shot taken at time
            // 12345 becomes 12345.jpg in the album folder.
            val file = File(dirPath, "${System.currentTimeMillis()}.jpg")
            if (!file.exists()) file.createNewFile()
            val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
            controller?.takePicture(
                outputFileOptions, Executors.newCachedThreadPool(),
                object : ImageCapture.OnImageSavedCallback {
                    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                        // The save callbacks run on the executor's thread, so re-enabling the
                        // button is posted to the UI thread.
                        activity.runOnUiThread { v.isEnabled = true }
                        val intent = Intent(activity, PreviewActivity::class.java)
                        intent.putExtra("uri", Uri.fromFile(file))
                        activity.startActivity(intent)
                    }

                    override fun onError(exception: ImageCaptureException) {
                        activity.runOnUiThread { v.isEnabled = true }
                    }
                })
        }

        findViewById<ImageView>(R.id.iv_toggle).setOnClickListener {
            // Switches to the front camera only when the back camera is selected; any other
            // selection switches to the back camera.
            if (controller?.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                controller?.cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
            } else {
                controller?.cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
            }
        }
    }

    override fun onDestroy() {
        ImagePicker.getInstance().removeObservable(KEY)
        // Unbinds the camera from the lifecycle after dropping the ImagePicker observer, before
        // the activity is torn down.
        controller?.unbind()
        super.onDestroy()
    }

    companion object {
        /**
         * True only when every entry of PERMISSIONS_REQUIRED is granted for the given context.
         */
        fun hasPermissions(context: Context) = PERMISSIONS_REQUIRED.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
