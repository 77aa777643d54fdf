/*
 * Adds a suppressed exception to a cause, calling Throwable.addSuppressed directly when the
 * reflectively read Android SDK level is at least 19, else deferring to the base suppressor.
 */
package androidthrowablesuppressor

import throwablesuppressor.ThrowableSuppressor

private object SdkVersion {
    val sdkInt: Int? = runCatching {
        val cls = Class.forName("android.os.Build\$VERSION")
        cls.getField("SDK_INT").get(null) as? Int
    }.getOrNull()?.takeIf { it > 0 }
}

open class AndroidThrowableSuppressor : ThrowableSuppressor() {

    /**
     * An unknown SDK level counts as Int.MAX_VALUE, so it passes every check.
     */
    private fun isSdkAtLeast(api: Int): Boolean = (SdkVersion.sdkInt ?: Int.MAX_VALUE) >= api

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        if (isSdkAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }
}
