// Stand-in for the ad SDK (an ad service that no registry here serves): no network, no real ads.
// init answers true, unless a test set initFails, and start succeeds; a load before start, for a
// blank code id, or for a code id that a test marked as having no fill answers onError; any other
// load gets an ad for its slot.
package com.bytedance.sdk.openadsdk

import android.content.Context
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig

object TTAdSdk {
    private var started = false
    private val adManager = TTAdManager()

    /** A test's own call may add a code id here: its loads then have no fill. */
    val noFillCodeIds = HashSet<String>()

    /** A test's own call may add a code id here: its ads then have no eCPM data. */
    val noEcpmCodeIds = HashSet<String>()

    /** A test's own call may set this: init then answers false. */
    var initFails = false

    /** The code id of each ad shown, in order. */
    val shownAds = ArrayList<String>()

    /** A test's own call: back to a fresh process's state, as another test may have left it. */
    fun reset() {
        started = false
        noFillCodeIds.clear()
        noEcpmCodeIds.clear()
        initFails = false
        shownAds.clear()
    }

    /**
     * Context and config are ignored; the SDK sets up from them.
     */
    fun init(context: Context, config: TTAdConfig): Boolean = !initFails

    fun start(callback: Callback) {
        started = true
        callback.success()
    }

    fun getAdManager(): TTAdManager = adManager

    /** Whether [adSlot] gets an ad; where not, [onError] says why. */
    internal fun fills(adSlot: AdSlot, onError: (Int, String) -> Unit): Boolean {
        val error = when {
            !started -> "the SDK is not started"
            adSlot.codeId.isBlank() -> "no code id"
            adSlot.codeId in noFillCodeIds -> "no fill for ${adSlot.codeId}"
            else -> return true
        }
        onError(-1, error)
        return false
    }

    interface Callback {
        fun success()

        fun fail(code: Int, msg: String?)
    }
}

class TTAdManager internal constructor() {
    fun createAdNative(context: Context) = TTAdNative()
}

class TTAdConfig private constructor() {
    /**
     * Setters ignore their arguments; the SDK's builder keeps each for init.
     */
    class Builder {
        fun setMediationConfig(config: MediationConfig) = this
        fun appId(appId: String) = this
        fun appName(appName: String) = this
        fun titleBarTheme(theme: Int) = this
        fun allowShowNotify(allow: Boolean) = this
        fun debug(debug: Boolean) = this
        fun directDownloadNetworkType(vararg types: Int) = this
        fun supportMultiProcess(support: Boolean) = this
        fun useMediation(use: Boolean) = this
        fun build() = TTAdConfig()
    }
}

enum class TTAdLoadType { LOAD, PRELOAD }

class AdSlot private constructor(val codeId: String) {
    /**
     * Only the code id is kept; other settings are dropped.
     */
    class Builder {
        private var codeId = ""

        fun setCodeId(codeId: String) = apply { this.codeId = codeId }
        fun setSupportDeepLink(support: Boolean) = this
        fun setAdLoadType(type: TTAdLoadType) = this
        fun setMediationAdSlot(slot: MediationAdSlot) = this
        fun build() = AdSlot(codeId)
    }
}

/** Loads ads; each listener gets the ad, or onError where the slot gets none. */
class TTAdNative internal constructor() {
    /**
     * Listeners hear back before this returns; the SDK loads over the network first.
     */
    fun loadFullScreenVideoAd(adSlot: AdSlot, listener: FullScreenVideoAdListener) {
        if (!TTAdSdk.fills(adSlot, listener::onError)) return
        val ad = TTFullScreenVideoAd(adSlot.codeId)
        listener.onFullScreenVideoAdLoad(ad)
        listener.onFullScreenVideoCached()
        listener.onFullScreenVideoCached(ad)
    }

    fun loadRewardVideoAd(adSlot: AdSlot, listener: RewardVideoAdListener) {
        if (!TTAdSdk.fills(adSlot, listener::onError)) return
        val ad = TTRewardVideoAd(adSlot.codeId)
        listener.onRewardVideoAdLoad(ad)
        listener.onRewardVideoCached()
        listener.onRewardVideoCached(ad)
    }

    fun loadSplashAd(adSlot: AdSlot, listener: SplashAdListener) {
        if (TTAdSdk.fills(adSlot, listener::onError)) listener.onSplashAdLoad(TTSplashAd(adSlot.codeId))
    }

    fun loadFeedAd(adSlot: AdSlot, listener: FeedAdListener) {
        if (TTAdSdk.fills(adSlot, listener::onError)) listener.onFeedAdLoad(TTFeedAd(adSlot.codeId))
    }

    interface FullScreenVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?)
        fun onFullScreenVideoCached()
        fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?)
    }

    interface RewardVideoAdListener {
        fun onError(code: Int, message: String?)
        fun onRewardVideoAdLoad(ad: TTRewardVideoAd?)
        fun onRewardVideoCached()
        fun onRewardVideoCached(ad: TTRewardVideoAd?)
    }

    interface SplashAdListener {
        fun onError(code: Int, message: String?)
        fun onSplashAdLoad(ad: TTSplashAd)
    }

    interface FeedAdListener {
        fun onError(code: Int, message: String?)
        fun onFeedAdLoad(ad: TTFeedAd)
    }
}
