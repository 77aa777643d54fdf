/*
 * Bridges a Flutter UI to native ad and device-ID code through two method channels and two
 * platform views. configureFlutterEngine registers plugins first. It then sets up an ad channel
 * that shows full-screen or rewarded video via PSApplication and reports outcomes back over the
 * same channel. Next comes an ID channel whose request initializes DeviceIds and ads and pushes
 * IDs asynchronously as id_CALL messages. The adChannel must be assigned before the view factories
 * are registered, since both receive it. Handled calls answer success at once, and their outcomes
 * arrive later as separate calls into Dart.
 */
package com.example.playstation_1

import android.app.Activity
import feedad.FeedAdViewFactory
import deviceid.DeviceIdCallback
import deviceid.DeviceIds
import deviceid.OaidCallback
import deviceid.OaidSupport
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity() {
    /**
     * Null until configureFlutterEngine runs; every send goes through ?. so nothing is sent before
     * then.
     */
    var adChannel: MethodChannel? = null
        private set
    var idChannel: MethodChannel? = null
        private set

    companion object {}

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        System.out.print("configureFlutterEngine")
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        // 🛠 广告 MethodChannel
        adChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter.native/ad").apply {
            setMethodCallHandler { call, result ->
                System.out.print("MethodChannel call")
                if (call.method == "SHOWHALFSCREENVIDEOAD") {
                    // The ad is shown on whichever activity PSApplication currently reports.
                    val activity: Activity = PSApplication.getInstance().currentActivity as Activity
                    PSApplication.getInstance().showFullScreenVideo (activity) { agentTargetMap ->
                        adChannel?.invokeMethod("HalfScreen_report", agentTargetMap)
                    }
                    // Success is answered before the ad finishes; reports reach Dart later through
                    // HalfScreen_report.
                    result.success(null)
                    return@setMethodCallHandler
                } else if (call.method == "SHOWREWARDEDVIDEOAD") {
                    val activity: Activity = PSApplication.getInstance().currentActivity as Activity
                    // The first callback forwards the reward and click flags as a map; the second
                    // forwards the report map as it arrives.
                    PSApplication.getInstance().showRewardVideo(activity,{ hasReward, hasClick ->
                        adChannel?.invokeMethod("RewardedVideoAd_hasReward", mapOf("hasReward" to hasReward, "hasClick" to hasClick))
                    },{ agentTargetMap ->
                        adChannel?.invokeMethod("RewardedVideoAd_report", agentTargetMap)
                    })
                    result.success(null)
                    return@setMethodCallHandler
                }
                // Any other method name on this channel falls through to notImplemented.
                result.notImplemented()
            }
        }
        
        // 🛠 ID MethodChannel
        idChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "flutter.native/id").apply {
            setMethodCallHandler { call, result ->
                if (call.method == "Android_ID_GET") {
                    // DeviceIds is set up with the application before ads are initialized and
                    // before sendDeviceIds reads IDs.
                    DeviceIds.initialize(this@MainActivity.application)
                    PSApplication.getInstance().initAds()
                    sendDeviceIds()
                    // Returns at once; the IDs reach Dart only through later id_CALL messages.
                    result.success(null)
                    return@setMethodCallHandler
                }
                result.notImplemented()
            }
        }

        // 🛠 注册信息流 PlatformView
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "platform_feed_ad_view",
            FeedAdViewFactory(adChannel!!)
        )
        
        // 🛠 注册开屏广告 PlatformView
        adChannel?.let { channel ->
            flutterEngine.platformViewsController.registry.registerViewFactory(
                "platform_slpash_ad_view",
                PlayViewFactory(channel)
            )
        }
    }

    private fun sendDeviceIds() {
        // A missing Android ID or IMEI is sent as an empty string.
        val androidId = DeviceIds.androidId(this) ?: ""
        val imei = DeviceIds.imei(this) ?: ""
        val chanelId = "vivo"
        
        // Where no OAID can be had, this callback sends id_CALL with the client id in its place, and
        // the branches below can send another, so Dart may receive more than one id_CALL per request.
        DeviceIds.requestOaid(application, false, object : DeviceIdCallback {
            override fun onResult(clientId: String, error: Exception) {
                idChannel?.invokeMethod("id_CALL", mapOf("Android_GET_ANDROID_ID" to androidId, "Android_GET_IMEI" to imei, "Android_GET_OAID" to clientId, "Android_GET_CHANEL" to chanelId))
            }
        })
        
        // Supported devices without a cached OAID (null or empty) request a fresh one, and a
        // cached value is sent directly; unsupported devices send an empty OAID.
        if (OaidSupport.isSupported(context)) {
            if (DeviceIds.cachedOaid(context) == null || DeviceIds.cachedOaid(context) == "") {
                OaidSupport.requestOaid(context, object : OaidCallback {
                    override fun onSuccess(oaid: String?) {
                        // A null oaid is forwarded as null, while onError sends an empty string.
                        idChannel?.invokeMethod("id_CALL", mapOf("Android_GET_ANDROID_ID" to androidId, "Android_GET_IMEI" to imei, "Android_GET_OAID" to oaid, "Android_GET_CHANEL" to chanelId))
                    }
                    override fun onError(e: Exception?) {
                        idChannel?.invokeMethod("id_CALL", mapOf("Android_GET_ANDROID_ID" to androidId, "Android_GET_IMEI" to imei, "Android_GET_OAID" to "", "Android_GET_CHANEL" to chanelId))
                    }
                })
            } else {
                idChannel?.invokeMethod("id_CALL", mapOf("Android_GET_ANDROID_ID" to androidId, "Android_GET_IMEI" to imei, "Android_GET_OAID" to DeviceIds.cachedOaid(context), "Android_GET_CHANEL" to chanelId))
            }
        } else {
            idChannel?.invokeMethod("id_CALL", mapOf("Android_GET_ANDROID_ID" to androidId, "Android_GET_IMEI" to imei, "Android_GET_OAID" to "", "Android_GET_CHANEL" to chanelId))
        }
    }
}
