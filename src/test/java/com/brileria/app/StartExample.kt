/*
 * Starts the app the way a launcher intent would, then prints rather than asserts the app name,
 * the activity, the component it runs and the Expo modules created.
 */
package com.brileria.app

import android.content.Intent
import androidx.startup.InitializationProvider
import expo.modules.ReactActivityDelegateWrapper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Starts the app as Android's launcher would, and prints what it shows: mvn -q test -Dtest=StartExample */
@RunWith(RobolectricTestRunner::class)
class StartExample {
  @Test
  fun start() {
    val app = RuntimeEnvironment.getApplication()
    // Runs the androidx.startup provider under the app's authority first, so its initializers are
    // in place before the activity is built.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.brileria.app.androidx-startup")
    // The intent has the main action, the launcher category and the app's package, as a home
    // screen sends.
    val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
    val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
    val delegate = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    println("${app.getString(R.string.app_name)}: ${activity.localClassName} runs component \"${delegate.mainComponentName}\"")
    println("Expo modules created: ${delegate.appContext.moduleNames.joinToString()}")
  }
}
