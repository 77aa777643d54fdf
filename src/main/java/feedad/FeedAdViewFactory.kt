/*
 * Serves the Flutter platform view for feed ads. create reads the codeId from Dart's creation
 * params and builds a FeedAdView in the app's current activity. That view starts the ad load as it
 * is constructed, shows the loaded ad inside its own FrameLayout, and talks to Dart only through
 * the shared method channel. dispose releases the ad's mediation data.
 */
package feedad

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.example.playstation_1.PSApplication
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import platformview.ecpmReport

class FeedAdViewFactory(
    private val methodChannel: MethodChannel
) : PlatformViewFactory(StandardMessageCodec.INSTANCE) {

    /**
     * Shows one feed ad for the codeId in the creation params. Dart gets FeedAd_report when it
     * shows, and FeedAd_close when no ad could be loaded.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // A null map or a missing codeId ends as an empty code id; the test ad SDK answers a blank
        // code id with onError, so Dart gets FeedAd_close.
        val creationParams = args as Map<String?, Any?>?
        val codeId = creationParams?.get("codeId") as String?
        return FeedAdView(PSApplication.application.currentActivity as Activity, methodChannel, codeId ?: "")
    }

    /**
     * The load runs from init, so it starts while create is still running; with the test ad SDK
     * the ad is already in the container when create returns.
     */
    private class FeedAdView(activity: Activity, methodChannel: MethodChannel, codeId: String) : PlatformView {
        private val container = FrameLayout(activity)
        /**
         * Null until a load succeeds; kept so that dispose can release the loaded ad.
         */
        private var feedAd: TTFeedAd? = null

        init {
            val adSlot = AdSlot.Builder().setCodeId(codeId).build()
            TTAdSdk.getAdManager().createAdNative(activity).loadFeedAd(adSlot, object : TTAdNative.FeedAdListener {
                override fun onError(code: Int, message: String?) {
                    System.out.print("feed:onError: $code, $message")
                    methodChannel.invokeMethod("FeedAd_close", null)
                }

                override fun onFeedAdLoad(ad: TTFeedAd) {
                    feedAd = ad
                    // The listener is set before showFeedView, because the test ad SDK calls
                    // onAdShow during the show itself and a later listener would miss the report.
                    ad.setFeedAdListener(object : TTFeedAd.FeedAdListener {
                        override fun onAdShow() {
                            methodChannel.invokeMethod("FeedAd_report", ecpmReport(ad.mediationManager))
                        }
                    })
                    ad.showFeedView(container)
                }
            })
        }

        override fun getView(): View = container

        /**
         * After destroy, the test ad SDK no longer shows this ad; clearing the field keeps a
         * second dispose from reaching it.
         */
        override fun dispose() {
            feedAd?.mediationManager?.destroy()
            feedAd = null
        }
    }
}
