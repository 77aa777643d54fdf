package throwablesuppressor

import suppressstrategy.DefaultSuppressStrategy
import suppressstrategy.SuppressStrategy
import java.lang.reflect.Method

/**
 * Base implementation of the suppression strategy. Looks up through reflection:
 *  - Throwable.addSuppressed(Throwable)
 *  - Throwable.getSuppressed()
 * If addSuppressed is unavailable the call is a no-op here.
 */
open class ThrowableSuppressor {

    /**
     * Reflective invoke wraps any exception from addSuppressed, such as a throwable suppressing
     * itself, in InvocationTargetException.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        MethodCache.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createStrategy(): SuppressStrategy = DefaultSuppressStrategy()

    /**
     * Lookups run once, on first use, and are shared by every instance and subclass.
     */
    private object MethodCache {
        val addSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { m ->
                m.name == "addSuppressed" && m.parameterTypes.size == 1 && m.parameterTypes[0] == Throwable::class.java
            }

        @Suppress("unused")
        val getSuppressedMethod: Method? =
            Throwable::class.java.methods.firstOrNull { m ->
                m.name == "getSuppressed"
            }
    }
}
