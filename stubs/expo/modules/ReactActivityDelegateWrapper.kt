// Stand-in for Expo's ReactActivityDelegateWrapper (expo-modules-core is not served here): it creates
// the app's AppContext with the modules that ExpoModulesPackageList lists, then runs the wrapped
// delegate, and tells the modules when the activity enters the foreground or the background.
package expo.modules

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import expo.modules.kotlin.AppContext

class ReactActivityDelegateWrapper(
  private val activity: ReactActivity,
  isNewArchitectureEnabled: Boolean,
  private val delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  lateinit var appContext: AppContext
    private set

  override fun onCreate(savedInstanceState: Bundle?) {
    appContext = AppContext(activity, ExpoModulesPackageList.getModulesList())
    delegate.onCreate(savedInstanceState)
  }

  override fun getRootView() = delegate.rootView

  override fun onResume() {
    delegate.onResume()
    appContext.onHostResume()
  }

  override fun onPause() {
    appContext.onHostPause()
    delegate.onPause()
  }
}
