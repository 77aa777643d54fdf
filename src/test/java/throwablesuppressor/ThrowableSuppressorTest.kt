/*
 * Checks that both suppressors record a suppressed exception and make the default strategy, and
 * how each handles a throwable suppressing itself.
 */
package throwablesuppressor

import androidthrowablesuppressor.AndroidThrowableSuppressor
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import suppressstrategy.DefaultSuppressStrategy
import java.lang.reflect.InvocationTargetException

// Under Robolectric, so that AndroidThrowableSuppressor reads a real SDK level.
@RunWith(RobolectricTestRunner::class)
class ThrowableSuppressorTest {
    @Test
    fun bothSuppressorsAddTheSuppressedException() {
        for (suppressor in listOf(ThrowableSuppressor(), AndroidThrowableSuppressor())) {
            val cause = IllegalStateException("cause")
            val exception = RuntimeException("suppressed")
            suppressor.addSuppressed(cause, exception)
            assertArrayEquals(arrayOf<Throwable>(exception), cause.suppressed)
            // Both suppressors return a DefaultSuppressStrategy.
            assertTrue(suppressor.createStrategy() is DefaultSuppressStrategy)
        }
    }

    @Test
    fun selfSuppressionThrowsWrappedReflectivelyAndIsSkippedDirectly() {
        val cause = IllegalStateException("cause")
        // Throwable.addSuppressed rejects self-suppression with IllegalArgumentException;
        // ThrowableSuppressor calls it reflectively, so that exception arrives wrapped.
        val wrapped = assertThrows(InvocationTargetException::class.java) { ThrowableSuppressor().addSuppressed(cause, cause) }
        assertTrue(wrapped.cause is IllegalArgumentException)
        // AndroidThrowableSuppressor skips the self-suppression without throwing, and nothing is
        // added.
        AndroidThrowableSuppressor().addSuppressed(cause, cause)
        assertEquals(0, cause.suppressed.size)
    }
}
