// Stand-in for Expo's Module (expo-modules-core is not served here).
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  /** Set by AppContext before it reads the definition. */
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionData
}
