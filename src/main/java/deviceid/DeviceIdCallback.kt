package deviceid

/**
 * Told when no OAID could be had: [clientId] is the id to use instead, [error] says why.
 */
interface DeviceIdCallback {
    /**
     * Called on the main thread, and error is never null.
     */
    fun onResult(clientId: String, error: Exception)
}
