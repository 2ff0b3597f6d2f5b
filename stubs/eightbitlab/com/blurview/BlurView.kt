// Stand-in for the BlurView library (not served here). Blurring is the renderer's work, which is not
// here: the view draws its overlay colour over what lies behind it, once it is set up with a source.
package eightbitlab.com.blurview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout

interface BlurAlgorithm

class RenderEffectBlur : BlurAlgorithm

class RenderScriptBlur(context: Context) : BlurAlgorithm

class BlurView(context: Context) : FrameLayout(context) {
  private var overlayColor = Color.TRANSPARENT

  init {
    setWillNotDraw(false)
  }

  fun setupWith(root: ViewGroup, algorithm: BlurAlgorithm) = this

  fun setFrameClearDrawable(drawable: Drawable?) = this

  fun setBlurRadius(radius: Float) = this

  fun setOverlayColor(color: Int) = apply {
    overlayColor = color
    invalidate()
  }

  fun setBlurAutoUpdate(enabled: Boolean) = this

  override fun onDraw(canvas: Canvas) {
    canvas.drawColor(overlayColor)
  }
}
