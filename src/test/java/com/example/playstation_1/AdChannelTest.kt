/*
 * Runs the whole app under Robolectric, with Dart played by the Dart helper, and checks the ad
 * channel's calls. Each test starts a fresh ad SDK and makes Dart's id request first. In the test
 * ad SDK, ritType is the slot's code id, and an ad's closing part runs only when the main looper
 * next runs.
 */
package com.example.playstation_1

import com.bytedance.sdk.openadsdk.TTAdSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdChannelTest {
    private lateinit var dart: Dart

    @Before
    fun startApp() {
        dart = Dart.startWithAds()
    }

    @Test
    fun appStartsWithChannelsAndViewFactories() {
        val app = RuntimeEnvironment.getApplication() as PSApplication
        assertSame(app, PSApplication.getInstance())
        assertSame(dart.activity, app.currentActivity)
        assertTrue(app.activityStack!!.contains(dart.activity))
        assertNotNull(dart.activity.adChannel)
        assertNotNull(dart.activity.idChannel)
        // createView fails when no factory is registered, so these two calls check both view
        // types; the first is spelled as it is registered.
        dart.createView("platform_slpash_ad_view", emptyMap())
        dart.createView("platform_feed_ad_view", emptyMap())
    }

    @Test
    fun halfScreenVideoReportsAndPreloadsTheNextAfterClose() {
        dart.call("flutter.native/ad", "SHOWHALFSCREENVIDEOAD")
        val report = dart.received("HalfScreen_report").single().arguments as Map<*, *>
        assertEquals("103096869", report["ritType"])
        assertEquals(setOf("ritType", "sdkName", "ecpm"), report.keys)

        val app = PSApplication.getInstance()
        // The ad preloaded here must be the one the next SHOWHALFSCREENVIDEOAD shows, as
        // assertSame below checks.
        app.preloadFullScreenAd(dart.activity)
        val preloaded = app.fullScreenAd!!
        dart.call("flutter.native/ad", "SHOWHALFSCREENVIDEOAD")
        assertEquals(2, dart.received("HalfScreen_report").size)
        assertSame(preloaded, app.fullScreenAd)
        // Running the looper plays the rest of the shown video and closes it, and the close has to
        // preload a new ad.
        dart.runLooper(0)
        assertNotSame(preloaded, app.fullScreenAd)
        assertNotNull(app.fullScreenAd)
        assertEquals(listOf("103096869", "103096869"), TTAdSdk.shownAds)
    }

    @Test
    fun rewardVideoReportsOnShowAndRewardOnClose() {
        dart.call("flutter.native/ad", "SHOWREWARDEDVIDEOAD")
        // The first ad is still on screen, since its close waits for the looper, so this second
        // request adds no report and no shown ad.
        dart.call("flutter.native/ad", "SHOWREWARDEDVIDEOAD")
        assertEquals("103096472", (dart.received("RewardedVideoAd_report").single().arguments as Map<*, *>)["ritType"])
        assertTrue(dart.received("RewardedVideoAd_hasReward").isEmpty())
        dart.runLooper(0)
        // The reward reaches Dart only once the video has played to its end, with hasClick false
        // because no click happened.
        assertEquals(mapOf("hasReward" to true, "hasClick" to false), dart.received("RewardedVideoAd_hasReward").single().arguments)
        assertEquals(listOf("103096472"), TTAdSdk.shownAds)
    }

    @Test
    fun rewardVideoThatFailsToLoadBringsFullScreenVideo() {
        // The reward slot then has no fill; the app shows a full-screen video for the other code
        // id, and sends no report of either kind.
        TTAdSdk.noFillCodeIds += "103096472"
        dart.call("flutter.native/ad", "SHOWREWARDEDVIDEOAD")
        dart.runLooper(0)
        assertEquals(listOf("103096869"), TTAdSdk.shownAds)
        assertTrue(dart.received("RewardedVideoAd_report").isEmpty())
        assertTrue(dart.received("HalfScreen_report").isEmpty())
    }

    @Test
    fun adsWithoutEcpmDataReportEmptyFields() {
        // Without eCPM data each field is reported as an empty string, with all three keys still
        // present.
        TTAdSdk.noEcpmCodeIds += listOf("103096869", "103096472")
        dart.call("flutter.native/ad", "SHOWHALFSCREENVIDEOAD")
        dart.call("flutter.native/ad", "SHOWREWARDEDVIDEOAD")
        val empty = mapOf("ritType" to "", "sdkName" to "", "ecpm" to "")
        assertEquals(empty, dart.received("HalfScreen_report").single().arguments)
        assertEquals(empty, dart.received("RewardedVideoAd_report").single().arguments)
    }
}
