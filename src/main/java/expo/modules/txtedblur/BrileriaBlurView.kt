/*
 * Draws a blurred, tinted copy of another view in the same window, found by its React native id,
 * inside a rounded-corner clip. Once the view is attached, a pre-draw listener keeps trying to
 * bind before each frame until it finds a sized source that does not contain this view. The inner
 * blur view stays hidden until then. Changing the id, or detaching, releases the binding, and the
 * optional fade masks the content through an offscreen layer.
 */
package expo.modules.txtedblur

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Outline
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewParent
import android.view.ViewTreeObserver
import android.widget.LinearLayout

import eightbitlab.com.blurview.BlurAlgorithm
import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderEffectBlur
import eightbitlab.com.blurview.RenderScriptBlur

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.views.ExpoView

class BrileriaBlurView(
    context: Context,
    appContext: AppContext,
) : ExpoView(context, appContext) {
  private val blur = BlurView(context)

  private var sourceId = ""

  private var source: ViewGroup? = null

  private var observer: ViewTreeObserver? = null

  /**
   * Every tint keeps this fixed 0xb8 alpha, so a color can only change the RGB channels.
   */
  private var surfaceTint = Color.argb(0xb8, 0x27, 0x22, 0x30)

  private var topFade = false

  private val fadePaint =
      Paint(Paint.ANTI_ALIAS_FLAG).apply {
        // DST_IN scales the pixels already drawn by this paint's alpha, so the gradient works as a
        // mask.
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
      }

  /**
   * Runs before every frame while attached. bindSource returns early once it is bound, and
   * returning true never cancels the draw.
   */
  private val bindListener =
      ViewTreeObserver.OnPreDrawListener {
        bindSource()

        true
      }

  init {
    addView(
        blur,
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT),
    )

    clipToOutline = true

    outlineProvider =
        object : ViewOutlineProvider() {
          override fun getOutline(
              view: View,
              outline: Outline,
          ) {
            outline.setRoundRect(
                0,
                0,
                view.width,
                view.height,
                22f * resources.displayMetrics.density,
            )
          }
        }

    importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS

    blur.visibility = INVISIBLE
  }

  fun setSourceId(id: String) {
    if (sourceId == id) return

    // A new id drops the current binding, and the pre-draw listener binds to the new id later.
    releaseSource()

    sourceId = id
  }

  fun setSurfaceColor(value: String) {
    // parseColor throws IllegalArgumentException on strings it does not recognise. Any alpha in
    // the string is discarded below.
    val color = Color.parseColor(value)

    surfaceTint =
        Color.argb(
            0xb8,
            Color.red(color),
            Color.green(color),
            Color.blue(color),
        )

    blur.setOverlayColor(surfaceTint)
  }

  fun setTopFade(value: Boolean) {
    topFade = value
    // The rounded-corner clip is off while fading.
    clipToOutline = !value

    updateFade()
    invalidate()
  }

  private fun updateFade() {
    // Example: a height of 200 px at density 2 gives fadeHeight 96. Content stays opaque down to y
    // 104, because CLAMP keeps everything above it black, and it fades to transparent at y 200.
    val fadeHeight = resources.displayMetrics.density * 48f

    fadePaint.shader =
        LinearGradient(
            0f,
            (height - fadeHeight).coerceAtLeast(0f),
            0f,
            height.toFloat().coerceAtLeast(1f),
            Color.BLACK,
            Color.TRANSPARENT,
            Shader.TileMode.CLAMP,
        )
  }

  override fun dispatchDraw(canvas: Canvas) {
    if (!topFade) {
      super.dispatchDraw(canvas)
      return
    }

    // The layer keeps the DST_IN mask on this view's own pixels, not on what lies beneath it.
    val layer =
        canvas.saveLayer(
            0f,
            0f,
            width.toFloat(),
            height.toFloat(),
            null,
        )

    super.dispatchDraw(canvas)

    canvas.drawRect(
        0f,
        0f,
        width.toFloat(),
        height.toFloat(),
        fadePaint,
    )

    canvas.restoreToCount(layer)
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()

    observer =
        viewTreeObserver.apply {
          addOnPreDrawListener(bindListener)
        }
  }

  override fun onDetachedFromWindow() {
    // Removing a listener from a dead observer throws, so only a live observer is touched.
    observer?.takeIf(ViewTreeObserver::isAlive)?.removeOnPreDrawListener(bindListener)
    observer = null

    releaseSource()

    super.onDetachedFromWindow()
  }

  override fun onSizeChanged(
      w: Int,
      h: Int,
      oldw: Int,
      oldh: Int,
  ) {
    super.onSizeChanged(w, h, oldw, oldh)

    updateFade()
    invalidateOutline()
  }

  private fun releaseSource() {
    blur.setBlurAutoUpdate(false)
    blur.visibility = INVISIBLE

    source = null
  }

  private fun findSource(view: View): ViewGroup? {
    // Depth-first search for the first view whose native id tag equals sourceId. A match that is
    // not a ViewGroup gives null for that branch, and the search moves on to its siblings.
    if (view.getTag(com.facebook.react.R.id.view_tag_native_id) == sourceId) {
      return view as? ViewGroup
    }

    if (view is ViewGroup) {
      for (index in 0 until view.childCount) {
        findSource(view.getChildAt(index))?.let { return it }
      }
    }

    return null
  }

  private fun bindSource() {
    // A source that is still attached needs nothing more. A detached source is released and
    // searched for again.
    if (source?.isAttachedToWindow == true) return

    if (source != null) {
      releaseSource()
    }

    if (sourceId.isEmpty()) return
    // Each early return leaves the blur hidden, and the next pre-draw tries again.
    if (width == 0 || height == 0) return

    val foundSource = findSource(rootView) ?: return
    if (foundSource.width == 0 || foundSource.height == 0) return

    // A source that contains this view cannot be blurred behind it.
    var parent: ViewParent? = this.parent

    while (parent != null) {
      if (parent === foundSource) return

      parent = parent.parent
    }

    // RenderEffect blur from Android 12 up, RenderScript below that.
    val algorithm: BlurAlgorithm =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
          RenderEffectBlur()
        } else {
          RenderScriptBlur(context)
        }

    blur
        .setupWith(foundSource, algorithm)
        .setFrameClearDrawable(ColorDrawable(Color.TRANSPARENT))
        .setBlurRadius(8.75f)
        .setOverlayColor(surfaceTint)
        .setBlurAutoUpdate(true)

    source = foundSource

    blur.visibility = VISIBLE
  }
}
