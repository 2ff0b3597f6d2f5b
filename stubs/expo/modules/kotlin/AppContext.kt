// Stand-in for Expo's AppContext (expo-modules-core is not served here): it creates each module,
// and does what JavaScript does through it: creates a module's view and sets its props by name, and
// calls a module's functions by name.
package expo.modules.kotlin

import android.content.Context
import android.view.View
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData

class AppContext(val reactContext: Context?, moduleClasses: List<Class<out Module>>) {
  private val modules: Map<String, ModuleDefinitionData> =
    moduleClasses.map { type ->
      val module = type.getDeclaredConstructor().newInstance()
      module.appContext = this
      module.definition().also { it.onCreate?.invoke() }
    }.associateBy { it.name }

  val moduleNames: Set<String> get() = modules.keys

  private fun module(name: String) = requireNotNull(modules[name]) { "No module $name" }

  fun createView(module: String): View {
    val view = requireNotNull(module(module).view) { "Module $module has no view" }
    return view.viewClass.java.getConstructor(Context::class.java, AppContext::class.java)
      .newInstance(requireNotNull(reactContext), this)
  }

  fun setProp(module: String, view: View, name: String, value: Any?) {
    requireNotNull(module(module).view?.props?.get(name)) { "No prop $name" }(view, value)
  }

  fun callFunction(module: String, name: String, vararg args: Any?): Any? =
    requireNotNull(module(module).functions[name]) { "No function $name" }(args)

  fun onHostResume() = modules.values.forEach { it.onForeground?.invoke() }

  fun onHostPause() = modules.values.forEach { it.onBackground?.invoke() }
}
