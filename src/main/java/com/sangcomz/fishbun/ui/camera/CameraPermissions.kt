package com.sangcomz.fishbun.ui.camera

import android.Manifest

/** What the camera screen needs granted before it binds the camera. */
val PERMISSIONS_REQUIRED = arrayOf(Manifest.permission.CAMERA)
