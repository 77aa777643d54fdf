package platformview

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.MediationManager
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTSplashAd
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * Shows a splash ad for codeId in its container; when that load fails, revealCodeId is the
 * fallback slot. Dart gets SplashAd_report when the splash shows and SplashAd_close when it closes
 * or when no splash could be loaded.
 */
class AdPlatformView(
    private val activity: Activity,
    private val methodChannel: MethodChannel,
    codeId: String,
    revealCodeId: String,
) : PlatformView {
    private val container = FrameLayout(activity)
    /**
     * Holds the last loaded splash so dispose can destroy it. It is null until a load succeeds.
     */
    private var splashAd: TTSplashAd? = null

    init {
        loadSplash(codeId, revealCodeId)
    }

    private fun loadSplash(codeId: String, fallbackCodeId: String) {
        val adSlot = AdSlot.Builder().setCodeId(codeId).build()
        TTAdSdk.getAdManager().createAdNative(activity).loadSplashAd(adSlot, object : TTAdNative.SplashAdListener {
            override fun onError(code: Int, message: String?) {
                System.out.print("splash:onError: $code, $message")
                // The retry passes an empty fallback, so at most two loads happen before
                // SplashAd_close. For example, codeId 888 fails, 999 is tried, and if that fails
                // too, close is sent.
                if (fallbackCodeId.isNotEmpty()) loadSplash(fallbackCodeId, "")
                else methodChannel.invokeMethod("SplashAd_close", null)
            }

            override fun onSplashAdLoad(ad: TTSplashAd) {
                splashAd = ad
                ad.setSplashAdListener(object : TTSplashAd.SplashAdListener {
                    override fun onAdShow() {
                        methodChannel.invokeMethod("SplashAd_report", ecpmReport(ad.mediationManager))
                    }

                    override fun onAdClose() {
                        methodChannel.invokeMethod("SplashAd_close", null)
                    }
                })
                ad.showSplashView(container)
            }
        })
    }

    override fun getView(): View = container

    override fun dispose() {
        // A dispose that comes before any load succeeds destroys nothing.
        splashAd?.mediationManager?.destroy()
        splashAd = null
    }
}

/**
 * The eCPM fields of a shown ad, as the app reports them to Dart; empty where the data is missing.
 */
internal fun ecpmReport(mediationManager: MediationManager): Map<String, String> = mediationManager.showEcpm.let {
    // Each field is "" when showEcpm is null or that field is null. With no data this gives
    // {ritType="", sdkName="", ecpm=""}.
    mapOf("ritType" to (it?.ritType ?: ""), "sdkName" to (it?.sdkName ?: ""), "ecpm" to (it?.ecpm ?: ""))
}
