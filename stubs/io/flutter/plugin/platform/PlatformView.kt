// Stand-in for Flutter's platform views: Dart's part asks the controller for a view of a
// registered type, and the factory registered for that type makes it from the creation params.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View
import io.flutter.plugin.common.StandardMessageCodec

interface PlatformView {
    fun getView(): View?

    fun dispose()
}

abstract class PlatformViewFactory(val createArgsCodec: StandardMessageCodec) {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    internal val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null
}

/**
 * Params reach factories as given; Flutter decodes them with createArgsCodec.
 */
class PlatformViewsController(private val context: Context) {
    val registry = PlatformViewRegistry()
    private var nextViewId = 0

    /** Dart's part: creates a view of [viewType]; null where no factory is registered for it. */
    fun createView(viewType: String, creationParams: Any?): PlatformView? =
        registry.factories[viewType]?.create(context, nextViewId++, creationParams)
}
