// Stand-in for Expo's view definition (expo-modules-core is not served here): a view class and its
// props by name.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.views

import android.view.View
import kotlin.reflect.KClass

class ViewDefinition(val viewClass: KClass<out View>, val props: Map<String, (View, Any?) -> Unit>)

class ViewDefinitionBuilder<T : View>(private val viewClass: KClass<T>) {
  private val props = mutableMapOf<String, (View, Any?) -> Unit>()

  fun <P> Prop(name: String, body: (view: T, prop: P) -> Unit) {
    props[name] = { view, value -> body(view as T, value as P) }
  }

  fun build() = ViewDefinition(viewClass, props)
}
