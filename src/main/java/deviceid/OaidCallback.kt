/*
 * Receives an OAID read's result on the main thread, or the exception that stopped it.
 */
package deviceid

interface OaidCallback {
    fun onSuccess(oaid: String?)

    fun onError(e: Exception?)
}
