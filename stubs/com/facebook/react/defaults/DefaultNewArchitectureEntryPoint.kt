// Stand-in for React Native's DefaultNewArchitectureEntryPoint (react-android is not served here).
package com.facebook.react.defaults

object DefaultNewArchitectureEntryPoint {
  /** The new architecture (Fabric) is on, as in a new Expo app. */
  val fabricEnabled: Boolean = true
}
