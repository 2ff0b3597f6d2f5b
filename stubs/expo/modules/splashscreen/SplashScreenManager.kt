// Stand-in for expo-splash-screen's SplashScreenManager (not served here): it only records the
// activity that shows the splash screen, whose theme the manifest already sets.
package expo.modules.splashscreen

import android.app.Activity
import java.lang.ref.WeakReference

object SplashScreenManager {
  private var registered = WeakReference<Activity>(null)

  val activity: Activity? get() = registered.get()

  fun registerOnActivity(activity: Activity) {
    registered = WeakReference(activity)
  }
}
