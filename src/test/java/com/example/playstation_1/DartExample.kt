package com.example.playstation_1

import android.Manifest
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.vivo.vms.IdProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.platform.PlatformView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start. Dart's code is not in this project, so this plays Dart's part: it starts the app
 * under Robolectric as Android would, then takes the steps named in -Ddart one by one, lets the
 * main looper run, and prints each message that the app sends back and what each view holds.
 * See README for the steps and -Ddevice.
 */
@RunWith(RobolectricTestRunner::class)
class DartExample {
    @Test
    fun run() {
        // Reset first, so shown ads and no-fill ids from an earlier run in this JVM do not carry
        // over.
        TTAdSdk.reset()
        // The device is set before Dart.start, so the app sees it from its first read.
        setDevice(System.getProperty("device", ""))
        val dart = Dart.start { channel, call -> println("\nDart <- $channel: ${call.method} ${call.arguments}") }
        val views = ArrayList<Pair<String, PlatformView>>()
        // Steps are split on ';', trimmed, and blank ones dropped. For example,
        // "flutter.native/ad:SHOWREWARDEDVIDEOAD; looper" gives one call and one looper run.
        for (step in System.getProperty("dart", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            println("\nDart -> $step")
            // The limit of 3 keeps the params part whole even if it contains ':'. For example,
            // "view:platform_feed_ad_view:codeId=777" gives three parts.
            val parts = step.split(':', limit = 3)
            // Exact words are matched first. Any other step is read as channel:method, so a step
            // with no ':' fails on parts[1].
            when {
                step == "looper" -> dart.runLooper()
                step == "preload" -> PSApplication.getInstance().preloadFullScreenAd(dart.activity)
                step.startsWith("noFill=") -> TTAdSdk.noFillCodeIds += step.substringAfter('=')
                // If the params part is missing, the view gets no params.
                parts[0] == "view" -> views += parts[1] to dart.createView(parts[1], params(parts.getOrElse(2) { "" }))
                else -> dart.call(parts[0], parts[1])
            }
        }
        // A final run lets work posted by the last step be printed before the views are counted.
        dart.runLooper()
        views.forEach { (type, view) -> println("\nview $type holds ${(view.getView() as ViewGroup).childCount} ad view(s)") }
        println("\nads shown by the ad SDK: ${TTAdSdk.shownAds}")
    }

    /** "codeId=1,isShowMod=true" as creation params; true and false are Booleans. */
    private fun params(spec: String): Map<String, Any?> = spec.split(',').filter { it.contains('=') }.associate {
        val value = it.substringAfter('=')
        // Only exact "true" or "false" becomes a Boolean. For example, "True" stays a String.
        it.substringBefore('=') to (value.toBooleanStrictOrNull() ?: value)
    }
}

/**
 * Sets up the device from "androidId=ID,imei=IMEI,phoneStateDenied,oaidProvider": an IMEI comes with
 * READ_PHONE_STATE granted unless phoneStateDenied; oaidProvider gives the device its OAID provider.
 */
fun setDevice(spec: String) {
    val app = RuntimeEnvironment.getApplication()
    // A flag without '=' maps to "", so only its presence counts, as with phoneStateDenied and
    // oaidProvider.
    val device = spec.split(',').filter { it.isNotBlank() }.associate { it.substringBefore('=') to it.substringAfter('=', "") }
    device["androidId"]?.let { Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, it) }
    device["imei"]?.let {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei(it)
        if ("phoneStateDenied" !in device) shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
    }
    // Registered under the same authority that OaidSupport looks for.
    if ("oaidProvider" in device) Robolectric.setupContentProvider(IdProvider::class.java, "com.vivo.vms.IdProvider")
}

/** Dart's part of the app: MainActivity started as Android starts it, and its Flutter engine. */
class Dart private constructor(val activity: MainActivity, onReceive: (String, MethodCall) -> Unit) {
    private val engine = activity.flutterEngine!!
    val received = ArrayList<MethodCall>()

    init {
        // Every message the app sends to Dart is recorded here before onReceive runs.
        engine.dartExecutor.binaryMessenger.dartReceiver = { channel, call ->
            received += call
            onReceive(channel, call)
        }
    }

    fun received(method: String) = received.filter { it.method == method }

    fun call(channel: String, method: String) =
        check(engine.dartExecutor.binaryMessenger.callFromDart(channel, method)) { "no handler on $channel" }

    fun createView(viewType: String, creationParams: Map<String, Any?>) =
        checkNotNull(engine.platformViewsController.createView(viewType, creationParams)) { "no factory for $viewType" }

    /** Lets the main looper run, with what other threads post to it, until [done] or [millis] pass. */
    fun runLooper(millis: Long = 500, done: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + millis
        // Because this is a do-while, runLooper(0) still idles once.
        do {
            // idle runs what is due now. The sleep gives other threads time to post, such as the
            // OAID read.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        } while (System.currentTimeMillis() < end)
    }

    companion object {
        fun start(onReceive: (String, MethodCall) -> Unit = { _, _ -> }) =
            Dart(Robolectric.buildActivity(MainActivity::class.java).setup().get(), onReceive)

        /** A fresh ad SDK, the app started, and Dart's id request made, which starts the SDK. */
        fun startWithAds(): Dart {
            TTAdSdk.reset()
            return start().apply {
                call("flutter.native/id", "Android_ID_GET")
                // Cleared so each test sees only its own messages.
                received.clear()
            }
        }
    }
}
