/*
 * Checks that creating an AppContext holding BrileriaLottieModule changes Lottie's global defaults
 * to enabled async updates and to a reduced-motion option that ignores disabled system animations.
 */
package expo.modules.txtedlottie

import com.airbnb.lottie.AsyncUpdates
import com.airbnb.lottie.L
import com.airbnb.lottie.configurations.reducemotion.IgnoreDisabledSystemAnimationsOption
import com.airbnb.lottie.configurations.reducemotion.SystemReducedMotionOption
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BrileriaLottieModuleTest {
  @Test
  fun creatingTheModuleConfiguresLottie() {
    // These globals are first set to other values, so the asserts pass only if creating the module
    // changed them.
    L.setDefaultAsyncUpdates(AsyncUpdates.AUTOMATIC)
    L.setReducedMotionOption(SystemReducedMotionOption())

    AppContext(RuntimeEnvironment.getApplication(), listOf(BrileriaLottieModule::class.java))

    assertEquals(AsyncUpdates.ENABLED, L.getDefaultAsyncUpdates())
    assertTrue(L.getReducedMotionOption() is IgnoreDisabledSystemAnimationsOption)
  }
}
