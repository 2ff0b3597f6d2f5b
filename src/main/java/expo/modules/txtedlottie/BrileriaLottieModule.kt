/*
 * Registers the BrileriaLottie Expo module. When the module is created, it sets Lottie's global
 * config once: async updates are on by default and the reduced-motion option ignores disabled
 * system animations.
 */
package expo.modules.txtedlottie

import com.airbnb.lottie.AsyncUpdates
import com.airbnb.lottie.Lottie
import com.airbnb.lottie.LottieConfig
import com.airbnb.lottie.configurations.reducemotion.IgnoreDisabledSystemAnimationsOption
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class BrileriaLottieModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("BrileriaLottie")

    OnCreate {
      LottieConfig.Builder()
        .setDefaultAsyncUpdates(AsyncUpdates.ENABLED)
        .setReducedMotionOption(IgnoreDisabledSystemAnimationsOption())
        .build()
        .let(Lottie::initialize)
    }
  }
}
