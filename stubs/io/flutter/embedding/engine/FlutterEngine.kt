// Stand-in for the Flutter engine: no Dart runs here. Its messenger carries method calls in-process
// between the app and whoever plays Dart's part, and its controller makes the platform views that
// Dart asks for.
package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor()
    val platformViewsController = PlatformViewsController(context)

    class DartExecutor {
        val binaryMessenger = BinaryMessenger()
    }
}
