// Stand-in for the ad SDK's ads (see TTAdSdk.kt): showing one calls onAdShow at once and plays
// the rest of an ad watched to its end when the main looper next runs, so that it is on screen in
// between. A splash or feed ad shows as a plain view in the app's container.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

abstract class TTAd internal constructor(private val codeId: String) {
    val mediationManager = MediationManager(codeId)

    internal fun show(shown: () -> Unit, watched: () -> Unit) {
        if (mediationManager.released) return
        TTAdSdk.shownAds += codeId
        shown()
        Handler(Looper.getMainLooper()).post(watched)
    }

    internal fun showIn(container: ViewGroup, shown: () -> Unit, watched: () -> Unit) =
        show({ container.addView(View(container.context)); shown() }, watched)
}

/**
 * The mediation's data for one ad, made from its slot's code id (none where a test said so);
 * destroy() releases the ad.
 */
class MediationManager internal constructor(private val codeId: String) {
    internal var released = false
        private set

    val showEcpm get() = if (codeId in TTAdSdk.noEcpmCodeIds) null else MediationAdEcpmInfo(codeId, "stand-in", (codeId.sumOf { it.code } % 1000).toString())

    fun destroy() {
        released = true
    }
}

class MediationAdEcpmInfo internal constructor(val ritType: String, val sdkName: String, val ecpm: String)

class TTFullScreenVideoAd internal constructor(codeId: String) : TTAd(codeId) {
    private var listener: FullScreenVideoAdInteractionListener? = null

    fun setFullScreenVideoAdInteractionListener(listener: FullScreenVideoAdInteractionListener) {
        this.listener = listener
    }

    fun showFullScreenVideoAd(activity: Activity) = show({ listener?.onAdShow() }) {
        listener?.onVideoComplete()
        listener?.onAdClose()
    }

    interface FullScreenVideoAdInteractionListener {
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onSkippedVideo()
    }
}

class TTRewardVideoAd internal constructor(codeId: String) : TTAd(codeId) {
    private var listener: RewardAdInteractionListener? = null

    fun setRewardAdInteractionListener(listener: RewardAdInteractionListener) {
        this.listener = listener
    }

    fun showRewardVideoAd(activity: Activity) = show({ listener?.onAdShow() }) {
        listener?.run {
            onVideoComplete()
            onRewardVerify(true, 1, "reward", 0, null)
            onRewardArrived(true, 0, null)
            onAdClose()
        }
    }

    interface RewardAdInteractionListener {
        fun onRewardArrived(verified: Boolean, type: Int, extra: Bundle?)
        fun onAdShow()
        fun onAdVideoBarClick()
        fun onAdClose()
        fun onVideoComplete()
        fun onVideoError()
        fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String?, errorCode: Int, errorMsg: String?)
        fun onSkippedVideo()
    }
}

class TTSplashAd internal constructor(codeId: String) : TTAd(codeId) {
    private var listener: SplashAdListener? = null

    fun setSplashAdListener(listener: SplashAdListener) {
        this.listener = listener
    }

    fun showSplashView(container: ViewGroup) = showIn(container, { listener?.onAdShow() }) { listener?.onAdClose() }

    interface SplashAdListener {
        fun onAdShow()
        fun onAdClose()
    }
}

class TTFeedAd internal constructor(codeId: String) : TTAd(codeId) {
    private var listener: FeedAdListener? = null

    fun setFeedAdListener(listener: FeedAdListener) {
        this.listener = listener
    }

    fun showFeedView(container: ViewGroup) = showIn(container, { listener?.onAdShow() }) {}

    interface FeedAdListener {
        fun onAdShow()
    }
}
