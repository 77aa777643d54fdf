package deviceid

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper

/**
 * Reads the OAID from the device maker's identifier provider; this build is for the vivo channel.
 */
object OaidSupport {
    private const val AUTHORITY = "com.vivo.vms.IdProvider"
    private val OAID_URI = Uri.parse("content://$AUTHORITY/IdentifierId/OAID")

    /**
     * This only checks that the provider exists. The client is closed at once.
     */
    fun isSupported(context: Context): Boolean =
        context.contentResolver.acquireContentProviderClient(AUTHORITY)?.also { it.close() } != null

    /**
     * Reads off the main thread; the callback runs on the main thread.
     */
    fun requestOaid(context: Context, callback: OaidCallback) {
        val main = Handler(Looper.getMainLooper())
        Thread {
            try {
                // A null cursor or no first row throws, so onError gets the exception. A missing
                // value column also lands in onError. A null value still goes to onSuccess.
                val oaid = context.contentResolver.query(OAID_URI, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) cursor.getString(cursor.getColumnIndexOrThrow("value")) else null
                } ?: throw IllegalStateException("no OAID from $AUTHORITY")
                main.post { callback.onSuccess(oaid) }
            } catch (e: Exception) {
                main.post { callback.onError(e) }
            }
        }.start()
    }
}
