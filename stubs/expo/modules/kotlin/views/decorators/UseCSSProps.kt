// Stand-in for Expo's UseCSSProps decorator (expo-modules-core is not served here). The CSS props it
// adds are styled by React's renderer, which is not here, so it adds none.
@file:Suppress("FunctionName")

package expo.modules.kotlin.views.decorators

import android.view.View
import expo.modules.kotlin.views.ViewDefinitionBuilder

fun <T : View> ViewDefinitionBuilder<T>.UseCSSProps() {}
