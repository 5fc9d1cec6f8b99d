/*
 * Hosts the Flutter app with FlutterActivity's default behaviour.
 */
package com.quaritor.photo_app

import io.flutter.embedding.android.FlutterActivity

class MainActivity: FlutterActivity() {
}
