/*
 * Exposes BrileriaBlurView to JavaScript as the native view "BrileriaBlur". It enables CSS style
 * props and adds three props that pass a source id, a surface color string and a fade flag to the
 * view's setters.
 */
package expo.modules.txtedblur

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import expo.modules.kotlin.views.decorators.UseCSSProps

class BrileriaBlurModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("BrileriaBlur")

    View(BrileriaBlurView::class) {
      UseCSSProps()

      Prop("sourceId") { view: BrileriaBlurView, sourceId: String ->
        view.setSourceId(sourceId)
      }
      Prop("surfaceColor") { view: BrileriaBlurView, surfaceColor: String ->
        view.setSurfaceColor(surfaceColor)
      }
      Prop("topFade") { view: BrileriaBlurView, topFade: Boolean ->
        view.setTopFade(topFade)
      }
    }
  }
}
