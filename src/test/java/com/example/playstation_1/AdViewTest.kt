/*
 * Creates the splash and feed platform views as Dart would and checks what each holds and what
 * Dart receives. The test ad SDK adds one plain view to the container for each ad shown, and
 * reports the slot's code id as ritType.
 */
package com.example.playstation_1

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdViewTest {
    private lateinit var dart: Dart

    @Before
    fun startApp() {
        dart = Dart.startWithAds()
    }

    /**
     * Counts the ads shown in the view, at one child per ad.
     */
    private fun adsIn(view: io.flutter.plugin.platform.PlatformView) = (view.getView() as ViewGroup).childCount

    /**
     * Since ritType is the code id, this lists the code ids of the ads that reported.
     */
    private fun reports(method: String) = dart.received(method).map { (it.arguments as Map<*, *>)["ritType"] }

    @Test
    fun splashShowsForCodeIdThenFallbackThenCloses() {
        val splash = dart.createView("platform_slpash_ad_view", mapOf("codeId" to "888", "revealCodeId" to "999", "isShowMod" to true))
        assertEquals(1, adsIn(splash))
        assertEquals(listOf("888"), reports("SplashAd_report"))
        assertEquals(0, dart.received("SplashAd_close").size)
        // The splash closes only when the main looper runs.
        dart.runLooper(0)
        assertEquals(1, dart.received("SplashAd_close").size)

        dart.received.clear()
        // A blank codeId fails to load, so the splash falls back to revealCodeId 999.
        val fallback = dart.createView("platform_slpash_ad_view", mapOf("codeId" to "", "revealCodeId" to "999"))
        assertEquals(1, adsIn(fallback))
        assertEquals(listOf("999"), reports("SplashAd_report"))

        dart.received.clear()
        // With neither id, both loads fail, so Dart gets only SplashAd_close and the container
        // stays empty.
        val none = dart.createView("platform_slpash_ad_view", emptyMap())
        assertEquals(0, adsIn(none))
        assertEquals(listOf("SplashAd_close"), dart.received.map { it.method })
    }

    @Test
    fun feedShowsForCodeIdAndClosesWithout() {
        val feed = dart.createView("platform_feed_ad_view", mapOf("codeId" to "777"))
        assertEquals(1, adsIn(feed))
        assertEquals(listOf("777"), reports("FeedAd_report"))

        dart.received.clear()
        // A feed view has no fallback, so a missing codeId ends in FeedAd_close alone.
        val none = dart.createView("platform_feed_ad_view", emptyMap())
        assertEquals(0, adsIn(none))
        assertEquals(listOf("FeedAd_close"), dart.received.map { it.method })
    }
}
