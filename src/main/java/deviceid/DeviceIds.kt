package deviceid

import android.Manifest
import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.UUID

/**
 * The device's ids; the OAID and the fallback client id are kept in the app's SharedPreferences.
 */
object DeviceIds {
    private const val KEY_OAID = "oaid"
    private const val KEY_CLIENT_ID = "client_id"
    /**
     * Set by initialize. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: SharedPreferences

    fun initialize(application: Application) {
        prefs = application.getSharedPreferences("device_ids", Context.MODE_PRIVATE)
    }

    @SuppressLint("HardwareIds")
    fun androidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @SuppressLint("HardwareIds")
    fun imei(context: Context): String? {
        // Checked before the TelephonyManager call, which throws SecurityException without this
        // permission. The catch covers a denial that still gets through.
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return null
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).imei
        } catch (_: SecurityException) {
            null
        }
    }

    fun cachedOaid(context: Context): String? = prefs.getString(KEY_OAID, null)

    /**
     * With [refresh] false an OAID already stored is kept and no request is made. Where no OAID can
     * be had, [callback] gets the fallback client id and the reason, later on the main thread.
     */
    fun requestOaid(application: Application, refresh: Boolean, callback: DeviceIdCallback) {
        // A stored OAID that is empty counts as none, so a request is made.
        if (!refresh && !cachedOaid(application).isNullOrEmpty()) return
        if (!OaidSupport.isSupported(application)) {
            // Posted even here, so the callback always comes later on the main thread, as it does
            // on the provider path.
            Handler(Looper.getMainLooper()).post {
                callback.onResult(clientId(application), UnsupportedOperationException("no OAID provider on this device"))
            }
            return
        }
        OaidSupport.requestOaid(application, object : OaidCallback {
            override fun onSuccess(oaid: String?) {
                // An empty result takes the error path and hands out the client id. A good OAID is
                // only stored and the callback is not called.
                if (oaid.isNullOrEmpty()) onError(IllegalStateException("empty OAID"))
                else prefs.edit().putString(KEY_OAID, oaid).apply()
            }

            override fun onError(e: Exception?) {
                callback.onResult(clientId(application), e ?: IllegalStateException("no OAID"))
            }
        })
    }

    /** The android id, else a random id made once and stored. */
    private fun clientId(context: Context): String = androidId(context) ?: prefs.getString(KEY_CLIENT_ID, null)
        ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_CLIENT_ID, it).apply() }
}
