/*
 * Keeps a static reference to the application, tracks started and created activities, and drives
 * the TTAdSdk ad SDK: initAds initialises it and then initPangle starts it, retrying every second
 * on failure. Full-screen video ads are either preloaded into fullScreenAd, where
 * showFullScreenVideo can show them at once, or loaded and shown in one step when nothing is
 * cached. Reward videos are always loaded fresh and shown on load. Closing a reward video reports
 * the verified and clicked flags, or falls back to a full-screen video when no close callback is
 * given. The flags rewarded, rewardVerified, adClicked and fullScreenShown are shared across these
 * listener callbacks.
 */
package com.example.playstation_1

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdLoadType
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot
import com.bytedance.sdk.openadsdk.mediation.init.MediationConfig
import platformview.ecpmReport
import java.util.LinkedList

class PSApplication : Application(), LifecycleEventObserver {

    companion object {
        /**
         * Set in attachBaseContext, so reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        @SuppressLint("StaticFieldLeak")
        lateinit var application: PSApplication

        fun getInstance(): PSApplication = application
    }

    /**
     * Updated on every onActivityStarted; PlayViewFactory casts it to Activity, so it must be set
     * before a platform view is created.
     */
    var currentActivity: Activity? = null
    /**
     * Null until onCreate calls registerActivityCallbacks; the most recently created activity is
     * at the head.
     */
    var activityStack: LinkedList<Activity>? = null
        private set

    private var initCallback: InitCallback? = null

    /**
     * Runs before onCreate, so getInstance works from onCreate onward.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        application = this
    }

    /**
     * Builds a config with mediation enabled and debug on; only a successful init leads on to
     * initPangle, which starts the SDK.
     */
    fun initAds() {
        val config = TTAdConfig
            .Builder()
            .setMediationConfig(MediationConfig.Builder().build())
            .appId("YOUR_PANGLE_APP_ID")
            .appName("皮好玩")
            .titleBarTheme(1)
            .allowShowNotify(true)
            .debug(true)
            .directDownloadNetworkType(4)
            .supportMultiProcess(false)
            .useMediation(true)
            .build()
        TTAdSdk.init(this, config)
        if (TTAdSdk.init(this, config)) {
            System.out.print("isInit:success")
            initPangle()
        } else {
            System.out.print("isInit:fail")
            // retries a second later, until the SDK reports a successful init
            Handler(Looper.getMainLooper()).postDelayed({ initAds() }, 1000)
        }
    }

    /**
     * On failure this starts again a second later, with no limit, so a failure that keeps
     * happening keeps calling start.
     */
    private fun initPangle() {
        TTAdSdk.start(object : TTAdSdk.Callback {
            override fun success() {
                System.out.print("initPangle:success")
                initCallback?.onInitSuccess()
            }

            override fun fail(code: Int, msg: String?) {
                System.out.print("initPangle:fail:$msg")
                Handler(Looper.getMainLooper()).postDelayed({ initPangle() }, 1000)
            }
        })
    }

    /**
     * Filled only by a preload load; showFullScreenVideo shows it, and its onAdClose clears it and
     * requests the next preload.
     */
    var fullScreenAd: TTFullScreenVideoAd? = null
    // true while a reward video is being shown
    var rewarded = false
    /**
     * Last value from onRewardArrived or onRewardVerify; passed to closeCallback and reset after
     * each close.
     */
    private var rewardVerified = false
    /**
     * Reset when a reward video shows and set by a click on its bar.
     */
    private var adClicked = false
    private var fullScreenShown = false

    /**
     * preload = true makes the load store the cached ad in fullScreenAd instead of showing it.
     */
    fun preloadFullScreenAd(activity: Activity) {
        loadFullScreenVideo(activity, true, null)
    }

    override fun onCreate() {
        super.onCreate()
        registerActivityCallbacks()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

    }


    private fun registerActivityCallbacks() {
        // Created before the callbacks are registered so the first onActivityCreated already has a
        // list to add to.
        activityStack = LinkedList<Activity>()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // addFirst keeps the newest activity at the head of the list.
                activityStack?.addFirst(activity)
            }

            override fun onActivityStarted(activity: Activity) {
                currentActivity = activity
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {}

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                try {
                    // Removes the first matching entry; an activity not in the list leaves it
                    // unchanged.
                    activityStack?.remove(activity)
                } catch (_: Exception) {
                }
            }
        })
    }

    /**
     * With no cached ad, the listener is handed to a load-and-show request; with one, it is
     * attached and the ad is shown now.
     */
    fun showFullScreenVideo(activity: Activity, listener: ((Map<String, String>) -> Unit)? = null) {
        val ad = fullScreenAd
        if (ad == null) {
            loadFullScreenVideo(activity, false, listener)
            return
        }
        ad.setFullScreenVideoAdInteractionListener(object :
            TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                System.out.print("initDullScreen:onAdShow")
                fullScreenShown = true
                // Each value falls back to an empty string when the mediation manager or its
                // showEcpm is null, so the map always has the keys ritType, sdkName and ecpm.
                listener?.let {
                    it(
                        mapOf(
                            "ritType" to (fullScreenAd?.mediationManager?.showEcpm?.ritType ?: ""),
                            "sdkName" to (fullScreenAd?.mediationManager?.showEcpm?.sdkName ?: ""),
                            "ecpm" to (fullScreenAd?.mediationManager?.showEcpm?.ecpm ?: ""),
                        )
                    )
                }
            }

            override fun onAdVideoBarClick() {
                System.out.print("initDullScreen:onAdVideoBarClick")
            }

            // Destroys the shown ad and starts a preload so the next showFullScreenVideo call can
            // show at once.
            override fun onAdClose() {
                System.out.print("initDullScreen:onAdClose")
                fullScreenAd?.mediationManager?.destroy()
                fullScreenAd = null
                fullScreenShown = false
                preloadFullScreenAd(activity)
            }

            override fun onVideoComplete() {
                System.out.print("initDullScreen:onVideoComplete")
            }

            override fun onSkippedVideo() {
                System.out.print("initDullScreen:onSkippedVideo")
            }
        })
        fullScreenAd!!.showFullScreenVideoAd(activity)
    }

    /**
     * Requests a full-screen ad with the PRELOAD load type; the result is used only in
     * onFullScreenVideoCached(ad), while onFullScreenVideoAdLoad ignores it.
     */
    fun loadFullScreenVideo(activity: Activity, preload: Boolean, listener: ((Map<String, String>) -> Unit)?) {
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        val adSlot = AdSlot.Builder()
            .setCodeId("103096869")
            .setSupportDeepLink(true)
            .setAdLoadType(TTAdLoadType.PRELOAD)
            .build()
        ttAdNative.loadFullScreenVideoAd(adSlot, object :
            TTAdNative.FullScreenVideoAdListener {
            // Only logs, so a failed preload leaves fullScreenAd null and the next
            // showFullScreenVideo call loads again.
            override fun onError(code: Int, message: String?) {
                System.out.print("initDullScreen:onError: $code, $message")
            }

            override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {}

            override fun onFullScreenVideoCached() {
                System.out.print("initDullScreen:onFullScreenVideoCached")
            }

            override fun onFullScreenVideoCached(ad: TTFullScreenVideoAd?) {
                System.out.print("initDullScreen:onFullScreenVideoCached: $ad")
                // A null cached ad ends the callback with nothing stored or shown.
                ad ?: return
                if (preload) {
                    fullScreenAd = ad
                } else {
                    // An ad loaded for immediate display is never stored in fullScreenAd, so its
                    // close destroys it without starting a preload.
                    ad.setFullScreenVideoAdInteractionListener(object :
                        TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
                        override fun onAdShow() {
                            System.out.print("initDullScreen:onAdShow")
                            fullScreenShown = true
                            listener?.let {
                                it(
                                    ecpmReport(ad.mediationManager)
                                )
                            }
                        }

                        override fun onAdVideoBarClick() {
                            System.out.print("initDullScreen:onAdVideoBarClick")
                        }

                        override fun onAdClose() {
                            ad.mediationManager?.destroy()
                            System.out.print("initDullScreen:onAdClose")
                            fullScreenShown = false
                        }

                        override fun onVideoComplete() {
                            System.out.print("initDullScreen:onVideoComplete")
                        }

                        override fun onSkippedVideo() {
                            System.out.print("initDullScreen:onSkippedVideo")
                        }
                    })
                    ad.showFullScreenVideoAd(activity)
                }
            }
        })
    }

    /**
     * No reward ad is cached; every call starts a new load.
     */
    fun showRewardVideo(activity: Activity, closeCallback: ((Boolean, Boolean) -> Unit)?, showCallback: ((Map<String, String>) -> Unit)?) {
        loadRewardVideo(activity, closeCallback , showCallback)
    }

    private fun loadRewardVideo(activity: Activity, closeCallback: ((Boolean, Boolean) -> Unit)?, showCallback: ((Map<String, String>) -> Unit)?) {
        // A request made while a reward video is showing is dropped without calling either
        // callback.
        if (rewarded) return
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
        val adSlot: AdSlot = AdSlot.Builder()
            .setCodeId("103096472")
            .setMediationAdSlot(MediationAdSlot.Builder().build())
            .setAdLoadType(TTAdLoadType.LOAD)
            .build()
        ttAdNative.loadRewardVideoAd(adSlot, object : TTAdNative.RewardVideoAdListener {
            // On load failure the reward request falls back to a full-screen video, shown without
            // a listener.
            override fun onError(code: Int, message: String?) {
                System.out.print("initDullScreen:Reward:onError$message")
                rewarded = false
                showFullScreenVideo(activity)
            }

            override fun onRewardVideoCached() {}
            override fun onRewardVideoCached(ad: TTRewardVideoAd?) {}
            override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                System.out.print("initDullScreen:Reward:onRewardVideoAdLoad1")
                // Checked again because another reward video may have started showing while this
                // one loaded.
                if (rewarded) return
                ad ?: return
                ad.setRewardAdInteractionListener(object :
                    TTRewardVideoAd.RewardAdInteractionListener {
                    // Both this and onRewardVerify write rewardVerified, so whichever arrives last
                    // decides what closeCallback receives.
                    override fun onRewardArrived(verified: Boolean, type: Int, extra: Bundle?) {
                        rewardVerified = verified
                    }

                    // Marks a reward video as showing, which blocks new loads, and clears the
                    // click flag left by an earlier video.
                    override fun onAdShow() {
                        rewarded = true
                        adClicked = false
                        showCallback?.let {
                            it(
                                ecpmReport(ad.mediationManager)
                            )
                        }
                    }

                    override fun onAdVideoBarClick() {
                        adClicked = true
                    }

                    // For example, a verified reward with no bar click calls closeCallback(true,
                    // false); rewardVerified is then cleared while adClicked waits for the next
                    // onAdShow.
                    override fun onAdClose() {
                        ad.mediationManager?.destroy()
                        rewarded = false
                        if (closeCallback == null)
                            showFullScreenVideo(activity)
                        else
                            closeCallback(rewardVerified, adClicked)
                        rewardVerified = false
                    }

                    override fun onVideoComplete() {}
                    override fun onVideoError() {
                    }

                    override fun onRewardVerify(
                        rewardVerify: Boolean,
                        rewardAmount: Int,
                        rewardName: String?,
                        errorCode: Int,
                        errorMsg: String?
                    ) {
                        rewardVerified = rewardVerify
                    }

                    override fun onSkippedVideo() {}
                })
                ad.showRewardVideoAd(activity)
            }
        })
    }

    /**
     * Its onInitSuccess is called when TTAdSdk.start reports success and initCallback is set.
     */
    interface InitCallback {
        fun onInitSuccess()
    }
}
