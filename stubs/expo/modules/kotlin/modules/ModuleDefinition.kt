// Stand-in for Expo's module definition DSL (expo-modules-core is not served here): the parts of it
// that the app's modules call.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.views.ViewDefinition
import expo.modules.kotlin.views.ViewDefinitionBuilder
import kotlin.reflect.KClass

class ModuleDefinitionData(
  val name: String,
  val functions: Map<String, (Array<out Any?>) -> Any?>,
  val view: ViewDefinition?,
  val onCreate: (() -> Unit)?,
  val onForeground: (() -> Unit)?,
  val onBackground: (() -> Unit)?
)

class ModuleDefinitionBuilder {
  private var name = ""
  private val functions = mutableMapOf<String, (Array<out Any?>) -> Any?>()
  private var view: ViewDefinition? = null
  private var onCreate: (() -> Unit)? = null
  private var onForeground: (() -> Unit)? = null
  private var onBackground: (() -> Unit)? = null

  fun Name(name: String) { this.name = name }

  fun OnCreate(body: () -> Unit) { onCreate = body }

  fun OnActivityEntersForeground(body: () -> Unit) { onForeground = body }

  fun OnActivityEntersBackground(body: () -> Unit) { onBackground = body }

  /**
   * Arguments are cast unchecked, with no conversion and no count check, unlike Expo, which
   * converts each argument to its declared type and rejects a wrong number of arguments.
   */
  fun <R> Function(name: String, body: () -> R) { functions[name] = { body() } }

  fun <R, P0> Function(name: String, body: (P0) -> R) { functions[name] = { body(it[0] as P0) } }

  fun <R, P0, P1> Function(name: String, body: (P0, P1) -> R) {
    functions[name] = { body(it[0] as P0, it[1] as P1) }
  }

  fun <R, P0, P1, P2> Function(name: String, body: (P0, P1, P2) -> R) {
    functions[name] = { body(it[0] as P0, it[1] as P1, it[2] as P2) }
  }

  fun <T : View> View(viewClass: KClass<T>, body: ViewDefinitionBuilder<T>.() -> Unit) {
    view = ViewDefinitionBuilder(viewClass).apply(body).build()
  }

  fun build() = ModuleDefinitionData(name, functions, view, onCreate, onForeground, onBackground)
}

fun Module.ModuleDefinition(body: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(body).build()
