/*
 * Checks the id channel's id_CALL messages for devices set up by setDevice, and that the id
 * request also starts the ad SDK. Each message carries the android id, the IMEI, the OAID and the
 * channel vivo.
 */
package com.example.playstation_1

import android.net.Uri
import android.os.Looper
import com.bytedance.sdk.openadsdk.TTAdSdk
import deviceid.DeviceIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DeviceIdTest {
    @Before
    fun resetAdSdk() = TTAdSdk.reset()

    /**
     * Builds one expected id_CALL payload; an unknown OAID is sent as an empty string.
     */
    private fun ids(androidId: String, imei: String, oaid: String?) = mapOf(
        "Android_GET_ANDROID_ID" to androidId, "Android_GET_IMEI" to imei, "Android_GET_OAID" to oaid, "Android_GET_CHANEL" to "vivo"
    )

    @Test
    fun deviceWithoutOaidProviderSendsEmptyOaidThenClientIdAndStartsAds() {
        setDevice("androidId=a1,imei=8675309")
        val dart = Dart.start()
        dart.call("flutter.native/id", "Android_ID_GET")
        dart.runLooper(0)
        // Without a provider, the first message has an empty OAID; once the looper runs, a second
        // one carries the client id, which here is the android id a1.
        assertEquals(listOf(ids("a1", "8675309", ""), ids("a1", "8675309", "a1")), dart.received("id_CALL").map { it.arguments })
        dart.call("flutter.native/ad", "SHOWHALFSCREENVIDEOAD")
        assertEquals(1, dart.received("HalfScreen_report").size)
    }

    @Test
    fun adSdkThatFailsToInitIsTriedAgainLater() {
        TTAdSdk.initFails = true
        val dart = Dart.start()
        dart.call("flutter.native/id", "Android_ID_GET")
        TTAdSdk.initFails = false
        // Tasks due within the next second run here, so the SDK start must be retried by then for
        // the ad below to show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        dart.call("flutter.native/ad", "SHOWHALFSCREENVIDEOAD")
        assertEquals(1, dart.received("HalfScreen_report").size)
    }

    @Test
    fun deviceWithOaidProviderSendsItsOaidThenTheStoredOne() {
        setDevice("androidId=a1,imei=8675309,oaidProvider")
        val app = RuntimeEnvironment.getApplication()
        // The OAID is read straight from the provider, so the test compares against whatever value
        // it serves.
        val oaid = app.contentResolver.query(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"), null, null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        val dart = Dart.start()
        dart.call("flutter.native/id", "Android_ID_GET")
        // The OAID is read on another thread, so it cannot be in any message sent during the call.
        assertFalse(dart.received("id_CALL").any { it.arguments == ids("a1", "8675309", oaid) })
        // Waits up to five seconds, until the OAID is stored and a message has arrived.
        dart.runLooper(5000) { DeviceIds.cachedOaid(app) != null && dart.received("id_CALL").isNotEmpty() }
        // With a provider, the only message is the one with the OAID; no message with an empty
        // OAID comes first.
        assertEquals(listOf(ids("a1", "8675309", oaid)), dart.received("id_CALL").map { it.arguments })
        assertEquals(oaid, DeviceIds.cachedOaid(app))

        dart.received.clear()
        dart.call("flutter.native/id", "Android_ID_GET")
        // The stored OAID is sent at once, with no looper run.
        assertEquals(listOf(ids("a1", "8675309", oaid)), dart.received("id_CALL").map { it.arguments })
    }

    @Test
    fun imeiIsEmptyWithoutReadPhoneState() {
        setDevice("androidId=a1,imei=8675309,phoneStateDenied")
        val dart = Dart.start()
        dart.call("flutter.native/id", "Android_ID_GET")
        // The looper never runs, so only messages sent during the call count; toSet ignores how
        // many there were.
        assertEquals(setOf(ids("a1", "", "")), dart.received("id_CALL").map { it.arguments }.toSet())
    }
}
