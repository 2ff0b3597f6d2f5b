/*
 * Robolectric tests that take MainActivity through setup and check how it starts React Native and
 * how it handles back.
 */
package com.brileria.app

import android.view.ViewGroup
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun startRunsMainWithTheAppsModules() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    assertSame(activity, SplashScreenManager.activity)
    // The cast also checks that the activity's delegate is Expo's wrapper and that its root view
    // is the first child of the content view.
    val delegate = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertEquals("main", delegate.mainComponentName)
    assertSame(delegate.rootView, activity.requireViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    // One name is expected for each of the three module classes in ExpoModulesPackageList.
    assertEquals(setOf("BrileriaBlur", "BrileriaLottie", "BrileriaNotifications"), delegate.appContext.moduleNames)
  }

  @Test
  fun backFinishesTheActivity() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // onBackPressed is deprecated, but the test calls it directly to simulate the back key.
    @Suppress("DEPRECATION")
    activity.onBackPressed()

    assertTrue(activity.isFinishing)
  }
}
