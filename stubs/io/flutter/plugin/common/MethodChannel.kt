// Stand-in for Flutter's method channels: calls go both ways in-process, with no encoding, between
// the app and Dart's part (played here by a test or the example).
package io.flutter.plugin.common

class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    /** Dart's part: gets each method that the app invokes, with its channel's name. */
    var dartReceiver: (channel: String, call: MethodCall) -> Unit = { _, _ -> }

    internal fun setHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    internal fun send(channel: String, call: MethodCall) = dartReceiver(channel, call)

    /** Dart's part: calls [method] on [channel]; false where the app set no handler there. */
    fun callFromDart(channel: String, method: String, arguments: Any? = null): Boolean {
        val handler = handlers[channel] ?: return false
        handler.onMethodCall(MethodCall(method, arguments), object : MethodChannel.Result {})
        return true
    }
}

class MethodCall(val method: String, val arguments: Any?)

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {
    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setHandler(name, handler)

    /**
     * Delivered at once, unencoded; Flutter encodes the call and sends it asynchronously.
     */
    fun invokeMethod(method: String, arguments: Any?) = messenger.send(name, MethodCall(method, arguments))

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    /** The answer to Dart's call; no Dart awaits it here. */
    interface Result {
        fun success(result: Any?) {}
        fun notImplemented() {}
    }
}

class StandardMessageCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = StandardMessageCodec()
    }
}
